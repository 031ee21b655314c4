/*
 * Static builders of RemoteViews for the news flow card layout. Each builder creates a fresh
 * RemoteViews on card_news_flow and sends Bundles to the news_flow view through RemoteViews calls
 * named by string, such as setResourceIds, setAdapterData or updateAdInstallButton. Full builds
 * send layout, view id, string and padding tables through applyResourceIds before any data. List
 * data comes from buildNewsBundle, which turns each ModuleItem into a NewsFlowBean from either its
 * article or its ad. The remaining builders each carry a single action for head or footer loading
 * state, ad install state or embedded mini cards.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.advertise.api.AdData;
import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.data.NewsFlowBean;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.NewsFlowManager;
import com.meizu.assistant.ui.module.ModuleItem;
import com.meizu.assistant.ui.util.AdBeanConverter;
import com.meizu.flyme.media.news.lite.NewsFullArticleBean;
import com.meizu.flyme.media.news.util.FormatUtils;
import com.meizu.flyme.media.news.util.TimeUtils;
import com.meizu.flyme.media.news.util.UrlUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class HotNewsCard {


    /**
     * Null or empty items hide the whole root and return with no resource setup. Otherwise the
     * flow is shown, the no-network view hidden, the resource tables resent, and the list sent
     * through a method chosen by operation: 0, 1 and 4 use setAdapterData, 2 uses
     * pullToRefreshData, 3 and 5 use refreshAdapterData. Any other value sends no list, only
     * visibility and resources.
     */
    public static RemoteViews buildNewsCard(Context context, List<ModuleItem> items, @UpdateOperation int operation) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        if (items == null || items.isEmpty()) {
            remoteViews.setViewVisibility(R.id.card_news_flow_root_layout, View.GONE);
            return remoteViews;
        }
        remoteViews.setViewVisibility(R.id.card_news_flow_root_layout, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.news_flow, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.no_network, View.GONE);
        remoteViews.setViewVisibility(R.id.card_news_title_layout, View.VISIBLE);

        // Resource tables go in before the data because RemoteViews applies its actions in the
        // order they were added.
        applyResourceIds(context, remoteViews);

        Bundle bundle = buildNewsBundle(context, items);
        switch (operation) {
            case 0:
            case 1:
            case 4:
                remoteViews.setBundle(R.id.news_flow, "setAdapterData", bundle);
                break;
            case 2:
                remoteViews.setBundle(R.id.news_flow, "pullToRefreshData", bundle);
                break;
            case 3:
            case 5:
                remoteViews.setBundle(R.id.news_flow, "refreshAdapterData", bundle);
                break;
        }
        return remoteViews;
    }

    /**
     * Collects every table into one Bundle and sends it in a single setResourceIds call, followed
     * by a separate setMenuArgs call for the popup menu.
     */
    private static void applyResourceIds(Context context, RemoteViews remoteViews) {

        Bundle bundle = new Bundle();
        putLayoutArgs(bundle);
        putAdArgs(context, bundle);
        putHeadArgs(context, bundle);
        putFooterArgs(context, bundle);
        putPaddingArgs(context, bundle);

        bundle.putInt("extra_item_img_place_holder_id", R.drawable.img_place_holder);
        // Two-element array: the open enter animation first, the open exit animation second.
        bundle.putIntArray("extra_item_jump_anim_res_id", new int[]{R.anim.amz_search_app_open_enter, R.anim.amz_search_app_open_exit});
        bundle.putBoolean("extra_is_haptic_feed_back_support", MzFeatures.hapticMotor);

        remoteViews.setBundle(R.id.news_flow, "setResourceIds", bundle);
        applyMenuArgs(context, remoteViews);
    }

    /**
     * Full-screen padding is the item margin plus the card margin; for example 16 px and 12 px
     * give 28 px, while normal padding stays 16 px.
     */
    private static void putPaddingArgs(Context context, Bundle bundle) {
        int marginLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.news_flow_item_margin_lr);
        int cardLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.card_margin_left_right);
        bundle.putInt("extra_item_padding_lr_normal", marginLeftRight);
        bundle.putInt("extra_item_padding_lr_full_screen", marginLeftRight + cardLeftRight);
    }

    /**
     * Popup menu with one text entry, remove ad, and no icons; the empty images array and the
     * provider class name go to CardCommon.buildPopupMenuInfo along with the icon and item layout
     * ids.
     */
    private static void applyMenuArgs(Context context, RemoteViews remoteViews) {
        int[] images = new int[]{};
        String[] strings = new String[]{context.getResources().getString(R.string.remove_ad)};
        final PopupMenuParams menuParams = CardCommon.buildPopupMenuInfo(context,
                R.id.card_popup_icon,
                R.layout.layout_popup_single_item,
                images, strings, null, HotNewsCardProvider.class.getName());
        remoteViews.setBundle(R.id.news_flow, "setMenuArgs", PopupMenuParams.toBundle(menuParams));
    }

    /**
     * The arrays carry no keys, so position is the meaning: reordering either array changes which
     * layout or view id sits at each index.
     */
    private static void putLayoutArgs(Bundle bundle) {
        bundle.putIntArray("extra_item_article_layout_id", new int[]{
                R.layout.news_flow_item_text_only,
                R.layout.news_flow_item_text_left_image_right,
                R.layout.news_flow_item_text_top_image_3,
                R.layout.news_flow_item_text_left_video_right,
                R.layout.news_flow_item_text_top_video_bottom,
                R.layout.news_flow_item_image_left_text_right

        });

        bundle.putIntArray("extra_item_article_view_id", new int[]{
                R.id.news_lite_list_item_text_author,
                R.id.news_lite_list_item_text_label,
                R.id.news_lite_list_item_text_title,
                R.id.news_lite_list_item_text_time,
                R.id.news_lite_list_item_text_play_count,
                R.id.news_lite_list_item_text_video_duration,
                R.id.news_lite_list_item_image_0,
                R.id.news_lite_list_item_image_1,
                R.id.news_lite_list_item_image_2,
                R.id.news_lite_ad_layout,
                R.id.news_lite_list_item_layout
        });
    }

    /**
     * Ad layouts, ad view ids and ad strings follow the same positional rule as the article
     * tables; the string array has a single entry, the continue-install label.
     */
    private static void putAdArgs(Context context, Bundle bundle) {
        bundle.putIntArray("extra_item_ad_layout_ids", new int[]{
                R.layout.news_flow_ad_text_top_image_bottom,
                R.layout.news_flow_ad_text_left_image_right,
                R.layout.news_flow_ad_text_top_three_image_bottom,
                R.layout.news_flow_ad_mini_app_game
        });

        bundle.putIntArray("extra_item_ad_view_ids", new int[]{
                R.id.ad_title,
                R.id.ad_label,
                R.id.ad_app_name,
                R.id.ad_install_btn,
                R.id.ad_delete_btn,
                R.id.ad_image_0,
                R.id.ad_image_1,
                R.id.ad_image_2,
                R.id.ad_install_container
        });

        bundle.putStringArray("extra_item_ad_view_strings", new String[]{
                context.getResources().getString(R.string.ad_install_continue),
        });
    }

    /**
     * Footer view ids and load strings are indexed as marked; strings 0 to 3 are loading,
     * tap-to-retry error, network not connected and no more items.
     */
    private static void putFooterArgs(Context context, Bundle bundle) {
        bundle.putInt("extra_item_bottom_layout_id", R.layout.news_flow_footer);
        bundle.putIntArray("extra_item_bottom_view_ids", new int[]{
                R.id.news_footer,//0
                R.id.loading_view, //1
                R.id.loading_text //2
        });
        Resources res = context.getResources();
        bundle.putStringArray("extra_item_footer_load_strings", new String[]{
                res.getString(R.string.assistant_news_loading_text), // 0
                res.getString(R.string.assistant_news_flow_error_click_retry), //1
                res.getString(R.string.assistant_news_tip_net_not_connected), //2
                res.getString(R.string.assistant_news_error_no_more) //3
        });
    }

    /**
     * Head tables mirror the footer ones; index 2 reuses the same network-not-connected string as
     * the footer, while 0, 1 and 3 are head-specific texts.
     */
    private static void putHeadArgs(Context context, Bundle bundle) {
        bundle.putInt("extra_item_head_layout_id", R.layout.news_flow_head);
        bundle.putIntArray("extra_item_head_view_ids", new int[]{
                R.id.news_head_root_layout, //0
                R.id.news_head_loading_tips, //1
                R.id.news_head_loading_result //2
        });
        Resources res = context.getResources();
        bundle.putStringArray("extra_item_head_load_strings", new String[]{
                res.getString(R.string.assistant_news_head_loading_complete_text), // 0
                res.getString(R.string.assistant_news_flow_error_head), //1
                res.getString(R.string.assistant_news_tip_net_not_connected), //2
                res.getString(R.string.assistant_news_head_no_more) //3
        });
    }

    /**
     * Shows the root and sends the resource tables plus setHeight(true), but no list and no change
     * to news_flow or no_network visibility.
     */
    public static RemoteViews buildLoadingCard(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        remoteViews.setViewVisibility(R.id.card_news_flow_root_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.card_news_flow_root_layout, View.VISIBLE);
        applyResourceIds(context, remoteViews);
        remoteViews.setBoolean(R.id.news_flow, "setHeight", true);
        return remoteViews;
    }

    /**
     * Shows the flow with an empty list and the no_network view over it. While loading, the tip
     * shows the loading text and the view gets a null click intent; otherwise it reads network
     * unavailable and a tap opens card settings through ActivityJump.
     */
    public static RemoteViews buildEmptyCard(Context context, boolean loading) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        remoteViews.setViewVisibility(R.id.card_news_flow_root_layout, View.VISIBLE);
        applyResourceIds(context, remoteViews);

        remoteViews.setViewVisibility(R.id.news_flow, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.no_network, View.VISIBLE);
        remoteViews.setBundle(R.id.news_flow, "setAdapterData", buildNewsBundle(context, new ArrayList<>()));
        remoteViews.setOnClickPendingIntent(R.id.no_network, loading ? null : ActivityJump.createCardSettingsPendingIntent(context));
        remoteViews.setTextViewText(R.id.card_default_tip_tv, context.getResources().getString(loading ? R.string.mc_loading_view_text : R.string.network_unavailable));
        return remoteViews;
    }

    /**
     * Drops null entries, then builds with operation 0 (setAdapterData). items itself must not be
     * null; if every entry is null the result is the hidden empty card.
     */
    public static RemoteViews buildNewsCardFiltered(final Context context, final List<ModuleItem> items) {
        List<ModuleItem> list = new ArrayList<>();
        for (ModuleItem item : items) {
            if (item != null) {
                list.add(item);
            }
        }
        return buildNewsCard(context, list, 0);
    }

    /**
     * Carries only the setHeadLoadingState call with the given state; visibility and resource
     * tables are not set here.
     */
    public static RemoteViews buildHeadLoadingCard(Context context, int state) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        remoteViews.setInt(R.id.news_flow, "setHeadLoadingState", state);
        return remoteViews;
    }

    /**
     * Footer counterpart of buildHeadLoadingCard, sending the state through setBottomLoadingState
     * and nothing else.
     */
    public static RemoteViews buildBottomLoadingCard(Context context, int state) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        remoteViews.setInt(R.id.news_flow, "setBottomLoadingState", state);
        return remoteViews;
    }

    /**
     * Returns null for a null adData, so callers must check. Otherwise it sends the news id as the
     * uuid together with the AdBeanConverter bundle through updateAdInstallButton; the log line
     * reads status and progress straight from adData.
     */
    public static RemoteViews buildAdInstallCard(Context context, String newsId, AdData adData) {
        if (adData == null) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        Log.d("HotNewsCard", "downloadStatus:" + adData.getStatus().ordinal() + ",progress:" + adData.getDownloadProgress());
        Bundle bundle = new Bundle();
        bundle.putString("extra_install_ad_uuid", newsId);
        bundle.putParcelable("extra_install_ad_button_data", AdBeanConverter.toAdBean(adData, newsId).toBundle());
        remoteViews.setBundle(R.id.news_flow, "updateAdInstallButton", bundle);
        return remoteViews;
    }

    /**
     * Wraps each holder's position, card id and views in its own Bundle, keeping holder order, and
     * sends the list through addQuickGameCard. holders must not be null; an empty list still sends
     * an empty extra_quick_card.
     */
    public static RemoteViews buildMiniCardRemoteViews(Context context, List<NewsFlowManager.RemoteViewsHolder> holders) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_news_flow);
        Log.d("HotNewsCard", "buildMiniCardRemoteViews");
        Bundle bundle = new Bundle();

        List<Bundle> quickCardArrayList = new ArrayList<>();
        for (NewsFlowManager.RemoteViewsHolder holder : holders) {
            Bundle quickViewsBundle = new Bundle();
            quickViewsBundle.putInt("extra_quick_card_position", holder.position);
            quickViewsBundle.putString("extra_quick_card_id", holder.cardId);
            quickViewsBundle.putParcelable("extra_quick_card_view", (Parcelable) holder.views);
            quickCardArrayList.add(quickViewsBundle);
        }

        // The cast holds because quickCardArrayList was created as an ArrayList.
        bundle.putParcelableArrayList("extra_quick_card", (ArrayList<? extends Parcelable>) quickCardArrayList);
        remoteViews.setBundle(R.id.news_flow, "addQuickGameCard", bundle);
        return remoteViews;
    }

    /**
     * Source-only marker on the operation parameter of buildNewsCard; it declares no values and is
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface UpdateOperation {
    }

    /**
     * Converts items in order, ads through toAdCardData and articles through toRemoteCardData, and
     * stores them under extra_news_list. Entries must be non-null: buildNewsCardFiltered removes
     * nulls, buildNewsCard does not. An empty list yields an empty extra_news_list.
     */
    private static Bundle buildNewsBundle(Context context, List<ModuleItem> items) {
        Bundle bundle = new Bundle();
        List<Bundle> remoteItems = new ArrayList<>();
        for (ModuleItem item : items) {
            NewsFlowBean remoteData = item.isAd() ? toAdCardData(item.getAdData(), item.newsId) : toRemoteCardData(context, item);
            remoteItems.add(remoteData.toBundle());
        }
        bundle.putParcelableArrayList("extra_news_list", (ArrayList<? extends Parcelable>) remoteItems);
        return bundle;
    }

    private static NewsFlowBean toRemoteCardData(Context context, ModuleItem item) {
        NewsFlowBean remoteItem = new NewsFlowBean();
        remoteItem.newsId = item.newsId;
        NewsFullArticleBean article = item.article;
        remoteItem.author = article.getAuthor();
        remoteItem.title = article.getTitle();
        remoteItem.label = (String) UrlUtils.nullToEmpty(article.getLabel());
        remoteItem.url = article.getUrl();
        // The image list is copied into a new ArrayList rather than shared with the article.
        remoteItem.images = new ArrayList<>(article.getImages());

        remoteItem.isAd = false;

        remoteItem.type = article.getType();
        remoteItem.manualShowType = article.getManualShowType();
        remoteItem.subType = article.getSubType();
        int duration = article.getVideoDuration();
        // Video fields are filled when the duration is positive or the subtype is 11; with subtype
        // 11 and a duration of 0 the zero duration is still formatted. The play count is formatted
        // first, then placed into the news_play_count template.
        if (duration > 0 || article.getSubType() == 11) {
            remoteItem.videoDuration = FormatUtils.formatDuration(duration);
            String playCount = FormatUtils.formatCount(article.getVideoPlayCount());
            remoteItem.videoPlayCount = String.format(context.getResources().getString(R.string.news_play_count), playCount);
        }

        remoteItem.read = article.isRead();
        remoteItem.exposed = article.isExposed();

        // Publish time becomes a relative time string through TimeUtils using this context.
        remoteItem.time = TimeUtils.formatRelativeTime(article.getPublishTimeMillis(), context);
        return remoteItem;
    }

    /**
     * Ad entries get a fixed type of 3 and only the news id, ad flag and converted ad bean;
     * article fields stay unset.
     */
    private static NewsFlowBean toAdCardData(AdData adData, String newsId) {
        NewsFlowBean adCardData = new NewsFlowBean();
        adCardData.newsId = newsId;
        adCardData.isAd = true;
        adCardData.type = 3;
        adCardData.adBean = AdBeanConverter.toAdBean(adData, newsId);
        return adCardData;
    }

}
