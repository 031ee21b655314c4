/*
 * Builds the hot word card's RemoteViews in three states: a list of hot words, a placeholder for
 * loading or no network, and a bare layout with only the bottom button bound. The word list is not
 * drawn here. It is sent as Intent extras to methods of the custom list view, first the item
 * layouts and view ids, then the words. The bottom "more" button, which opens full-screen news, is
 * shown and clickable only while the hot news switch in the data service is on.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.HotWordBean;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.util.ArrayList;
import java.util.List;

public class HotWordCard {

    /**
     * A null or empty list hides the whole card instead of showing an empty list. Otherwise the
     * list is shown and the no-network tip is hidden, so the two never appear together.
     */
    public static RemoteViews buildHotWords(Context context, List<HotWordBean> hotWords) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_hotword);
        if (hotWords == null || hotWords.size() <= 0) {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
            RemoteViewsCardUtil.setCardTitle(remoteViews, R.drawable.card_hotword_icon,
                    context.getResources().getString(R.string.card_settings_hotword_title));
            remoteViews.setViewVisibility(R.id.hot_word_rv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.no_network, View.GONE);
            bindHotWordList(remoteViews, hotWords);
            bindMoreButton(remoteViews, context);
        }
        return remoteViews;
    }

    /**
     * While loading, the tip has no click action. Once loading is over, the tip opens card
     * settings and shows the network-unavailable text. The bottom button is hidden in both cases.
     */
    public static RemoteViews buildNoNetwork(Context context, boolean isLoading) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_hotword);
        remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        RemoteViewsCardUtil.setCardTitle(remoteViews, R.drawable.card_hotword_icon,
                context.getResources().getString(R.string.card_settings_hotword_title));
        remoteViews.setViewVisibility(R.id.hot_word_rv, View.GONE);
        remoteViews.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.no_network, View.VISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.no_network,
                isLoading ? null : ActivityJump.createCardSettingsPendingIntent(context));
        int noDataTipsRes = isLoading ? R.string.mc_loading_view_text : R.string.network_unavailable;
        remoteViews.setTextViewText(R.id.card_default_tip_tv, context.getResources().getString(noDataTipsRes));
        return remoteViews;
    }

    /**
     * Unlike buildHotWords, this sets no title, list or tip visibility, only the root and the
     * bottom button.
     */
    public static RemoteViews buildLayoutOnly(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_hotword);
        remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        bindMoreButton(remoteViews, context);
        return remoteViews;
    }

    /**
     * RemoteViews applies actions in the order they were added, so the view receives its item
     * layouts before the word list.
     */
    private static void bindHotWordList(final RemoteViews remoteViews, final List<HotWordBean> hotWords) {
        remoteViews.setIntent(R.id.hot_word_rv, "setXmlResourceId", createListItemIntent());
        remoteViews.setIntent(R.id.hot_word_rv, "setRemoteAdapter", createAdapterIntent(hotWords));
    }
    
    private static Intent createListItemIntent() {
        Intent intent = new Intent();
        intent.putExtra("extra_item_layout_ids",
                new int[] {R.layout.item_hot_word_left, R.layout.item_hot_word_right });
        intent.putExtra("extra_xml_ids", new int[] {R.id.index, R.id.text });
        intent.putExtra("extra_is_flyme8", MzFeatures.isFlyme8);
        return intent;
    }

    /**
     * Only each bean's word is kept, in list order. No other HotWordBean field reaches the view.
     */
    private static Intent createAdapterIntent(final List<HotWordBean> hotWords) {
        Intent intent = new Intent();
        ArrayList<String> words = new ArrayList<String>();
        for (HotWordBean bean : hotWords) {
            words.add(bean.word);
        }
        intent.putStringArrayListExtra("extra_hotword", words);
        return intent;
    }

    private static void bindMoreButton(RemoteViews remoteViews, Context context) {
        remoteViews.setTextViewText(R.id.card_bottom_button,
                context.getResources().getString(R.string.more_hotword));
        // The same switch controls both visibility and click. When it is off, the button is hidden
        // and a null PendingIntent clears any earlier click handler.
        boolean hotNews = ServiceLocator.getDataService().funSwitchSetting.isEnabled(
                "key_hot_news");
        remoteViews.setViewVisibility(R.id.card_bottom_button_layout, hotNews ? View.VISIBLE : View.GONE);
        remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_layout,
                hotNews ? createMoreNewsIntent(context) : null);
    }
    private static PendingIntent createMoreNewsIntent(Context context) {
        // The action is delivered as a broadcast limited to this package by setPackage. With
        // request code 0 and FLAG_UPDATE_CURRENT, rebuilding the card replaces the extras of the
        // existing PendingIntent.
        Intent intent = new Intent("com.meizu.assistant.action.ACTION_ENTER_NEWS_FULLSCREEN");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CardCommon.createPersonalButtonStatics(context, intent, "click_card_HotSearch", "more_news");
        return PendingIntentUtil.getBroadcastSafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
