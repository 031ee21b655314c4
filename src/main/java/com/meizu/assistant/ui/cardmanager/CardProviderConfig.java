/*
 * Static registry of every card provider class, each paired with a priority, an order, an optional
 * feature-switch key and optional CardSettings. findByClassName maps a fully qualified class name
 * back to its entry. isAvailable decides whether an entry may run: entries without a key always
 * pass, keyed entries need their switch enabled in the data service, and the two calendar
 * providers are further split by the installed calendar app's version code. getVersionCode can
 * memoize those lookups in a caller-supplied map, so one pass over configs queries each package
 * once.
 */
package com.meizu.assistant.ui.cardmanager;

import android.content.Context;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.card.AppRecommendProvider;
import com.meizu.assistant.ui.card.AppSuggestionCardProvider;
import com.meizu.assistant.ui.card.BehaviorCardProvider;
import com.meizu.assistant.ui.card.BookmarkCardProvider;
import com.meizu.assistant.ui.card.BottomSpaceCardProvider;
import com.meizu.assistant.ui.card.CalendarCardProvider;
import com.meizu.assistant.ui.card.DataPlanCardProvider;
import com.meizu.assistant.ui.card.ExpressCardProvider;
import com.meizu.assistant.ui.card.ExpressPhoneBoundCardProvider;
import com.meizu.assistant.ui.card.GuideCardProvider;
import com.meizu.assistant.ui.card.HeadCardProvider;
import com.meizu.assistant.ui.card.HotNewsCardProvider;
import com.meizu.assistant.ui.card.HotWordCardProvider;
import com.meizu.assistant.ui.card.HotelCardProvider;
import com.meizu.assistant.ui.card.MiGuVideoCardProvider;
import com.meizu.assistant.ui.card.MiniAppCardProvider;
import com.meizu.assistant.ui.card.ParkingPositionCardProvider;
import com.meizu.assistant.ui.card.PaymentCardProvider;
import com.meizu.assistant.ui.card.PlaceCardProvider;
import com.meizu.assistant.ui.card.PlaneCardProvider;
import com.meizu.assistant.ui.card.QuickActionCardProvider;
import com.meizu.assistant.ui.card.ReaderCardProvider;
import com.meizu.assistant.ui.card.RouteCardProvider;
import com.meizu.assistant.ui.card.ScheduleCardProvider;
import com.meizu.assistant.ui.card.SearchCardProvider;
import com.meizu.assistant.ui.card.SportsEventsCardProvider;
import com.meizu.assistant.ui.card.StepCardProvider;
import com.meizu.assistant.ui.card.StockCardProvider;
import com.meizu.assistant.ui.card.SubscribeExpressCardProvider;
import com.meizu.assistant.ui.card.SyncRemindCardProvider;
import com.meizu.assistant.ui.card.TemplateCardProvider;
import com.meizu.assistant.ui.card.ThirdCalendarCardProvider;
import com.meizu.assistant.ui.card.TodoCardProvider;
import com.meizu.assistant.ui.card.TrainCardProvider;
import com.meizu.assistant.ui.card.VideoCardProvider;
import com.meizu.assistant.ui.card.WeatherCardProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public final class CardProviderConfig {
    /**
     * Memberless marker annotation kept only in source; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CtaType {
    }

    public final Class<? extends CardProvider> providerClass;
    /**
     * Every entry in configs uses 0 or 1.
     */
    public final int priority;
    /**
     * Feature-switch key checked by isAvailable; null means the entry is always available. Several
     * entries share a key, so one switch governs a group: "key_my_ticket" covers the plane, hotel
     * and train providers.
     */
    public final String settingsKey;
    /**
     * Null for every entry except the third-party calendar one, which uses calendarSettings.
     */
    public final CardSettings settings;

    /**
     * Four-argument form used by most of the table; it fixes order at -1.
     */
    private CardProviderConfig(Class<? extends CardProvider> clazz, int priority,
                               String settingKey, CardSettings settings) {
        this.providerClass = clazz;
        this.priority = priority;
        this.settingsKey = settingKey;
        this.settings = settings;
        this.order = -1;
    }

    /**
     * Form with an explicit order; the values used in configs are -127, -124, -1, 126 and 127.
     */
    private CardProviderConfig(Class<? extends CardProvider> clazz, int order,
                               int priority, String settingKey, CardSettings settings) {
        this.providerClass = clazz;
        this.priority = priority;
        this.settingsKey = settingKey;
        this.settings = settings;
        this.order = order;
    }

    /**
     * -1 unless it is set through the five-argument constructor.
     */
    public final int order;

    /**
     * Array position is the scan order of findByClassName. Each provider class appears in exactly
     * one entry, so a class-name lookup finds at most one match. The three express providers share
     * "key_common_express" and the two calendar providers share "key_common_calendar".
     */
    public static final CardProviderConfig[] configs = new CardProviderConfig[]{
            new CardProviderConfig(HeadCardProvider.class, -1, 0, null, null),
            new CardProviderConfig(MiniAppCardProvider.class, -1, 0, "key_mini_app_card", null),
            new CardProviderConfig(GuideCardProvider.class, -1, 1, null, null),
            new CardProviderConfig(SearchCardProvider.class, -127, 1, null, null),
            new CardProviderConfig(SyncRemindCardProvider.class, -124, 0, null, null),
            new CardProviderConfig(BottomSpaceCardProvider.class, 127, 1, null, null),
            new CardProviderConfig(TemplateCardProvider.class, 0, "key_template_card", null),
            new CardProviderConfig(AppRecommendProvider.class, 0, "key_app_recommend", null),
            new CardProviderConfig(HotWordCardProvider.class, 0, "key_hotword", null),
            new CardProviderConfig(AppSuggestionCardProvider.class, 0, "key_app_suggestion", null),
            new CardProviderConfig(QuickActionCardProvider.class, 0, "key_quick_action", null),
            new CardProviderConfig(MiGuVideoCardProvider.class, 0, "key_migu_video", null),
            new CardProviderConfig(StepCardProvider.class, 1, "key_common_sport", null),
            new CardProviderConfig(BookmarkCardProvider.class, 0, "key_common_bookmark", null),
            new CardProviderConfig(TodoCardProvider.class, 1, "key_common_notepaper", null),
            new CardProviderConfig(DataPlanCardProvider.class, 1, "key_common_data_plan", null),
            new CardProviderConfig(PaymentCardProvider.class, 1, "key_my_payment", null),
            new CardProviderConfig(PlaneCardProvider.class, 1, "key_my_ticket", null),
            new CardProviderConfig(HotelCardProvider.class, 1, "key_my_ticket", null),
            new CardProviderConfig(TrainCardProvider.class, 1, "key_my_ticket", null),
            new CardProviderConfig(PlaceCardProvider.class, 0, "key_scene_place", null),
            new CardProviderConfig(SubscribeExpressCardProvider.class, 0, "key_common_express", null),
            new CardProviderConfig(ExpressCardProvider.class, 0, "key_common_express", null),
            new CardProviderConfig(ExpressPhoneBoundCardProvider.class, 1, "key_common_express", null),//手机绑定快递
            new CardProviderConfig(RouteCardProvider.class, 0, "key_life_traffic_route", null),
            new CardProviderConfig(ParkingPositionCardProvider.class, 0, "key_scene_parking", null),
            new CardProviderConfig(SportsEventsCardProvider.class, 0, "key_sports_events_card", null),
            new CardProviderConfig(CalendarCardProvider.class, 1, "key_common_calendar", null),//日历
            new CardProviderConfig(WeatherCardProvider.class, 0, "key_weather", null),
            new CardProviderConfig(BehaviorCardProvider.class, 1, "key_behavior", null),//用户行为推荐
            new CardProviderConfig(VideoCardProvider.class, 0, "key_subscribe_video", null),
            new CardProviderConfig(ScheduleCardProvider.class, 1, "key_class_schedule", null),
            new CardProviderConfig(ReaderCardProvider.class, 0, "key_new_mz_book", null),
            new CardProviderConfig(StockCardProvider.class, 0, "key_stock_card", null),
            new CardProviderConfig(ThirdCalendarCardProvider.class, 1, "key_common_calendar", CardSettings.calendarSettings),//第三方日历
            new CardProviderConfig(HotNewsCardProvider.class, 126, 0, "key_hot_news", null)};

    /**
     * Compares against Class.getName(), so the argument must be the fully qualified name. Returns
     * null when nothing matches, and callers must handle that.
     */
    public static CardProviderConfig findByClassName(String className) {
        for (CardProviderConfig config : configs){
            if (config.providerClass.getName().equals(className)){
                return config;
            }
        }
        return null;
    }

    /**
     * The order of checks matters: a null key returns true before the switch service is touched,
     * and a disabled switch returns false before any package lookup. For "key_common_calendar",
     * the calendar app's version code picks the provider. ThirdCalendarCardProvider passes from
     * 7000005 up to but not including 7003000, and CalendarCardProvider from 7003000 up. So
     * 7002000 enables only the third-party one, 7003000 only the built-in one, and 6000000
     * neither. Any other keyed entry with its switch on returns true.
     */
    public static boolean isAvailable(Context context, CardProviderConfig config, Map<String, Integer> versionNameCache) {
        String className = config.providerClass.getName();
        if (config.settingsKey == null){ // 非设置项都可用
            return true;
        }

        if (!ServiceLocator.getDataService().funSwitchSetting.isEnabled(config.settingsKey)) {
            return false;
        }

        if ("key_common_calendar".equals(config.settingsKey)){ // 特殊处理日历
            int versionCode = getVersionCode(context, "com.android.calendar", versionNameCache);
            if (ThirdCalendarCardProvider.class.getName().equals(className)){
                return versionCode >= 7000005 && versionCode < 7003000;
            }
            if (CalendarCardProvider.class.getName().equals(className)){
                return versionCode >= 7003000;
            }
        }
        return true;
    }

    /**
     * With a null map, every call queries AppUtil. Otherwise the first lookup for a package is
     * stored and later calls return the stored value, so a version change is not seen while the
     * same map is reused.
     */
    private static int getVersionCode(Context context, String packageName, Map<String, Integer> versionNameCache) {
        if (versionNameCache == null) {
            return AppUtil.getAppVersionCode(context, packageName);
        }
        Integer versionCode = versionNameCache.get(packageName);
        if (versionCode == null) {
            versionCode = AppUtil.getAppVersionCode(context, packageName);
            versionNameCache.put(packageName, versionCode);
        }
        return versionCode;
    }

    /**
     * Settings entry for a card: a key, the package it relates to, and string and drawable
     * resource ids for its title and icon.
     */
    public static class CardSettings {
        public final String key;
        public final String packageName;
        public final int titleRes;
        public final int iconRes;

        public CardSettings(String key, String packageName, int titleRes, int iconRes) {
            this.key = key;
            this.packageName = packageName;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        /**
         * Preset for the calendar package; ThirdCalendarCardProvider is the one table entry that
         * uses it.
         */
        final static CardSettings calendarSettings = new CardSettings("calendar_card", "com.android.calendar", R.string.card_settings_calendar_title, R.drawable.card_calendar_icon);
        /**
         * Second preset, built the same way for the ebook package.
         */
        final static CardSettings ebookSettings = new CardSettings("mz_ebook_card", "com.meizu.media.ebook", R.string.card_settings_ebook_title, R.drawable.card_book_icon);
    }
}
