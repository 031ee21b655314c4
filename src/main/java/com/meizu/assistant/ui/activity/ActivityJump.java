/*
 * Central place for navigation: each create method only builds an Intent, and each open, start or
 * show method builds one and hands it to startActivitySafely. Screens of this app are addressed
 * explicitly through component, which prefixes a bare class name with the ui.activity package.
 * Other targets are reached by action or URI scheme, usually pinned to one package with
 * setPackage. startActivitySafely adds NEW_TASK for non-activity contexts and reports a failed
 * start as false, which openNewsReader uses to fall back to an unpinned view intent. No state is
 * kept between calls.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.BusRouteBean;
import com.meizu.assistant.tools.MapIntents;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;

/**
 * Builds the intents that open the app's own screens (by class or action) and the outside apps the
 * code names, and starts them.
 */
public class ActivityJump {
    private static final String TAG = "ActivityJump";
    /**
     * Serves both as the package of explicit components and as the authority of the content URIs
     * built below.
     */
    private static final String PACKAGE = "com.meizu.assistant";
    private static final String LAUNCHER_PACKAGE = "com.meizu.flyme.launcher";
    /**
     * Store app package that the details and index intents are pinned to.
     */
    private static final String MSTORE_PACKAGE = "com.meizu.mstore";
    /**
     * Package that the hap and default view intents are pinned to.
     */
    private static final String DIRECT_SERVICE_PACKAGE = "com.meizu.flyme.directservice";

    // ---- the app's own screens ----

    public static Intent createAssistantSettingsIntent() {
        // Shared by startAssistantSettings and createCardSettingsPendingIntent, so both reach the
        // same MainCardSettingActivity.
        Intent intent = new Intent();
        component(intent, "MainCardSettingActivity");
        return intent;
    }

    public static void startAssistantSettings(Context context) {
        startActivitySafely(context, createAssistantSettingsIntent());
    }

    public static PendingIntent createCardSettingsPendingIntent(Context context) {
        return PendingIntentUtil.getUpdateActivitySafely(context, 0, createAssistantSettingsIntent());
    }

    /**
     * Opens DriverRouteSettingActivity through a pending intent with request code 0.
     */
    public static PendingIntent createSettingsPendingIntent(Context context) {
        Intent intent = new Intent();
        component(intent, "DriverRouteSettingActivity");
        return PendingIntentUtil.getUpdateActivitySafely(context, 0, intent);
    }

    public static void startVoiceSettings(Context context) {
        startActivitySafely(context, component(new Intent(), "VoiceSettingActivity"));
    }

    public static void startQuickActionsSettings(Context context) {
        // Pinned to this package, so only an activity of this app that declares the action can
        // answer; if none does, the start fails and is logged.
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTIONS_SETTINGS");
        intent.setPackage(PACKAGE);
        startActivitySafely(context, intent);
    }

    public static Intent createSportsListSettingIntent() {
        Intent intent = new Intent("com.meizu.assistant.action.SETTINGS_SPORTS_LIST_SETTING");
        intent.setPackage(PACKAGE);
        return intent;
    }

    /**
     * League id and name travel as extras; nothing here checks them.
     */
    public static void openSportsLeagueEdit(Context context, long leagueId, String leagueName) {
        Intent intent = component(new Intent(), "SportsTeamEditActivity");
        intent.putExtra("extra_league_id", leagueId);
        intent.putExtra("extra_league_name", leagueName);
        startActivitySafely(context, intent);
    }

    public static Intent createMyScheduleSettingsIntent() {
        Intent intent = new Intent("com.meizu.assistant.action.MY_SCHEDULE_SETTINGS");
        intent.setPackage(PACKAGE);
        return intent;
    }

    public static void openAicySettingAddress(Context context) {
        startActivitySafely(context, component(new Intent(), "AicyHomeAddressSettingActivity"));
    }

    public static void openAicyCarInfo(Context context) {
        startActivitySafely(context, component(new Intent(), "AicyCarSettingActivity"));
    }

    public static void startSubscribeExpressManager(Context context) {
        startActivitySafely(context, component(new Intent(), "ExpressManagerActivity"));
    }

    public static Intent createExpressBindIntent(Context context, boolean clearTask) {
        Intent intent = component(new Intent(), "ExpressLoginDispatchActivity");
        // The clearTask choice is passed only as an extra; no task flags are set on the intent
        // itself.
        intent.putExtra("assistant_extra.BIND_EXPRESS_CLEAR_TASK", clearTask);
        return intent;
    }

    public static Intent createTodoListIntent(Context context, boolean scrollToDone) {
        Intent intent = component(new Intent(), "TodoListActivity");
        intent.putExtra("scroll_to_done", scrollToDone);
        return intent;
    }

    public static Intent createTodoEditIntent(Context context, long id, boolean fromNotification) {
        Intent intent = component(new Intent(), "TodoEditActivity");
        intent.putExtra("id", id);
        intent.putExtra("from_notification", fromNotification);
        return intent;
    }

    public static Intent createBookmarkListIntent() {
        Intent intent = new Intent();
        component(intent, "BookmarkListActivity");
        return intent;
    }

    public static Intent createBookmarkCardIntent(Context context, BookmarkCardBean bean, boolean fromCard) {
        // Both uri and packageName must match to reach the built-in introduce page; a bean with
        // that uri but another package goes to reader mode. bean must not be null.
        if ("com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE".equals(bean.uri)
                && PACKAGE.equals(bean.packageName)) {
            return createBookmarkIntroduceIntent(context, fromCard);
        }
        Intent intent = createReaderModeIntent(context, bean.title, bean.type, bean.id, bean.uri, bean.uuid);
        // urlType is added on top of the reader-mode extras, under url_name.
        intent.putExtra("url_name", bean.urlType);
        return intent;
    }

    public static Intent createBookmarkIntroduceIntent(Context context, boolean fromCard) {
        Intent intent = component(new Intent(), "BookMarkIntroduceActivity");
        intent.putExtra("bookmark_from_card", fromCard);
        return intent;
    }

    public static void startBookmarkIntroduce(Context context, boolean fromCard) {
        startActivitySafely(context, createBookmarkIntroduceIntent(context, fromCard));
    }

    public static void openBookmarkAutoSetting(Context context) {
        startActivitySafely(context, component(new Intent(), "BookmarkAutoSettingActivity"));
    }

    public static void openGlobalCollectionSetting(Context context) {
        startActivitySafely(context, component(new Intent(), "BookmarkManagerActivity"));
    }

    public static Intent createReaderModeIntent(Context context, String name, String url, long id,
                                                String uri, String uuid) {
        // All five extras are always set; null strings are stored as null extras, not skipped.
        Intent intent = component(new Intent(), "ReaderModeActivity");
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        intent.putExtra("_id", id);
        intent.putExtra("uri", uri);
        intent.putExtra("uuid", uuid);
        return intent;
    }

    /**
     * Opens a bookmark: its reader-mode page, or the introduce page for the built-in one.
     */
    public static void startModuleIntent(Context context, BookmarkCardBean bean, boolean fromCard) {
        startActivitySafely(context, createBookmarkCardIntent(context, bean, fromCard));
    }

    public static Intent createViewHtmlIntent(String url, String title) {
        Intent intent = new Intent();
        component(intent, "HtmlViewerActivity");
        // A null url leaves the data unset, since Uri.parse(null) throws a NullPointerException.
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    public static Intent createSelectStationIntent(long trainId) {
        Intent intent = new Intent("com.meizu.assistant.action.SELECT_STATION");
        component(intent, "TrainSelectDialogService");
        // The action and the explicit component are both set; the component decides the target and
        // the action is only carried along. Example: trainId 42 ends the data path in /train/42.
        intent.setData(Uri.parse("content://" + PACKAGE + "/train/" + trainId));
        return intent;
    }

    public static Intent createXiaoYuanActionIntent(Context context, long rowId, String action, Uri tableUri) {
        Intent intent = component(new Intent(), "XiaoYuanActionActivity");
        // rowId and action form the path; rowId 7 with action done ends it in /7/done.
        intent.setData(Uri.parse("content://" + PACKAGE + "/" + rowId + "/" + action));
        // String.valueOf turns a null tableUri into the text null instead of leaving the extra
        // out.
        intent.putExtra("com.meizu.assistant.action.EXTRA_TABLE_URI", String.valueOf(tableUri));
        return intent;
    }

    public static Intent createBusRouteIntent(Context context, String tag, BusRouteBean.Route route,
                                              String[] fromAddresses, String toLngLat) {
        return RealTimeBusesInfoActivity.jumpToRouteDetail(context, tag, route, fromAddresses, toLngLat);
    }

    public static Intent createAlipayUrlIntent(String url) {
        Intent intent = new Intent();
        component(intent, "AlipayUrlDispatchActivity");
        // appendQueryParameter percent-encodes url, so its own ? and & stay inside the single url
        // parameter.
        intent.setData(new Uri.Builder().scheme("assistant").authority("alipay")
                .appendQueryParameter("url", url).build());
        return intent;
    }

    public static Intent createAppJumpIntent(String pkg, String appName, int minVersionCode, Intent startIntent,
                                             String startedAction, String installAction) {
        // Every input rides as a query parameter of one assistant: URI; minVersionCode goes in as
        // decimal text, so 120 becomes app_min_vc=120.
        Uri.Builder builder = new Uri.Builder().scheme("assistant").authority("app")
                .appendQueryParameter("app", pkg)
                .appendQueryParameter("app_name", appName)
                .appendQueryParameter("app_min_vc", String.valueOf(minVersionCode));
        if (startIntent != null) {
            // The start intent is flattened with URI_INTENT_SCHEME into a single string that
            // Intent.parseUri can rebuild; null arguments are simply left out of the URI.
            builder.appendQueryParameter("intent", startIntent.toUri(Intent.URI_INTENT_SCHEME));
        }
        if (startedAction != null) {
            builder.appendQueryParameter("started_action", startedAction);
        }
        if (installAction != null) {
            builder.appendQueryParameter("install_action", installAction);
        }
        Intent intent = new Intent();
        component(intent, "AppDispatchActivity");
        intent.setData(builder.build());
        return intent;
    }

    public static void openNewsFlowDispatch(Context context, String uuid, boolean fullscreen) {
        Intent intent = component(new Intent(), "NewsFlowDispatchActivity");
        intent.putExtra("assistant.extra.EXTRA_NEWS_FLOW_ITEM_UUID", uuid);
        intent.putExtra("assistant.extra.EXTRA_NEWS_FLOW_IS_FULLSCREEN", fullscreen);
        startActivitySafely(context, intent);
    }

    public static Intent createStockManagerIntent() {
        Intent intent = new Intent();
        component(intent, "StockManagerActivity");
        return intent;
    }

    public static Intent createStockSearchIntent() {
        Intent intent = new Intent("com.meizu.assistant.action.ACTION_STOCK_SEARCH_PAGE");
        component(intent, "StockSearchActivity");
        return intent;
    }

    public static void openStockManager(Context context) {
        startActivitySafely(context, createStockManagerIntent());
    }

    public static void openStockSearch(Context context) {
        startActivitySafely(context, createStockSearchIntent());
    }

    public static Intent createTrafficRechargeIntent(Context context, String phoneNumber) {
        // Opens the same RechargeActivity as createTrafficChargeIntent; the two differ only in the
        // extra they set, phone_number here and charge_param there.
        Intent intent = component(new Intent(), "RechargeActivity");
        intent.putExtra("phone_number", phoneNumber);
        return intent;
    }

    public static Intent createTrafficChargeIntent(Context context, String chargeParam) {
        Intent intent = component(new Intent(), "RechargeActivity");
        intent.putExtra("charge_param", chargeParam);
        return intent;
    }

    /**
     * Brings the assistant page back to the front.
     */
    public static void openAssistantWithAnim(Context context, boolean fullscreen) {
        Intent intent = component(new Intent(), "FakeLauncherActivity");
        // REORDER_TO_FRONT raises an existing instance of the activity instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("assistant.extra.EXTRA_NEWS_FLOW_IS_FULLSCREEN", fullscreen);
        startActivitySafely(context, intent);
        // overridePendingTransition exists only on Activity and must follow startActivity to apply
        // to this start; other contexts get the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.main_activity_close_enter,
                    R.anim.main_activity_close_exit);
        }
    }

    public static void returnToAssistant(Context context) {
        openAssistantWithAnim(context, false);
    }

    public static void startActivityForCardClick(Context context, Intent intent) {
        // The flags are added before the start, so the target opens in a fresh task.
        applyTransitionFlags(intent);
        startActivitySafely(context, intent);
    }

    public static void startActivityThenReturn(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    /**
     * Starts the target in a task of its own, clearing what it held.
     */
    public static void applyTransitionFlags(Intent intent) {
        if (intent != null) {
            // A null intent is ignored rather than throwing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    // ---- home / launcher ----

    public static void goHome(Context context) {
        // MAIN with CATEGORY_HOME resolves to the default home app, or to a picker when none is
        // set.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivitySafely(context, intent);
    }

    public static void backToHome(Context context) {
        goHome(context);
        // Same closing animation as openAssistantWithAnim, applied only when the context is an
        // Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.main_activity_close_enter,
                    R.anim.main_activity_close_exit);
        }
    }

    public static Intent createLaunchIntent(Context context, String pkg, String path, String source, boolean miniGame) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("hap://app/" + pkg + (TextUtils.isEmpty(path) ? "" : path)
                + "?__SRC__=" + source + "&is_mini_game=" + miniGame));
        intent.setPackage(DIRECT_SERVICE_PACKAGE);
        return intent;
    }

    public static Intent createDirectServiceDefaultIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null url gives a data-less intent that is still pinned to the package.
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        intent.setPackage(DIRECT_SERVICE_PACKAGE);
        return intent;
    }

    public static Intent createDirectServiceViewIntent(String url, String source) {
        Intent intent = createDirectServiceDefaultIntent(url);
        intent.putExtra("source", source);
        return intent;
    }

    public static void openQuickGameMiniApp(Context context) {
        // With an empty path the mini app opens at its root, with source newsflow.
        startActivitySafely(context, createLaunchIntent(context, "com.meizu.quick.game", "", "newsflow", true));
    }

    public static void openSuggestionApps(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.CARD_SETTINGS_DETAILS");
        component(intent, "CommonSettingActivity");
        // The item key and the title string resource id travel as extras alongside the
        // settings-details action.
        intent.putExtra("action.extra.item.key", "key_app_suggestion");
        intent.putExtra("action.extra.item.titleId", R.string.card_app_suggestion_title);
        startActivitySafely(context, intent);
    }

    // ---- outside apps ----

    public static void startSystemSettings(Context context) {
        // Not pinned to a package, so whatever handles the wireless settings action answers.
        startActivitySafely(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static Intent createAppDetailIntent(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mstore://details?package_name=" + pkg));
        intent.setPackage(MSTORE_PACKAGE);
        return intent;
    }

    public static Intent createMstoreIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mstore://index"));
        intent.setPackage(MSTORE_PACKAGE);
        return intent;
    }

    /**
     * Only opens the store details page for pkg; nothing is installed here.
     */
    public static void installApp(Context context, String pkg) {
        startActivitySafely(context, createAppDetailIntent(context, pkg));
    }

    /**
     * Offers an app that is not installed (or was uninstalled) for installation.
     */
    public static void recoverAppAuto(Context context, String pkg) {
        installApp(context, pkg);
    }

    public static Intent createRecallAppIntent(Context context, String pkg) {
        // Opens this app's RestoreMzAppActivity with the package in an extra, rather than going to
        // the store.
        Intent intent = component(new Intent(), "RestoreMzAppActivity");
        intent.putExtra("assistant.extra.EXTRA_RECALL_APP_PKG_NAME", pkg);
        return intent;
    }

    public static Intent createWeatherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // MAIN plus LAUNCHER pinned to one package resolves to that app's launcher activity.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.meizu.flyme.weather");
        return intent;
    }

    public static Intent createSafeCenterIntent() {
        Intent intent = new Intent("com.meizu.safe.TRAFFIC_MANAGER");
        intent.setPackage("com.meizu.safe");
        return intent;
    }

    public static Intent createUsageStatisticsIntent(boolean netService) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // net_service is sent as an extra on the system usage-access settings intent; nothing here
        // reads it back.
        intent.putExtra("net_service", netService);
        return intent;
    }

    public static Intent createTransparentSearchIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra("query", text);
        intent.setPackage("com.meizu.net.search");
        return intent;
    }

    public static Intent createWebSearchIntent(String word) {
        // No package pin, so any web-search handler may answer, or a picker appears.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra("query", word);
        return intent;
    }

    public static Intent createReaderSearchIntent(String word) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra("query", word);
        intent.setPackage("com.meizu.media.reader");
        return intent;
    }

    public static Intent createBrowserViewIntent(Context context, String url) {
        // Unpinned: any app that handles ACTION_VIEW for the URL's scheme may open it, not only
        // browsers.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        return intent;
    }

    public static void openBrowser(Context context, String url) {
        startActivitySafely(context, createBrowserViewIntent(context, url));
    }

    public static void openNewsReader(Context context, String url) {
        Intent intent = createBrowserViewIntent(context, url);
        intent.setPackage("com.meizu.media.reader");
        // A false return, as when the reader is not installed, retries with openBrowser, which
        // builds a fresh unpinned intent for the same url.
        if (!startActivitySafely(context, intent)) {
            openBrowser(context, url);
        }
    }

    public static void openTaobaoDetail(Context context, String url) {
        Intent intent = createBrowserViewIntent(context, url);
        intent.setPackage("com.taobao.taobao");
        // Same fallback as openNewsReader, here for the shopping package named above.
        if (!startActivitySafely(context, intent)) {
            openBrowser(context, url);
        }
    }

    public static void openAlipay(Context context, String url) {
        Intent intent = createBrowserViewIntent(context, url);
        intent.setPackage("com.eg.android.AlipayGphone");
        // No fallback here: when the app is missing, the failure is only logged.
        startActivitySafely(context, intent);
    }

    public static void openStockWeb(Context context, String stockKey) {
        // Uri.encode escapes the stock key, so separators such as commas stay inside the stockList
        // value.
        openBrowser(context, "https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=getDataByStock&stockList="
                + Uri.encode(stockKey));
    }

    public static void openCalendarSquare(Context context, String h5Url, long id) {
        Intent intent = createBrowserViewIntent(context, h5Url);
        // The id extra rides on an unpinned view intent, so whichever app opens the page receives
        // it.
        intent.putExtra("id", id);
        startActivitySafely(context, intent);
    }

    public static void openCainiaoLogistics(Context context, String expressName, String mailNo) {
        openLogistics(context, "com.cainiao.wireless", expressName, mailNo);
    }

    public static void openTaobaoLogistics(Context context, String expressName, String mailNo) {
        openLogistics(context, "com.taobao.taobao", expressName, mailNo);
    }

    public static void openAlipayLogistics(Context context, String expressName, String mailNo) {
        openLogistics(context, "com.eg.android.AlipayGphone", expressName, mailNo);
    }

    private static void openLogistics(Context context, String pkg, String expressName, String mailNo) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; the store details page is then offered instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            recoverAppAuto(context, pkg);
            return;
        }
        // Both values are added as extras to the app's own launcher intent.
        intent.putExtra("express_name", expressName);
        intent.putExtra("mail_no", mailNo);
        startActivitySafely(context, intent);
    }

    public static void openExpressLogistics(Context context, String url) {
        // Goes through the direct-service view intent, so a null url opens it with no data.
        startActivitySafely(context, createDirectServiceDefaultIntent(url));
    }

    public static void openJingdongOrder(Context context, String orderId) {
        // The JSON is built by concatenation and then percent-encoded as a whole by Uri.encode, so
        // its braces, quotes and colons survive as one params value; orderId 123 yields
        // {"category":"jump","des":"orderDetail","orderId":"123"} before encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual?params="
                + Uri.encode("{\"category\":\"jump\",\"des\":\"orderDetail\",\"orderId\":\"" + orderId + "\"}")));
        intent.setPackage("com.jingdong.app.mall");
        startActivitySafely(context, intent);
    }

    public static void openJingdongProduct(Context context, String skuId) {
        // Same layout as the order opener above, with des productDetail and skuId in place of
        // orderId.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual?params="
                + Uri.encode("{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"" + skuId + "\"}")));
        intent.setPackage("com.jingdong.app.mall");
        startActivitySafely(context, intent);
    }

    public static void showInstallJingdongDialog(Context context) {
        // Goes through recoverAppAuto, which opens the store details page for that package.
        recoverAppAuto(context, "com.jingdong.app.mall");
    }

    public static void openAccountCenter(Context context) {
        Intent intent = new Intent("com.meizu.account.ACCOUNTCENTER");
        intent.setPackage("com.meizu.account");
        startActivitySafely(context, intent);
    }

    public static Intent createChelaileIntent(String cityId, String lineId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("chelaile://line/detail?cityId=" + cityId
                + "&lineId=" + lineId));
        intent.setPackage("com.ygkj.chelaile.standard");
        return intent;
    }

    /**
     * A map intent for a place (type 0), or a route to it. The map app is chosen by the user;
     * startedAction and tag are handed on with the pick.
     */
    public static Intent createMapJumpIntent(int type, String latLng, String title, String address,
                                             String startedAction, String tag) {
        // The location prefers latLng, then address, then an empty string when address is null;
        // the label prefers title and falls back to address. Example: an empty latLng, a null
        // title and address X give location X and label X.
        String location = !TextUtils.isEmpty(latLng) ? latLng : (address == null ? "" : address);
        Intent intent = MapIntents.buildGeoIntent(TextUtils.isEmpty(title) ? address : title, location);
        // The three extras are added after MapIntents builds the intent, so they sit on whatever
        // intent it returns.
        intent.putExtra("type", type);
        intent.putExtra("started_action", startedAction);
        intent.putExtra("tag", tag);
        return intent;
    }

    public static Intent createMapMarkerJumpIntent(int type, String latLng, String title, String address, String content) {
        // Passing null for startedAction and tag means those extras exist but hold null; content
        // is the only addition.
        Intent intent = createMapJumpIntent(type, latLng, title, address, null, null);
        intent.putExtra("content", content);
        return intent;
    }

    public static Intent createTakePhotoIntent(Context context, boolean fromNotification) {
        // No EXTRA_OUTPUT is set; only from_notification is added to the camera intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("from_notification", fromNotification);
        return intent;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser with a null title shows the picker every time rather than using a saved
        // default.
        startActivitySafely(context, Intent.createChooser(intent, null));
    }

    public static void shareBookmark(Context context, String uri) {
        // The bookmark is shared as its uri, in plain text.
        shareText(context, uri);
    }

    public static void shareImage(Context context, String imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        // The read grant lets the chosen app open a content URI that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivitySafely(context, Intent.createChooser(intent, null));
    }

    private static Intent component(Intent intent, String activity) {
        return intent.setClassName(PACKAGE, "com.meizu.assistant.ui.activity." + activity);
    }

    private static boolean startActivitySafely(Context context, Intent intent) {
        // A null context or intent returns false without starting anything.
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Starting from an application or service context without NEW_TASK throws; the flag is
            // added to the caller's own intent object, so it stays on it afterwards.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "startActivity failed: " + intent, e);
            return false;
        }
    }
}
