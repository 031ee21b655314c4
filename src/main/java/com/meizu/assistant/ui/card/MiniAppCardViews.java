/*
 * Builds the RemoteViews for the mini-app card. The card shows a history list and a recommendation
 * list, or only a tips view when both are empty, plus one or two "more" buttons. Lists are not
 * filled in place: bindListAdapter sends the list view two Intents, one describing the item layout
 * and view ids and one carrying a Bundle per MiniAppBean. buildCard renders the whole card, while
 * the history and recommendation builders produce partial updates of the same layout. The static
 * hasRecommend flag links them: computeCardState and buildRecommendView set it, and the history
 * builders read it, so their result depends on which builder ran last.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.MiniAppBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.data.MiniAppDao;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.ArrayList;
import java.util.List;

public class MiniAppCardViews {

    /**
     * Numeric card state (0 to 3) from computeCardState, stored as text and written only when
     * buildCard reaches its end; the tips-only path returns first and leaves the previous value in
     * place.
     */
    public static String lastCardState = null;

    /**
     * Decides whether buildHistoryView and buildHistoryViewWithDelete show the tips view when
     * history is empty: tips appear only while this is false. Being static, it is shared by every
     * call in the process.
     */
    private static boolean hasRecommend;

    /**
     * Null and empty lists are treated alike. Example: history with two items and an empty
     * recommendation list shows only the history section, binds it, and records card state 1.
     */
    public static RemoteViews buildCard(Context context, List<MiniAppBean> historyList, List<MiniAppBean> recommendList) {
        AssistantLog.debug("MiniAppCard", "buildRemoteViews");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_mini_app);
        remoteViews.setViewVisibility(R.id.quick_app_root, View.VISIBLE);
        boolean isHistoryListEmpty = historyList == null || historyList.size() == 0;
        boolean isRecommendListEmpty = recommendList == null || recommendList.size() == 0;
        boolean isCardOnlyTips = isHistoryListEmpty && isRecommendListEmpty;

        // At this point the tips view and the two list sections exclude each other; the per-list
        // branches below then hide whichever list is empty.
        remoteViews.setViewVisibility(R.id.quick_app_tips, isCardOnlyTips ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.app_history_layout, isCardOnlyTips ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.app_recommend_layout, isCardOnlyTips ? View.GONE : View.VISIBLE);

        // Buttons are bound before the early return so the tips-only card still has working "more"
        // buttons.
        bindMoreButtons(context, remoteViews);

        // Returns without touching lastCardState or hasRecommend, so both keep the values from the
        // previous build.
        if (isCardOnlyTips) {
            return remoteViews;
        }

        if (isHistoryListEmpty) {
            remoteViews.setViewVisibility(R.id.app_history_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.app_history_layout, View.VISIBLE);
            bindListAdapter(context, remoteViews, true, historyList);
        }

        if (isRecommendListEmpty) {
            remoteViews.setViewVisibility(R.id.app_recommend_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.app_recommend_layout, View.VISIBLE);
            bindListAdapter(context, remoteViews, false, recommendList);
        }

        bindMoreButtons(context, remoteViews);

        // computeCardState also sets hasRecommend as a side effect, which later history-only
        // builds read.
        lastCardState = String.valueOf(computeCardState(historyList, recommendList));

        return remoteViews;
    }

    /**
     * Partial update that touches only the history and tips views; with an empty history the tips
     * show only when the last recorded state had no recommendations.
     */
    public static RemoteViews buildHistoryView(Context context, List<MiniAppBean> historyList) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_mini_app);
        boolean isHistoryListEmpty = historyList == null || historyList.size() == 0;
        if (isHistoryListEmpty) {
            if (!hasRecommend) {
                remoteViews.setViewVisibility(R.id.quick_app_tips, View.VISIBLE);
            }
            remoteViews.setViewVisibility(R.id.app_history_layout, View.GONE);
            return remoteViews;
        } else {
            remoteViews.setViewVisibility(R.id.app_history_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quick_app_tips, View.GONE);
            bindListAdapter(context, remoteViews, true, historyList);
        }
        return remoteViews;
    }

    /**
     * Like buildHistoryView, but a non-empty list is not rebound: the name is passed to a
     * "deleteApp" String method on the history list view instead of new list data. In the empty
     * case the null or empty list is bound, sending an empty "quick_app_list", before the section
     * is hidden.
     */
    public static RemoteViews buildHistoryViewWithDelete(Context context, List<MiniAppBean> historyList, String deleteAppName) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_mini_app);
        remoteViews.setViewVisibility(R.id.quick_app_root, View.VISIBLE);
        boolean isHistoryListEmpty = historyList == null || historyList.size() == 0;
        if (isHistoryListEmpty) {
            if (!hasRecommend) {
                remoteViews.setViewVisibility(R.id.quick_app_tips, View.VISIBLE);
            }
            bindListAdapter(context, remoteViews, true, historyList);
            remoteViews.setViewVisibility(R.id.app_history_layout, View.GONE);
            return remoteViews;
        } else {
            remoteViews.setViewVisibility(R.id.app_history_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quick_app_tips, View.GONE);
            remoteViews.setString(R.id.app_history_rv, "deleteApp", deleteAppName);
        }
        return remoteViews;
    }

    /**
     * Updates only the recommendation section and records in hasRecommend whether it is non-empty,
     * so a later empty-history build knows whether to show tips.
     */
    public static RemoteViews buildRecommendView(Context context, List<MiniAppBean> recommendList) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_mini_app);
        remoteViews.setViewVisibility(R.id.quick_app_root, View.VISIBLE);
        boolean isRecommendListEmpty = recommendList == null || recommendList.size() == 0;
        if (isRecommendListEmpty) {
            hasRecommend = false;
            remoteViews.setViewVisibility(R.id.app_recommend_layout, View.GONE);
            return remoteViews;
        } else {
            hasRecommend = true;
            remoteViews.setViewVisibility(R.id.app_recommend_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quick_app_tips, View.GONE);
            bindListAdapter(context, remoteViews, false, recommendList);
        }
        return remoteViews;
    }

    /**
     * When quick games are supported, the quick-app button's width is set to 0 through
     * TextView.setWidth and the game button is shown with its own intent; otherwise the game
     * button is hidden and the quick-app button gets the fixed single-button width from resources.
     */
    private static void bindMoreButtons(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.more_quick_app_tv, createMorePendingIntent(context));
        boolean isSupportQuickGame = MiniAppDao.isSupportQuickGame(context);
        remoteViews.setInt(R.id.more_quick_app_tv, "setWidth", isSupportQuickGame ? 0 : context.getResources().getDimensionPixelOffset(R.dimen.quick_app_single_btn_width));
        if (isSupportQuickGame) {
            PendingIntent morePendingIntent = createMoreGamePendingIntent(context);
            remoteViews.setViewVisibility(R.id.more_quick_game_tv, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.more_quick_game_tv, morePendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.more_quick_game_tv, View.GONE);
        }
    }

    /**
     * Maps the emptiness of the two lists to a code: 0 both empty, 1 history only, 2
     * recommendations only, 3 both; hasRecommend becomes true exactly for codes 2 and 3. Example:
     * null history with three recommendations gives 2.
     */
    private static int computeCardState(List<MiniAppBean> historyList, List<MiniAppBean> recommendList) {
        int cardState = 0;
        boolean isHistoryListEmpty = historyList == null
                || historyList.size() == 0;
        boolean isRecommendListEmpty = recommendList == null
                || recommendList.size() == 0;
        if (isHistoryListEmpty && isRecommendListEmpty) {
            cardState = 0;
            hasRecommend = false;
        } else if (isRecommendListEmpty) {
            cardState = 1;
            hasRecommend = false;
        } else if (isHistoryListEmpty) {
            cardState = 2;
            hasRecommend = true;
        } else {
            cardState = 3;
            hasRecommend = true;
        }

        return cardState;
    }

    /**
     * RemoteViews.setIntent invokes the named method on the target list view when the views are
     * applied: "setXmlResourceId" receives the layout description and "setRemoteAdapterData" the
     * item data.
     */
    private static void bindListAdapter(Context context, RemoteViews remoteViews, boolean isHistory, List<MiniAppBean> beanList) {
        int viewId = isHistory ? R.id.app_history_rv : R.id.app_recommend_rv;
        remoteViews.setIntent(viewId, "setXmlResourceId", createListIntent(context, isHistory));
        remoteViews.setIntent(viewId, "setRemoteAdapterData", createItemsIntent(beanList));
    }

    /**
     * The id arrays are positional: the item layout, then the name, icon and tag views inside it;
     * the two animation ids are enter, then exit. The title and icon arrays for overflow entries
     * are parallel, index 0 for "more" and index 1 for "switch".
     */
    private static Intent createListIntent(Context context, boolean isHistory) {
        Intent remoteListIntent = new Intent();
        remoteListIntent.putExtra("is_history ", isHistory);
        remoteListIntent.putExtra("extra_item_layout_ids",
                new int[] { R.layout.mini_app_item });
        remoteListIntent.putExtra("extra_xml_ids", new int[] {
                R.id.mini_app_item_layout, R.id.mini_app_item_name, R.id.mini_app_item_icon,
                R.id.mini_app_item_tag });
        remoteListIntent.putExtra("extra_item_jump_anim_res_id", new int[] {
                R.anim.amz_search_app_open_enter, R.anim.amz_search_app_open_exit });
        remoteListIntent.putExtra("extra_menu_str", new String[]{
                context.getString(R.string.quick_app_delete)});
        remoteListIntent.putExtra("more_icon_title_str", new String[]{
                context.getString(R.string.card_mini_app_item_more),
                context.getString(R.string.card_mini_app_item_switch)});
        remoteListIntent.putExtra("more_icon_res_id", new int[]{
                R.drawable.mini_app_item_more,
                R.drawable.mini_app_switch});
        return remoteListIntent;
    }

    /**
     * Items keep the list's order; a null list yields an empty "quick_app_list" rather than a
     * missing extra. Every element must be non-null, since createItemBundle dereferences it.
     */
    private static Intent createItemsIntent(List<MiniAppBean> beanList) {
        Intent remoteItemIntent = new Intent();
        ArrayList<Bundle> extras = new ArrayList<>();

        if (beanList != null) {
            for(int i = 0; i < beanList.size(); i++) {
                extras.add(createItemBundle(beanList.get(i)));
            }
        }
        remoteItemIntent.putParcelableArrayListExtra("quick_app_list", extras);
        return remoteItemIntent;
    }

    /**
     * A bean flagged isMoreItem or isSwitchItem is sent with the same keys as a regular app; only
     * the two boolean extras set it apart.
     */
    private static Bundle createItemBundle(MiniAppBean bean) {
        Bundle itemBundle = new Bundle();
        itemBundle.putString("extra_bean_name", bean.getAppName());
        itemBundle.putString("extra_bean_pkg", bean.getPackageName());
        itemBundle.putString("extra_bean_icon_url", bean.getIconUrl());
        itemBundle.putString("extra_bean_app_type", bean.getType());
        itemBundle.putInt("extra_bean_app_version_code", bean.getVersionCode());
        itemBundle.putInt("extra_bean_icon_res_id", bean.getLocalIconId());
        itemBundle.putBoolean("extra_bean_is_more_item", bean.isMoreItem);
        itemBundle.putBoolean("extra_bean_is_switch_item", bean.isSwitchItem);
        itemBundle.putString("extra_bean_tag_url", bean.tagUrl);
        itemBundle.putString("deep_link", bean.deepLink);
        return itemBundle;
    }

    /*** create pending intent for more button */
    private static PendingIntent createMorePendingIntent(Context context) {
        Intent intent = ActivityJump.createLaunchIntent(context, "com.meizu.quick.center", "", "miniapp", false);
        // Tags the intent with the card and button click labels before it is wrapped.
        CardCommon.staticsClickButton(context, intent,
                "click_card_mini_app", "click_more_quick_app");

        // Request code 201 differs from the 202 of the game button; with FLAG_UPDATE_CURRENT an
        // existing matching PendingIntent takes this intent's extras.
        return PendingIntentUtil.getActivitySafely(context,
                201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createMoreGamePendingIntent(Context context) {
        // Built the same way as the quick-app button, with its own target, click label and request
        // code.
        Intent intent = ActivityJump.createLaunchIntent(context, "com.meizu.quick.game", "", "miniapp", false);
        CardCommon.staticsClickButton(context, intent,
                "click_card_mini_app", "click_more_quick_game");

        return PendingIntentUtil.getActivitySafely(context,
                202, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
