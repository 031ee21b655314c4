/*
 * Helper methods that prepare what the assistant cards hand to their host: click intents tagged
 * with a ClickParam, popup menu parameters, and a CardState describing the news, quick app and
 * video cards. Statistics are attached by storing a UsageStaticsService pending intent and an
 * event intent in a ClickParam, then writing that ClickParam into the target intent. The public
 * builders differ only in page name, parameter shape and whether launch animations are added. Two
 * pixel sizes are cached in static fields the first time they are needed, so later calls reuse
 * them whatever context they pass.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.remote.CardState;
import com.meizu.assistant.remote.ClickParam;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.service.service.UsageStaticsService;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;

import java.util.ArrayList;

public class CardCommon {

    /**
     * Pixel distance read once from resources; -1 marks it as not yet loaded, and once set the
     * value stays for the life of the process.
     */
    private static int scrollFixedDistance = -1;
    /**
     * Cached card height in pixels, with -1 meaning not yet computed; see getCardHeight for how it
     * is derived.
     */
    private static int cardHeightCache = -1;

    /**
     * Tags a click intent with statistics for the personal assistant page, using parallel name and
     * value arrays, and adds the launch animations. A null intent is logged and ignored, so
     * nothing is recorded for that click.
     */
    public static void staticsClickButtonInLauncher(Context context, Intent intent, String event, String[] paramNames, String[] paramValues) {
        if (intent == null) {
            Log.e("CardCommon", "staticsClickButtonInLauncher intent is null!!!");
            return;
        }
        ClickParam param = new ClickParam();
        fillStaticsArrays(context, param, event, paramNames, paramValues);
        param.setEnterExitAnim(R.anim.amz_search_app_open_enter, R.anim.amz_search_app_open_exit);
        param.writeToIntent(intent);
    }

    /**
     * Adds only the launch animations to an intent, with no statistics event; a null intent is
     * logged and ignored.
     */
    public static void addAppJumpInLauncher(Intent intent) {
        if (intent == null) {
            Log.e("CardCommon", "addAppJumpInLauncher intent is null!!!");
            return;
        }
        ClickParam param = new ClickParam();
        param.setEnterExitAnim(R.anim.amz_search_app_open_enter, R.anim.amz_search_app_open_exit);
        param.writeToIntent(intent);
    }

    /**
     * Single-parameter form of staticsClickButtonInLauncher: it records the event with one
     * button_name entry, so the animations are added too.
     */
    public static void staticsClickButton(Context context, Intent intent, String event, String buttonName) {
        staticsClickButtonInLauncher(context, intent, event, new String[] {"button_name"}, new String[] {buttonName});
    }

    public static ClickParam createPersonalButtonStatics(Context context, Intent intent, String event, String buttonName) {
        return createStatics(context, intent, event, "page_personal_assistant", "button_name", buttonName);
    }

    /**
     * Writes the statistics into the given intent and also returns the ClickParam to the caller;
     * unlike staticsClickButtonInLauncher it sets no animations.
     */
    public static ClickParam createStatics(Context context, Intent intent, String event, String page, String paramName, String paramValue) {
        ClickParam param = new ClickParam();
        fillStatics(context, param, event, page, paramName, paramValue);
        param.writeToIntent(intent);
        return param;
    }

    /**
     * The pending intent starts the statistics service and the extra intent carries the event;
     * fillStaticsArrays sets the same pending intent and differs only in building the event from
     * arrays with a fixed page.
     */
    private static void fillStatics(Context context, ClickParam param, String event, String page, String paramName, String paramValue) {
        param.setAdditionPendingIntent(UsageStaticsService.getPendingIntent(context));
        param.setAdditionPendingIntentExtra(UsageStaticsService.buildEventIntent(context, event, page, paramName, paramValue));
    }

    private static void fillStaticsArrays(Context context, ClickParam param, String event, String[] paramNames, String[] paramValues) {
        param.setAdditionPendingIntent(UsageStaticsService.getPendingIntent(context));
        param.setAdditionPendingIntentExtra(UsageStaticsService.buildEventIntentArrays(context, event, "page_personal_assistant", paramNames, paramValues));
    }

    /**
     * Produces a fresh intent whose only content is the ClickParam statistics for the personal
     * assistant page; the news card and schedule builders below use it.
     */
    private static Intent buildStaticsIntent(Context context, String event, String paramName, String paramValue) {
        Intent intent = new Intent();
        ClickParam param = new ClickParam();
        fillStatics(context, param, event, "page_personal_assistant", paramName, paramValue);
        param.writeToIntent(intent);
        return intent;
    }

    /**
     * Packs a popup menu description: ids and titles go in as given, and each item gets an intent
     * carrying the card provider name plus a service PendingIntent for the popup-click action in
     * this package. When intents is null a single empty intent stands in, giving one entry; an
     * empty array gives none. The caller's intents are modified in place by adding the provider
     * extra.
     */
    public static PopupMenuParams buildPopupMenuInfo(Context context, int popupMenuId, int popupLayoutId, int[] itemIds, String[] itemTitles, Intent[] intents, String jumpClickCard) {
        PopupMenuParams menuParams = new PopupMenuParams();
        menuParams.popupMenuId = popupMenuId;
        menuParams.popupLayoutId = popupLayoutId;
        menuParams.itemIds = itemIds;
        menuParams.itemTexts = itemTitles;

        ArrayList<PendingIntent> pendingList = new ArrayList<>();
        String packageName = context.getPackageName();
        ArrayList<Intent> intentList = new ArrayList<>();
        if (intents != null) {
            for (Intent intent : intents) {
                intent.putExtra("assistant_extra.CARD_PROVIDER_NAME", jumpClickCard);
                intentList.add(intent);
                Intent itemIntent = new Intent("com.meizu.assistant.action.POPUP_MENU_CLICKED");
                itemIntent.setPackage(packageName);
                pendingList.add(PendingIntent.getService(context, 0, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("assistant_extra.CARD_PROVIDER_NAME", jumpClickCard);
            intentList.add(intent);
            Intent itemIntent = new Intent("com.meizu.assistant.action.POPUP_MENU_CLICKED");
            itemIntent.setPackage(packageName);
            pendingList.add(PendingIntent.getService(context, 0, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        menuParams.itemPendingIntents = pendingList;
        menuParams.itemIntents = intentList;
        return menuParams;
    }

    /**
     * Fills a CardState for the host from fixed resource ids, dimensions and the current feature
     * switches; the switches are read once here, so the state holds their values at build time.
     */
    public static CardState buildNewsCardInfo(Context context, Context newsContext) {
        CardState info = new CardState();
        FunSwitchSetting fun = ServiceLocator.getDataService().funSwitchSetting;
        info.scrollEndServiceIntent = buildExposeIntent(context);
        // The scroll limit is the card height from getCardHeight, which also loads the fixed
        // distance used two lines below.
        info.scrollMaxPx = getCardHeight(context);
        info.scrollMaxAlpha = 0.6f;
        info.scrollFixedDistance = getScrollFixedDistance(context);

        info.viewOnClickPendingIntent = getCreateDailyReportPendingIntent(context);
        // Scrolling the list fires the same daily report PendingIntent as a click on the view.
        info.listScrolledPendingIntent = info.viewOnClickPendingIntent;
        info.quickAppHeadViewIds = getQuickAppViewIds();
        info.isMiniAppCardOpened = fun.isMiniAppCardEnabled();

        // news card info begin
        info.cardBgDrawableResId = R.drawable.card_shape_corner;
        info.newsTitleStringId = R.string.card_hot_news_title;
        info.newsBtnBgDrawableId = R.drawable.news_btn_bg;
        info.newsBtnRefreshDrawableId = R.drawable.news_refresh;
        info.newsBtnBackTopDrawableId = R.drawable.news_back_top;
        info.newsCardOpened = fun.isHotNewsEnabled();
        info.newsCardBackTopPendingIntent = buildReturnTopIntent(context);
        info.newsCardFullScreenReportIntent = buildWholeScreenIntent(context);

        info.animMzActivityToNextCloseEnter = R.anim.amz_activity_to_next_close_enter;
        info.animMzSearchAppCloseEnter = R.anim.amz_search_app_close_enter;
        info.animMzSearchAppCloseExit = R.anim.amz_search_app_close_exit;

        Resources resources = context.getResources();
        info.cardRadius = resources.getDimensionPixelOffset(R.dimen.card_radius);
        info.cardMarginLr = resources.getDimensionPixelOffset(R.dimen.card_margin_left_right);
        info.cardMarginTop = resources.getDimensionPixelOffset(R.dimen.card_margin_top);
        info.cardTitleIconMarginStart = resources.getDimensionPixelOffset(R.dimen.card_title_padding_left);
        // When DensityUtils.shouldKeepDpi is true the title area height comes from newsContext's
        // resources instead of this context's; the top margin is added in either case, so 48 px
        // plus 12 px gives 60 px.
        info.cardTitleHeight = (DensityUtils.shouldKeepDpi(context) ? newsContext.getResources()
                : resources).getDimensionPixelOffset(R.dimen.card_title_area_height) + info.cardMarginTop;
        info.cardHeadAreaHeight = resources.getDimensionPixelOffset(R.dimen.card_head_layout_height);
        // The news title height reuses the head area height rather than reading a separate
        // dimension.
        info.cardNewsTitleHeight = info.cardHeadAreaHeight;
        info.newsCardRootLayoutId = R.id.card_news_flow_root_layout;
        info.newsCardTitleId = R.id.card_news_title_layout;
        info.newsFlowRvId = R.id.news_flow;
        // news card info end

        Bundle bundle = new Bundle();
        // The video card's layout ids and switch travel in a Bundle under string keys, which the
        // host has to read with the same names.
        bundle.putInt("card_title_layout_id", R.id.card_title_layout);
        bundle.putInt("card_content_layout_id", R.id.migu_content);
        bundle.putInt("card_button_layout_id", R.id.card_bottom_button_layout);
        bundle.putBoolean("card_migu_open", fun.isMiguVideoEnabled());
        info.miguCardBundle = bundle;

        return info;
    }

    /**
     * Ids of the views in the quick app header, handed to the host as one array.
     */
    private static int[] getQuickAppViewIds() {
        int[] quickAppIds = new int[] {
                R.id.quick_app_list_container, R.id.quick_app_loading_indicator, R.id.quick_app_tips,
                R.id.app_history_layout, R.id.app_recommend_layout, R.id.mini_app_btn_layout};
        return quickAppIds;
    }

    private static Intent buildExposeIntent(Context context) {
        // Exposure event with card_type set to an empty value.
        return UsageStaticsService.buildEventIntent(context, "event_card_expose", "page_personal_assistant", "card_type", "");
    }

    private static int getScrollFixedDistance(Context context) {
        if (scrollFixedDistance == -1) {
            scrollFixedDistance = context.getResources().getDimensionPixelOffset(R.dimen.recyclerview_scroll_fixed_distance);
        }
        return scrollFixedDistance;
    }

    /**
     * Adds 160 to the cached scroll distance: with a distance of 40 px the height is 200. It is
     * computed once and cached like the distance.
     */
    private static int getCardHeight(Context context) {
        if (cardHeightCache == -1) {
            cardHeightCache = 160 + getScrollFixedDistance(context);
        }
        return cardHeightCache;
    }

    /**
     * Service PendingIntent for the daily report action within this package; request code 0 with
     * FLAG_UPDATE_CURRENT means repeated calls return the matching PendingIntent with refreshed
     * extras.
     */
    private static PendingIntent getCreateDailyReportPendingIntent(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.DAILY_ACTIVITY_REPORT");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent buildReturnTopIntent(Context context) {
        return buildStaticsIntent(context, "event_card_news_flow_btn_click", "button_name", "btn_return_top");
    }

    private static Intent buildWholeScreenIntent(Context context) {
        // No parameter pair is given, so only the event and page are recorded.
        return buildStaticsIntent(context, "event_card_news_flow_whole_screen", null, null);
    }

    public static Intent buildScheduleWidgetIntent(Context context) {
        return buildStaticsIntent(context, "click_card_schedule", "button_name", "btn_widget_click");
    }

    /**
     * Picks the resources cards should use: the host's resources from CardProviderManager when the
     * display is scaled, otherwise this context's own.
     */
    public static Resources getCardResources(Context context) {
        Resources resources;
        boolean displayZoom = ScreenUtils.isDisplayScaled(context);
        if (displayZoom) {
            CardProviderManager instance = CardProviderManager.getInstance((Application) context.getApplicationContext());
            resources = instance.getHostResources();
        } else {
            resources = context.getResources();
        }
        return resources;
    }


}
