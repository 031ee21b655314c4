/*
 * Builds one shared holder for the app's setting and cache objects and hands each of them the
 * context, or the default preferences, before anyone uses them. getInstance creates the holder on
 * the first call, using that call's context; contexts passed later are ignored. The constructor
 * only wires dependencies and logs how long that took. preload then loads a subset early. Most
 * settings shown here open their preference files lazily, so preload moves that disk access to a
 * chosen moment instead of the first read.
 */
package com.meizu.assistant.api.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meizu.assistant.StockSettings;

/**
 * 代理DailyWay、AppNameStore等所有设置信息访问类。
 */
public final class SettingManager {

    /**
     * The fields are final and created at construction, so callers reach them directly. They are
     * usable only after the constructor below has given each one its context.
     */
    public final DailyWaySetting dailyWaySetting = new DailyWaySetting();
    public final FunSwitchSetting funSwitchSetting = new FunSwitchSetting();
    public final AppNameStore appNameStore = new AppNameStore();
    public final WeatherSetting weatherSetting = new WeatherSetting();
    /**
     * Package-private, so only code in this package can reach it.
     */
    final TimeEventSetting timeEventSetting = new TimeEventSetting();
    public final CardOrderSetting cardOrderSetting = new CardOrderSetting();
    public final SyncSetting syncSetting = new SyncSetting();
    public final MiniAppCache miniAppCache = new MiniAppCache();
    public final QuickActionCache quickActionCache = new QuickActionCache();
    public final CardFoldSetting cardFoldSetting = new CardFoldSetting();
    public final ReaderPreferences readerPreferences = new ReaderPreferences();
    public final GlobalCollectionSetting globalCollectionSetting = new GlobalCollectionSetting();
    public final RegardCache regardCache = new RegardCache();
    public final VideoSetting videoSetting = new VideoSetting();
    public final NewsFlowCache newsFlowCache = new NewsFlowCache();
    public final HotWordCache hotWordCache = new HotWordCache();
    public final ScheduleCardSetting scheduleCardSetting = new ScheduleCardSetting();
    public final ReaderCardCache readerCardCache = new ReaderCardCache();
    public final TemplateCardSetting templateCardSetting = new TemplateCardSetting();
    public final RecommendCache recommendCache = new RecommendCache();
    public final MiGuVideoCardCache miGuVideoCardCache = new MiGuVideoCardCache();
    public final StockSettings stockSettings = new StockSettings();
    public final SportsEventsSetting sportsEventsSetting = new SportsEventsSetting();

    private static SettingManager instance;
    /**
     * The field named timeEventTrigger holds an AppSuggestionSetting. It only receives a context
     * here and is not preloaded.
     */
    public final AppSuggestionSetting timeEventTrigger = new AppSuggestionSetting();


    /**
     * synchronized, so two threads on first use cannot both construct the manager.
     */
    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager(context);
        }
        return instance;
    }

    private SettingManager(Context context) {
        long startTime = SystemClock.elapsedRealtime();
        // DefaultSharedPreferences
        SharedPreferences defPrefs = PreferenceManager
            .getDefaultSharedPreferences(context);
        dailyWaySetting.initialize(context, defPrefs);
        // funSwitch load
        funSwitchSetting.init(context, defPrefs);
        timeEventSetting.setContext(context);
        timeEventTrigger.setContext(context);
        appNameStore.setPrefs(defPrefs);
        cardOrderSetting.initialize(context, defPrefs);
        syncSetting.setContext(context);
        miniAppCache.setContext(context);
        weatherSetting.setContext(context);
        quickActionCache.setContext(context);
        cardFoldSetting.setContext(context);
        readerPreferences.setContext(context);
        globalCollectionSetting.attach(context);
        regardCache.setContext(context);
        videoSetting.setContext(context);
        newsFlowCache.setContext(context);
        hotWordCache.setContext(context);
        scheduleCardSetting.setContext(context);
        readerCardCache.setContext(context);
        templateCardSetting.setContext(context);
        recommendCache.setContext(context);
        miGuVideoCardCache.setContext(context);
        stockSettings.init(context);
        sportsEventsSetting.setContext(context);

        // Difference of elapsed-realtime readings in milliseconds, so wall-clock changes do not
        // distort it.
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        Log.d(TAG, "Setting() time = " + usedTime);
    }

    /**
     * Must run after getInstance. For TimeEventSetting, SyncSetting, WeatherSetting, VideoSetting
     * and SportsEventsSetting it only opens their preference files; for the first two this also
     * removes legacy keys from the default preferences. Settings not listed here still load on
     * first use.
     */
    public void preload() {
        long startTime = SystemClock.elapsedRealtime();
        this.timeEventSetting.preload();
        this.syncSetting.preload();
        miniAppCache.init();
        this.weatherSetting.preload();
        this.quickActionCache.init();
        this.cardFoldSetting.init();
        globalCollectionSetting.init();
        regardCache.init();
        videoSetting.preload();
        hotWordCache.init();
        sportsEventsSetting.preload();
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        Log.d(TAG, "preload time = " + usedTime);
    }

    private static final String TAG = "Setting";
}
