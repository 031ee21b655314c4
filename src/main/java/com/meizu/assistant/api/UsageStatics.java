/*
 * Collects the assistant's usage statistics and forwards each one as a named event with a string
 * property map to the stats SDK, through a single instance shared by the whole process. init must
 * run first with the Application: it sets up the SDK and keeps the context, and until then every
 * send path logs an error and drops the event. Most report methods build a small map and pass it
 * through onEventWithProperty or onEventWithParams, which check the event name and the SDK.
 * exposeCard turns a card class name into a card type with resolveCardType, which also reads the
 * flags set by setDebugMode and setClassScheduleEmpty. Two reports are throttled by timestamps
 * kept in a private preferences file: the switch states go out once a day on an io worker, and
 * effective activity goes out at most every 5 minutes. Video card exposures go to a separate
 * third-party analytics SDK and share one set of base parameters.
 */
package com.meizu.assistant.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.ReflectUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.statsapp.v3.UsageStatsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * The class is final and its constructor is private, so INSTANCE is the only object of this class.
 * Every field below is therefore shared by all callers in the process.
 */
public final class UsageStatics {
    private static final String TAG = "UsageStatics";
    //上报周期：1天
    private static final long REPORT_DURATION_DAY = 1 * 24 * 60 * 60 * 1000;
    /**
     * 5*60*1000 = 300,000 ms. reportEffectiveDailyActivity compares against it with <=.
     */
    private static final long REPORT_DAILY_ACTIVITY_DURATION = 5 * 60 * 1000;//5分钟
    /**
     * The page and event strings are passed verbatim as names to the stats SDK, so changing a
     * constant's value changes the reported name, not only the code.
     */
    private static final String PAGE_PERSONAL_ASSISTANT = "page_personal_assistant";
    private static final String PAGE_PERSONAL_CENTER = "page_personal_center";
    private static final String EVENT_CARD_EXPOSE = "event_card_expose";
    private static final String EVENT_STATE_PERSONAL_ASSISTANT = "state_personal_assistant";
    private static final String EVENT_CLICK_NOTIFY = "click_notify";
    private static final String EVENT_EXPOSE_NOTIFY = "event_notify_expose";
    private static final String EVENT_TRUE_ACTIVITY = "event_true_home_page";
    private static final String EVENT_MINI_APP_CARD_EXPOSE = "event_mini_app_card_expose";
    private static final String EVENT_CARD_NEWS_FLOW_AD_CLICK = "event_card_news_flow_ad_click";
    private static final String EVENT_CARD_NEWS_FLOW_AD_EXPOSURE = "event_card_news_flow_ad_exposure";
    private static final String EVENT_CARD_NEWS_FLOW_INFORMATION_CLICK = "event_news_flow_information_click";
    private static final String EVENT_CARD_NEWS_FLOW_SLIDE_DOWN = "event_card_news_flow_slide_down";
    /**
     * These two are keys in the private preferences file from getUsageSharedPreferences. They are
     * not event names.
     */
    private static final String REPORT_STATES_TIME = "report_states_time";
    private static final String REPORT_DAILY_ACTIVITY_TIME = "report_daily_activity_time";
    private static final String EVENT_CARD_NEWS_FLOW_BUTTON_CLICK = "event_card_news_flow_btn_click";
    private static final String EVENT_NEWS_FLOW_INFORMATION_EXPOSE = "event_news_flow_info_item_exposure";
    private static final String EVENT_NEWS_FLOW_FASTGAME_CLICK = "event_news_flow_fastgame_click";
    private static final String EVENT_NEWS_FLOW_FASTGAME_EXPOSE = "event_news_flow_fastgame_expose";
    private static final String EVENT_GREETINGS_EXPOSURE = "greetings_exposure";
    private static final String CARD_ROUTE_TAXI_EXPOSURE = "card_route_taxi_exposure";
    private static final String CLICK_HOTSEARCH_ITEM = "HotSearch_item_click";
    private static final String CLICK_SLIDE_TO_NEGATIVE_SCREEN = "left_slide_to_nega_screen";
    /**
     * Used only with the third-party analytics SDK in the video card exposure methods, never with
     * statsSdk.
     */
    private static final String THIRD_PARTY_EXPOSE_DATA = "thirdPartyNegativeScreenExposeData";
    private static final String EVENT_STOCK_CARD_ITEM_CLICK = "event_stock_item_click";
    private static final String EVENT_QUICK_APP_CLICK = "event_click_quick_app";
    private static final String EVENT_CLICK_QUICK_APP_MENU= "event_quick_app_menu_click";
    /**
     * Read only by resolveCardType, and only for parking cards.
     */
    private boolean debugMode;
    /**
     * Null until init has run. Every send path tests it before calling the SDK.
     */
    private UsageStatsSdk statsSdk;
    /**
     * Holds only the Application from init, which lives as long as the process, so the static
     * field keeps no Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static final UsageStatics INSTANCE = new UsageStatics();
    /**
     * Set only by init. The preferences, the content resolver query and the device id lookup all
     * need it.
     */
    private Application appContext;
    /**
     * Wall-clock milliseconds of the last effective activity report. 0 means the value has not yet
     * been loaded from preferences in this process.
     */
    private long lastActivityReportTime;
    /**
     * Read only by resolveCardType for schedule cards. It keeps whatever value
     * setClassScheduleEmpty set last.
     */
    private boolean classScheduleEmpty;

    /**
     * The instance is created when the class is initialised, so this method needs no locking and
     * never returns null.
     */
    @NonNull
    public static UsageStatics getInstance() {
        return INSTANCE;
    }

    /**
     * Until this runs, statsSdk and appContext are null. Every report method then logs an error
     * and sends nothing.
     */
    public void init(Application app) {
        // The context is stored before the SDK is set up because UsageStatsSdk.init receives it.
        appContext = app;
        long time = SystemClock.elapsedRealtime();
        com.meizu.statsapp.v3.InitConfig builder = new com.meizu.statsapp.v3.InitConfig();
        builder.setFlag(true);
        // The time logged below covers only this setup call.
        UsageStatsSdk.init(appContext, com.meizu.statsapp.v3.PackageType.APP, "YOUR_STATS_APP_KEY", builder);
        // statsSdk is assigned only after UsageStatsSdk.init returns, so a null statsSdk elsewhere
        // means init has not finished.
        statsSdk = UsageStatsSdk.getInstance();
        Log.d(TAG, "UsageStatics.init time = " + (SystemClock.elapsedRealtime() - time));
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private UsageStatics() {}

    /**
     * Reaches into the stats library's private members by name. If those fields or the method are
     * renamed, the exception is only printed and the call does nothing.
     */
    public void onPageResume() {
        if (statsSdk != null) {
            Log.d(TAG, "onPageResume");
            try {
                Object sessionController = ReflectUtils.getFieldValue(statsSdk, "mSessionController", true);
                if (sessionController != null) {
                    Object activityLifecycleCallback = ReflectUtils.getFieldValue(sessionController, "mActivityLifecycleCallback", true);
                    if (activityLifecycleCallback != null) {
                        // Passes null as the single Activity argument. Activity.class picks the
                        // method by its parameter type, and the lookup happens again on every
                        // call.
                        ReflectUtils.invokeMethod(activityLifecycleCallback, null, "onActivityResumed", Activity.class);
                    }
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (NoSuchMethodException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Follows the same reflective path as onPageResume and fails the same way, but invokes
     * onActivityPaused.
     */
    public void onPagePause() {
        if (statsSdk != null) {
            Log.d(TAG, "onPagePause");
            try {
                Object sessionController = ReflectUtils.getFieldValue(statsSdk, "mSessionController", true);
                if (sessionController != null) {
                    Object activityLifecycleCallback = ReflectUtils.getFieldValue(sessionController, "mActivityLifecycleCallback", true);
                    if (activityLifecycleCallback != null) {
                        ReflectUtils.invokeMethod(activityLifecycleCallback, null, "onActivityPaused", Activity.class);
                    }
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (NoSuchMethodException e3) {
                e3.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onPageStart(String page) {
        // A null page and a missing init give the same "page is Null" log.
        if (page != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onPageStart page = " + page);
            statsSdk.onPageStart(page);
        } else {
            Log.e(TAG, "onPageStart page is Null");
        }
    }

    @SuppressWarnings("unused")
    public void onPageStop(String page) {
        if (page != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onPageStop page = " + page);
            statsSdk.onPageStop(page);
        } else {
            Log.e(TAG, "onPageStop page is Null");
        }
    }

    /**
     * Only the event name and init are checked. A null page is passed to the SDK as given, and
     * params is always null here.
     */
    @SuppressWarnings("unused")
    public void onEvent(String event, String page) {
        if (event != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onEvent event = " + event + ", page = " + page);
            statsSdk.onEvent(event, page, null);
        } else {
            Log.e(TAG, "onEvent event is Null");
        }
    }

    /**
     * Most one-property reports below, such as reportButtonClick, reportMiniAppCardExpose and
     * reportStockItemClick, go through here with a fixed page and key.
     */
    @SuppressWarnings("unused")
    public void onEventWithProperty(String event, String page, String key, String value) {
        if (event != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onEvent event = " + event + ", page = " + page + ", property: " + key + ", value: " + value);
            Map<String, String> params = null;
            // The property is attached only when both key and value are non-null; otherwise the
            // event goes out with no params.
            if (key != null && value != null) {
                params = new ArrayMap<>(1);
                params.put(key, value);
            }
            statsSdk.onEvent(event, page, params);
        } else {
            Log.e(TAG, "onEvent event is Null");
        }
    }

    /**
     * Always reports on the personal assistant page under the key button_name. For example,
     * reportRecommendDetailClick sends click_card_recommend with button_name=btn_app_detail.
     */
    public void reportButtonClick(String event, String buttonName) {
        onEventWithProperty(event, PAGE_PERSONAL_ASSISTANT, "button_name", buttonName);
    }

    /**
     * Unlike the single-property version, both pairs are added even when a key or value is null.
     * If k1 equals k2, the second value replaces the first in the map.
     */
    @SuppressWarnings("unused")
    public void onEventWithTwoProperties(String event, String page, String k1, String v1, String k2, String v2) {
        if (event != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onEvent event=" + event + ", page=" + page + ", " +  k1 + "=" + v1 + ", " + k2 + "=" + v2);
            Map<String, String> params = new ArrayMap<String, String>(1);
            params.put(k1, v1);
            params.put(k2, v2);
            statsSdk.onEvent(event, page, params);
        } else {
            Log.e(TAG, "onEvent event is Null");
        }
    }

    /**
     * The map is not checked and goes to the SDK unchanged, so any null keys or values the caller
     * put in are passed on as given.
     */
    public void onEventWithParams(String event, String page, Map<String, String> params) {
        if (event != null && statsSdk != null) {
            AssistantLog.debug(TAG, "onEvent event = " + event);
            statsSdk.onEvent(event, page, params);
        } else {
            Log.e(TAG, "onEvent event is Null");
        }
    }

    /**
     * Only changes how later parking card exposures are named. Exposures that were already sent
     * are not affected.
     */
    public void setDebugMode(boolean state) {
        debugMode = state;
    }

    /**
     * Empty names, unknown card types and calls made before init are dropped with an error log.
     */
    public void exposeCard(String cardName) {
        // The one-element array lets resolveCardType hand back a second result next to the
        // returned key.
        boolean[] reportType = new boolean[1];
        if (statsSdk == null || TextUtils.isEmpty(cardName)) {
            Log.e(TAG, "exposeCard return");
            return;
        }

        // resolveCardType returns the first match in its fixed order. For example,
        // "SubscribeExpressCard" gives express_subscribe because that check comes before the plain
        // "Express" check.
        String key = resolveCardType(cardName, reportType);
        if (key != null) {
            Log.d(TAG, "exposeCard : " + key);
            Map<String, String> params = new ArrayMap<String, String>(1);
            params.put("card_type", key);
            // Every card exposure shares one event name, and the card is told apart only by the
            // card_type property.
            statsSdk.onEvent(EVENT_CARD_EXPOSE, PAGE_PERSONAL_ASSISTANT, params);

        } else {
            Log.e(TAG, "exposeCard return");
        }
    }

    /**
     * Reports the card switch states and the subscription count at most once a day. The interval
     * is kept in REPORT_STATES_TIME.
     */
    public void reportStatesIfNeed() {
        // The block runs on WorkerScheduler.io because of subscribeOn below, so the caller's
        // thread never runs the preference access or the database query. The map step returns a
        // null Void, and subscribe() attaches no callbacks.
        Observable.just(this).map(new Func1<UsageStatics, Void>() { //耗时操作
            @Override
            @SuppressLint("CommitPrefEdits")
            public Void call(UsageStatics inst) {
                // inst is the same object as this, because the Observable is built from this.
                if (inst.statsSdk == null) {
                    Log.e(TAG, "reportStatesIfNeed return");
                    return null;
                }

                AssistantLog.debug(TAG, "reportStatesIfNeed");
                SharedPreferences sp = getUsageSharedPreferences();
                // A default of 0 means the first run always reports, since |0 - now| is far more
                // than a day.
                long lastCleanTime = sp.getLong(REPORT_STATES_TIME, 0);
                long curTime = System.currentTimeMillis();
                // Math.abs means a wall clock moved back by more than a day also counts as due, so
                // a wrong clock cannot block the report for good.
                if (Math.abs(lastCleanTime - curTime) < REPORT_DURATION_DAY) {
                    return null;
                }
                // The time is saved before the query and the send, so a failure further down still
                // waits a full day before the next try.
                SharedPreferencesUtil.applyOrCommit(sp.edit().putLong(REPORT_STATES_TIME, curTime));

                // Stays 0 if the query throws, returns no cursor or returns no rows, so
                // subscribe_num of 0 can also mean the count could not be read.
                int num = 0;
                Cursor cursor = null;
                try {
                    // The count(_id) projection makes the provider return a single row whose first
                    // column is the number of rows at DbUris.ExpressPhoneUris.uri.
                    cursor = inst.appContext.getContentResolver().query(DbUris.ExpressPhoneUris.uri,
                            new String[]{"count(_id)"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        num = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "", e);
                } finally {
                    if (cursor != null) cursor.close();
                }

                Map<String, String> params = new ArrayMap<>();
                // The default preferences are read here only for key_one_mind_recognize_state,
                // which is a different file from the private usage file.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                // Every switch value is read when the report is built, so the event shows the
                // states at send time, not when the method was called.
                FunSwitchSetting funSwitchSetting = ServiceLocator.getDataService().funSwitchSetting;
                params.put("app_suggestion_toggle", String.valueOf(funSwitchSetting.isAppSuggestionEnabled()));
                params.put("place_card_toggle", String.valueOf(funSwitchSetting.isScenePlaceEnabled()));
                params.put("calandar_card_toggle", String.valueOf(funSwitchSetting.isCommonCalendarEnabled()));
                params.put("note_card_toggle", String.valueOf(funSwitchSetting.isCommonNotepaperEnabled()));
                params.put("express_card_toggle", String.valueOf(funSwitchSetting.isCommonExpressEnabled()));
                params.put("payment_card_toggle", String.valueOf(funSwitchSetting.isMyPaymentEnabled()));
                params.put("ticket_card_toggle", String.valueOf(funSwitchSetting.isMyTicketEnabled()));
                params.put("route_card_toggle", String.valueOf(funSwitchSetting.isLifeTrafficRouteEnabled()));
                params.put("parking_card_toggle", String.valueOf(funSwitchSetting.isSceneParkingEnabled()));
                params.put("reading_card_toggle", String.valueOf(funSwitchSetting.isNewMzBookEnabled()));
                params.put("health_card_toggle", String.valueOf(funSwitchSetting.isCommonSportEnabled()));
                params.put("data_card_toggle", String.valueOf(funSwitchSetting.isCommonDataPlanEnabled()));
                params.put("collection_card_toggle", String.valueOf(funSwitchSetting.isCommonBookmarkEnabled()));
                params.put("nba_card_toggle", String.valueOf(funSwitchSetting.isMzMediaNbaCardEnabled()));
                params.put("food_card_toggle", String.valueOf(funSwitchSetting.isMediaMzLifeEnabled()));//美食卡片
                params.put("stock_card_toggle", String.valueOf(funSwitchSetting.isStockCardEnabled()));
                params.put("new_stock_card_toggle", String.valueOf(funSwitchSetting.isStockCardEnabled()));
                params.put("auto_car_bluetooth", String.valueOf(funSwitchSetting.isAutoBlEnabled()));
                boolean isHomeLocationEnabled = funSwitchSetting.isDriverRouteAutoAddressEnabled();
                params.put("auto_home_location", String.valueOf(isHomeLocationEnabled));
                params.put("subscribe_num", String.valueOf(num));//用户订阅件数
                params.put("worldcup_card_toggle", String.valueOf(funSwitchSetting.isFootballCardEnabled()));
                params.put("voice_suspension", String.valueOf(funSwitchSetting.isVoiceSupportBallEnabled()));
                params.put("direct_inquary", String.valueOf(funSwitchSetting.isVoiceSupportQuickAskEnabled()));
                params.put("lock_show", String.valueOf(funSwitchSetting.isVoiceSupportQuickAskSetEnabled()));
                params.put("quick_action_toggle", String.valueOf(funSwitchSetting.isQuickActionEnabled()));
                params.put("weather_card_toggle", String.valueOf(funSwitchSetting.isWeatherEnabled()));
                params.put("statistics_card_toggle", String.valueOf(funSwitchSetting.isBehaviorEnabled()));
                params.put("football_card_toggle", String.valueOf(funSwitchSetting.isFootballCardEnabled()));
                params.put("card_news_flow_toggle", String.valueOf(funSwitchSetting.isHotNewsEnabled()));
                params.put("video_card_toggle", String.valueOf(funSwitchSetting.isSubscribeVideoEnabled()));
                // -1 marks the home location switch as off. When it is on, a state that was never
                // stored reads as 0.
                int state = isHomeLocationEnabled ? preferences.getInt("key_one_mind_recognize_state", 0) : -1;
                params.put("one_mind_recognize_result", String.valueOf(state));
                params.put("football_card_news_toggle", String.valueOf(funSwitchSetting.isFootballCardShowNewsEnabled()));
                params.put("nba_card_news_toggle", String.valueOf(funSwitchSetting.isNbaCardShowNewsEnabled()));
                params.put("card_hot_search_toggle", String.valueOf(funSwitchSetting.isHotwordEnabled()));
                params.put("card_schedule_card_toggle", String.valueOf(funSwitchSetting.isClassScheduleEnabled()));
                params.put("operation_card_toggle", String.valueOf(funSwitchSetting.isTemplateCardEnabled()));
                params.put("recommend_card_toggle", String.valueOf(funSwitchSetting.isAppRecommendEnabled()));
                params.put("migu_card_toggle", String.valueOf(funSwitchSetting.isMiguVideoEnabled()));
                params.put("sports_card_toggle", String.valueOf(funSwitchSetting.isSportsEventsCardEnabled()));
                // All the values go in one event on the personal center page, each as a string
                // from String.valueOf, such as "true" or "false".
                statsSdk.onEvent(EVENT_STATE_PERSONAL_ASSISTANT, PAGE_PERSONAL_CENTER, params);
                return null;
            }
        }).subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.single)
                .subscribe();
    }

    /**
     * Each check is a case-sensitive substring test, and the first match wins, so the order is
     * part of the mapping. For example, a name that contains both Plane and Train gives plane.
     * Returns null for a null name or when nothing matches, and exposeCard then logs and sends
     * nothing.
     */
    private String resolveCardType(String cardName, boolean[] reportType) {

        if (cardName == null) {
            return null;
        }

        // This check must stay above the "Express" check, because that one also matches any name
        // containing SubscribeExpress.
        if (cardName.contains("SubscribeExpress")) {
            return "express_subscribe";
        }

        if (cardName.contains("Express")) {
            return "express";
        }

        if (cardName.contains("AppRecommend")) {
            return "recommend";
        }

        if (cardName.contains("Credit")) {
            return "credit";
        }

        if (cardName.contains("Plane")) {
            return "plane";
        }

        if (cardName.contains("Train")) {
            return "train";
        }

        if (cardName.contains("Hotel")) {
            return "hotel";
        }

        if (cardName.contains("Violation")) {
            return "car";
        }

        if (cardName.contains("Step")) {
            return "health";
        }

        if (cardName.contains("Calendar")) {
            return "calandar";
        }

        if (cardName.contains("Note")) {
            return "note";
        }

        if (cardName.contains("Place")) {
            return "place_geek";
        }

        if (cardName.contains("Bookmark")) {
            return "collection";
        }

        if (cardName.contains("Route")) {
            return "route";
        }

        if (cardName.contains("Payment")) {
            return "payment";
        }

        // A name containing Parking can still be caught earlier. For example, one that also
        // contains Route or Payment gives route or payment.
        if (cardName.contains("Parking")) {
            // The value depends on setDebugMode having been called before the card is exposed.
            return debugMode ? "parking_payment" : "parking";
        }

        if(cardName.contains("ReaderCard")) {
            // Sets a flag in the caller's array; only the reading and food cards set it.
            reportType[0] = true;
            return "new_reading";
        }

        if (cardName.contains("SportsEvents")) {
            return "match";
        }

        if (cardName.contains("MzLife")) {
            reportType[0] = true;
            return "food";
        }

        if (cardName.contains("AppSuggestion")) {
            return "app";
        }

        if (cardName.contains("Todo")) {
            return "note";
        }

        if (cardName.contains("WorldCup")) {
            return "worldcup";
        }

        if (cardName.contains("DataPlan")) {
            return "data";
        }

        if (cardName.contains("SyncRemind")) {
            return "Flyme_account";
        }

        if (cardName.contains("QuickAction")) {
            return "quick_action";
        }

        if (cardName.contains("WeatherCard")) {
            return "weather_card";
        }

        // The match is case-sensitive, so a name spelled FootballCard would not match here and
        // would fall through to the later checks.
        if (cardName.contains("FootBallCard")) {
            return "football_card";
        }

        if (cardName.contains("HotNewsCard")) {
            return "news_flow_card";
        }

        if(cardName.contains("SubscribeVideo")) {
            return "video_card";
        }

        if(cardName.contains("HotWordCard")) {
            return "hot_search_card";
        }

        if(cardName.contains("ScheduleCard")) {
            // The value depends on the last call to setClassScheduleEmpty; it is false if that was
            // never called.
            return classScheduleEmpty ? "class_schedule_empty" : "class_schedule_selected";
        }

        if (cardName.contains("TemplateCard")) {
            return "operation";
        }

        if (cardName.contains("MiGuVideoCard")) {
            return "migu";
        }

        if(cardName.contains("StockCard")) {
            return "stock";
        }

        // Any card class that no check above matches lands here, so a new card type needs its own
        // check added to be reported.
        return null;
    }

    /**
     * A separate file from the default preferences. It holds the two throttle timestamps used
     * above.
     */
    private SharedPreferences getUsageSharedPreferences() {
        // The file is opened in MODE_PRIVATE under its own name, so these timestamps are kept
        // apart from the default preferences that reportStatesIfNeed also reads.
        return appContext.getSharedPreferences("com.meizu.assistant_usagestatics", Context.MODE_PRIVATE);
    }

    /**
     * putExtras merges into the intent's current extras, and these two keys replace any earlier
     * values under the same names.
     */
    public static void putSourceExtras(Intent intent, String pageName) {
        // Both keys are always set, and pageName goes in even when it is null.
        Bundle extras = new Bundle();
        extras.putString("_src_app_sdk_", "com.meizu.assistant");
        extras.putString("_src_page_sdk_", pageName);
        intent.putExtras(extras);
    }

    /**
     * Sends no page. Types that notifyTypeOf does not map are dropped silently, with no error log,
     * unlike exposeCard.
     */
    public void reportNotifyExpose(String type) {
        String str = notifyTypeOf(type);
        if (!TextUtils.isEmpty(str)) {
            onEventWithProperty(EVENT_EXPOSE_NOTIFY, null, "notify_type", str);
        }
    }

    /**
     * Both source and fromType must be non-empty, and fromType must be one of the types that
     * notifyTypeOf maps. Anything else sends nothing.
     */
    public void reportNotifyClick(String source, String fromType, String buttonName) {
        if (TextUtils.isEmpty(fromType) || TextUtils.isEmpty(source)) {
            return;
        }
        String type = notifyTypeOf(fromType);
        if (!TextUtils.isEmpty(type)) {
            // buttonName is not checked, so a null is passed on in the map as given.
            Map<String, String> params = new ArrayMap<String, String>(3);
            params.put("from", source);
            params.put("type", type);
            params.put("button_name", buttonName);
            onEventWithParams(EVENT_CLICK_NOTIFY, null, params);
        }
    }

    /**
     * Returns "" for every unknown or empty type and never returns null, so callers test the
     * result with isEmpty.
     */
    private String notifyTypeOf(String type) {
        // Matching uses exact, case-sensitive equals, not the substring tests that resolveCardType
        // uses. For example, "mms_plane" maps to plane, but "mms_plane_2" maps to "".
        if (TextUtils.isEmpty(type)) return "";
        if ("mms_plane".equals(type)) {
            return "plane";
        }
        if ("mms_train".equals(type)) {
            return "train";
        }
        if ("credit_bill".equals(type)) {
            return "credit card";
        }
        if ("telephony_fare".equals(type)) {
            return "phone fare";
        }
        if ("EVENT_TYPE_EXPRESS_AGENT_SIGN".equals(type)) {
            return "express";
        }
        if ("EVENT_TYPE_VIDEO_CACHE".equals(type)) {
            return "plane_video_cache";
        }
        if("todo_clock".equals(type)) {
            return "todo_clock";
        }
        return "";
    }

    /**
     * Counts a visit as effective daily activity at most once every 5 minutes.
     */
    @WorkerThread
    @SuppressLint("CommitPrefEdits")
    public void reportEffectiveDailyActivity() {
        if (statsSdk == null) {
            Log.e(TAG, "reportStatesIfNeed return");
            return;
        }

        // Reports at most once in each window longer than 5 minutes (300,000 ms). A gap of exactly
        // 300,000 ms is still skipped, and abs lets a clock moved back past the window count as
        // due.
        long curTime = System.currentTimeMillis();
        // The saved time is read from disk only while the value in memory is still 0, which means
        // once per process unless a report has already set it.
        if(lastActivityReportTime == 0) {
            // If the stored value is also 0, the field stays 0 and the check below passes, because
            // |0 - now| is far above 5 minutes.
            lastActivityReportTime = getUsageSharedPreferences().getLong(REPORT_DAILY_ACTIVITY_TIME, 0);
        }

        // Example: with a last time of 1,000,000 and a current time of 1,300,000, the offset is
        // 300,000 and the call returns. At 1,300,001 the event is sent.
        long offset = Math.abs(lastActivityReportTime - curTime);
        if (offset <= REPORT_DAILY_ACTIVITY_DURATION) {
            return;
        }
        AssistantLog.debug(TAG, "reportEffectiveDailyActivity");
        // The memory value and the stored value are updated before the event is sent, so a second
        // call right after this one returns early.
        lastActivityReportTime = curTime;
        SharedPreferencesUtil.applyOrCommit(getUsageSharedPreferences().edit().putLong(REPORT_DAILY_ACTIVITY_TIME, curTime));
        // getInstance() returns this same object, so the event goes through the ordinary onEvent
        // checks.
        UsageStatics.getInstance().onEvent(EVENT_TRUE_ACTIVITY, PAGE_PERSONAL_ASSISTANT);
    }

    /**
     * type and name go into the map unchecked, so null values are passed on as given.
     */
    public void reportQuickAppMenuClick(String type, String name) {
        Map<String, String> map = new ArrayMap<>();
        map.put("type", type);
        map.put("name", name);
        onEventWithParams(EVENT_CLICK_QUICK_APP_MENU, PAGE_PERSONAL_ASSISTANT, map);
    }

    /**
     * The rank is sent under the key "type".
     */
    public void reportQuickAppClick(String name, int rank) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", name);
        // The rank is sent as a decimal string, so a rank of 3 is sent as "3".
        map.put("type", String.valueOf(rank));
        onEventWithParams(EVENT_QUICK_APP_CLICK, PAGE_PERSONAL_ASSISTANT, map);
    }

    /**
     * A null type makes onEventWithProperty send the event with no params at all.
     */
    public void reportMiniAppCardExpose(String type) {
        onEventWithProperty(EVENT_MINI_APP_CARD_EXPOSE, PAGE_PERSONAL_ASSISTANT, "type", type);
    }

    /**
     * 资讯卡片点击上报
     */
    public void reportNewsFlowInformationClick(String title, String id) {
        // The title and id are passed unchanged, with no null check, unlike the id in
        // reportNewsFlowAdExposure.
        Map<String, String> params = new ArrayMap<String, String>(2);
        params.put("information_title", title);
        params.put("information_id", id);
        onEventWithParams(EVENT_CARD_NEWS_FLOW_INFORMATION_CLICK, PAGE_PERSONAL_ASSISTANT, params);
    }

    /**
     * 资讯曝光上报
     */
    public void reportNewsFlowInfoExposure(String title) {
        Map<String, String> params = new ArrayMap<String, String>(1);
        params.put("information_title", title);
        onEventWithParams(EVENT_NEWS_FLOW_INFORMATION_EXPOSE, PAGE_PERSONAL_ASSISTANT, params);
    }

    /**
     * 卡片下滑
     */
    public void reportNewsFlowSlideDown() {
        // getInstance() is this same object, so this is a plain onEvent with no properties.
        getInstance().onEvent(EVENT_CARD_NEWS_FLOW_SLIDE_DOWN, PAGE_PERSONAL_ASSISTANT);
    }

    public void reportNewsFlowButtonClick(String buttonName) {
        getInstance().onEventWithProperty(EVENT_CARD_NEWS_FLOW_BUTTON_CLICK, PAGE_PERSONAL_ASSISTANT, "button_name", buttonName);
    }

    public void reportNewsFlowAdClick(String adTitle, String adId, String clickType) {
        Map<String, String> params = new ArrayMap<String, String>(3);
        params.put("ad_title", adTitle);
        params.put("ad_id", adId);
        params.put("click_type", clickType);
        onEventWithParams(EVENT_CARD_NEWS_FLOW_AD_CLICK, PAGE_PERSONAL_ASSISTANT, params);
    }

    public void reportNewsFlowAdExposure(String adTitle, String adId) {
        Map<String, String> params = new ArrayMap<String, String>(2);
        // The title is added as given, so a null title stays null, while the id below is turned
        // into text.
        params.put("ad_title", adTitle);
        // String concatenation turns a null id into the text "null" rather than leaving the value
        // null.
        params.put("ad_id", "" + adId);
        onEventWithParams(EVENT_CARD_NEWS_FLOW_AD_EXPOSURE, PAGE_PERSONAL_ASSISTANT, params);
    }

    public void reportFastGameClick(String fastGameTitle, long fastGameId) {
        Map<String, String> params = new ArrayMap<String, String>(2);
        params.put("FastGame_title", fastGameTitle);
        // The id is a primitive long, so the value is always its decimal digits and never the text
        // "null".
        params.put("FastGame_id", "" + fastGameId);
        onEventWithParams(EVENT_NEWS_FLOW_FASTGAME_CLICK, PAGE_PERSONAL_ASSISTANT, params);
    }

    public void reportFastGameExpose(String fastGameTitle, long fastGameId) {
        Map<String, String> params = new ArrayMap<String, String>(2);
        params.put("FastGame_title", fastGameTitle);
        params.put("FastGame_id", "" + fastGameId);
        onEventWithParams(EVENT_NEWS_FLOW_FASTGAME_EXPOSE, PAGE_PERSONAL_ASSISTANT, params);
    }

    /**
     * type is only logged and copied into the map, with no check.
     */
    public void reportRegardExposed(String type) {
        AssistantLog.debug(TAG, "reportRegardExposed type:" + type);
        Map<String, String> params = new ArrayMap<String, String>(1);
        params.put("type", type);
        onEventWithParams(EVENT_GREETINGS_EXPOSURE, PAGE_PERSONAL_ASSISTANT, params);
    }

    /**
     * 行程卡片Taxi接单上报
     */
    public void reportTaxiExposure(TaxiInfo taxiInfo) {
        if (taxiInfo == null) {
            return;
        }
        Map<String, String> params = new ArrayMap<String, String>(3);
        params.put("acceptance_time", String.valueOf(taxiInfo.getReceiveDuration()));
        // arrive_time is getDuration() divided by 60. The other two values are sent as returned.
        params.put("arrive_time", String.valueOf(taxiInfo.getDuration() / 60));
        params.put("taxi_price", String.valueOf(taxiInfo.getPrice()));
        onEventWithParams(CARD_ROUTE_TAXI_EXPOSURE, PAGE_PERSONAL_ASSISTANT, params);
    }

    public void reportHotSearchItemClick(String words) {
        onEventWithProperty(CLICK_HOTSEARCH_ITEM, PAGE_PERSONAL_ASSISTANT, "words_title", words);
    }

    /**
     * Sends a plain event with no properties on the personal assistant page.
     */
    public void reportSlideToNegativeScreen() {
       Log.d(TAG, "reportSlideToNegativeScreen");
       onEvent(CLICK_SLIDE_TO_NEGATIVE_SCREEN, PAGE_PERSONAL_ASSISTANT);
    }

    /**
     * Read only when a later schedule card exposure runs, so this should be called before
     * exposeCard for that card.
     */
    public void setClassScheduleEmpty(boolean classScheduleEmpty) {
        this.classScheduleEmpty = classScheduleEmpty;
    }

    /**
     * Both recommend reports share one event name and differ only in button_name.
     */
    public void reportRecommendDetailClick() {
        reportButtonClick("click_card_recommend", "btn_app_detail");
    }

    public void reportRecommendDownloadClick() {
        reportButtonClick("click_card_recommend", "btn_app_download");
    }

    /**
     * Sends nothing if no video card is cached or the type is outside 1 to 3.
     */
    public void reportNegativeScreenExpose(int type) {
        // The cached card is read again on every call, so this reports whatever card the cache
        // holds at that moment.
        MiGuVideoCardBean miGuVideoCardBean = ServiceLocator.getDataService().miGuVideoCardCache.getMiGuVideoBean();
        if (miGuVideoCardBean == null) {
            return;
        }
        // 1: title area, 2: poster area, 3: button area
        if (type == 2) {
            reportVideoPosterExpose(miGuVideoCardBean);
        } else {
            // A fresh map is built on each call, so no values carry over between exposures.
            HashMap<String, String> hashMap = new HashMap<>();
            // blockName starts empty. A type outside 1 to 3 leaves it empty, and the check below
            // returns before anything is sent.
            String blockName = "";
            if (type == 1) {
                blockName = "标题区";
            } else if(type == 3) {
                blockName = "按钮区";
                // Only the button area carries positionName, and it is always empty.
                hashMap.put("positionName", "");
            }
            if (TextUtils.isEmpty(blockName)) {
                return;
            }
            fillThirdPartyParams(hashMap, blockName, miGuVideoCardBean.sessionId);
            com.valrerex.analitics.sdk.AnaliticsSdk.logCustomEvent(THIRD_PARTY_EXPOSE_DATA, hashMap, 0);
        }
    }

    /**
     * Sends nothing if the card has no poster list. Positions are counted from 1.
     */
    private void reportVideoPosterExpose(MiGuVideoCardBean miGuVideoCardBean) {
        // The exposure reported depends on the poster list held by the card at call time.
        List<MiGuVideoCardBean.PosterBean> posterBeanRoot = miGuVideoCardBean.poster;
        if (posterBeanRoot != null) {
            // The same map object is passed to every logCustomEvent call below. Only
            // exposeProgramId and index are overwritten before each call, and the base keys are
            // set once.
            HashMap<String, String> hashMap = new HashMap<>();
            fillThirdPartyParams(hashMap, "内容区", miGuVideoCardBean.sessionId);
            // Example: with three posters, three events are logged with index "1", "2" and "3" in
            // list order.
            int index = 1;
            for (MiGuVideoCardBean.PosterBean posterBean : posterBeanRoot) {
                hashMap.put("exposeProgramId", posterBean.id);
                hashMap.put("index", String.valueOf(index));
                index++;
                com.valrerex.analitics.sdk.AnaliticsSdk.logCustomEvent(THIRD_PARTY_EXPOSE_DATA, hashMap, 0);
            }
        }
    }

    /**
     * Both third-party paths use this helper. It writes only the six base keys, so keys the caller
     * added before it, such as positionName, are kept.
     */
    private void fillThirdPartyParams(Map<String, String> params, String blockName, String sessionId) {
        // eventTs is the time of sending, not a time stored with the card.
        params.put("eventTs", DateUtil.formatDateTime(System.currentTimeMillis()));
        params.put("pageName", "咪咕视频");
        params.put("blockName", blockName);
        // sessionId comes from the cached card unchanged and may be null.
        params.put("sessionId", sessionId);
        params.put("channelId", "YOUR_CHANNEL_ID");
        // Needs init to have set appContext.
        params.put("thirdPartyUdid", PhoneUtils.getDeviceId(appContext));
    }

    /**
     * 股票卡片点击上报
     */
    public void reportStockItemClick(String itemName) {
        // Every stock item click shares one event name, and only stock_name tells the items apart.
        onEventWithProperty(EVENT_STOCK_CARD_ITEM_CLICK, PAGE_PERSONAL_ASSISTANT, "stock_name", itemName);
    }

    //体育卡片tab点击
    public void reportSportsTabClick() {
        // The two sports card reports share the event click_card_sport and differ only in
        // button_name.
        reportButtonClick("click_card_sport", "btn_click_tab");
    }

    //体育卡片赛程点击
    public void reportSportsMatchClick() {
        reportButtonClick("click_card_sport", "btn_click_match");
    }

    /**
     * Sends a plain event with no properties.
     */
    public void reportAppSuggestionBlacklistClick() {
        onEvent("click_app_suggestion_blacklist", PAGE_PERSONAL_ASSISTANT);
    }

    // 快递卡片item点击上报
    public void reportExpressItemClick(boolean inPersonalAssistant, String url) {
        // Items reached from outside the assistant page are reported under the express list page.
        String page = inPersonalAssistant ? PAGE_PERSONAL_ASSISTANT : "page_express_list";
        // A null url makes onEventWithProperty send the event with no params.
        onEventWithProperty("click_card_express_item", page, "url", url);
    }
}
