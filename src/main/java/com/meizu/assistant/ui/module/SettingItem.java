/*
 * Lists the entries of the card settings screen as a static table and describes each entry by
 * string, drawable and action values. Three factories fill the full constructor with fixed
 * defaults: newDetailsItem sets the shared details action and an example image, newItem takes its
 * own action and leaves the example image at 0, and newFixedItem sets no action and marks the
 * entry fixed. All factories set isThirdApp false, installTipsRes 0 and the same package string.
 * Equality and hashing look only at key, so two entries with the same key count as one in a set or
 * map.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.R;

/**
 * The predefined settings details for each card.
 */
public class SettingItem {

    /**
     * Entries keep the order written here, and each key differs from every other, so no two
     * entries are equal. The first entry passes 0 for its title, summary, icon and example image,
     * and the sports events and schedule entries pass 0 as summary, so code that shows these
     * values meets 0 as a resource id.
     */
    public static final SettingItem[] cards = new SettingItem[] {
        SettingItem.newDetailsItem(0, 0, "key_template_card", 0, 0),
        SettingItem.newDetailsItem(R.string.card_settings_app_suggestion_title,
                R.string.card_settings_app_suggestion_summary, "key_app_suggestion", R.drawable.card_app_suggestion_icon,
                R.drawable.card_example_app_suggestion),
        SettingItem.newItem(R.string.card_settings_quick_action_title,
                R.string.card_settings_quick_action_summary, "com.meizu.assistant.action.QUICK_ACTIONS_SETTINGS",
                "key_quick_action", R.drawable.card_quick_action_icon),
        SettingItem.newDetailsItem(R.string.card_migu_video_title,
                R.string.card_settings_migu_video_summary, "key_migu_video", R.drawable.card_migu_video_icon,
                R.drawable.card_example_migu_video),
        SettingItem.newDetailsItem(R.string.card_settings_express_title,
                R.string.card_settings_express_summary, "key_common_express", R.drawable.card_express_icon,
                R.drawable.card_example_express),
        SettingItem.newDetailsItem(R.string.card_title_download_app,
                R.string.card_summary_download_app, "key_app_recommend", R.drawable.card_app_recommend_icon,
                R.drawable.card_example_app_recommend),
        SettingItem.newDetailsItem(R.string.card_settings_ticket_title,
                R.string.card_settings_ticket_summary, "key_my_ticket", R.drawable.card_ticket_icon,
                R.drawable.card_example_ticket),
        SettingItem.newDetailsItem(R.string.card_settings_calendar_title,
                R.string.card_settings_calendar_summary, "key_common_calendar", R.drawable.card_calendar_icon,
                R.drawable.card_example_calendar),
        SettingItem.newDetailsItem(R.string.card_settings_recharge_title,
                R.string.card_settings_recharge_summary, "key_my_payment", R.drawable.card_payment_icon,
                R.drawable.card_example_payment),
        SettingItem.newDetailsItem(R.string.card_settings_scene_title,
                R.string.card_settings_scene_summary, "key_scene_place",
                R.drawable.card_scene_place_icon, R.drawable.card_example_scene_place),
        SettingItem.newDetailsItem(R.string.card_settings_hotword_title,
                R.string.card_settings_hotword_summary, "key_hotword", R.drawable.card_hotword_icon,
                R.drawable.card_example_hotword),
        SettingItem.newDetailsItem(R.string.card_behavior_title,
                R.string.behavior_card_settings_summary, "key_behavior", R.drawable.card_behavior_icon,
                R.drawable.card_example_behavior),
        SettingItem.newDetailsItem(R.string.card_settings_driver_route_title,
                R.string.card_settings_driver_route_summary, "key_life_traffic_route",
                R.drawable.card_driver_route_icon, R.drawable.card_example_driver_route),
        SettingItem.newDetailsItem(R.string.card_settings_bookmark_title,
                R.string.card_settings_bookmark_summary, "key_common_bookmark", R.drawable.card_bookmark_icon,
                R.drawable.card_example_bookmark),
        SettingItem.newDetailsItem(R.string.card_settings_parking_title,
                R.string.card_settings_parking_summary, "key_scene_parking", R.drawable.card_parking_icon,
                R.drawable.card_example_parking),
        SettingItem.newDetailsItem(R.string.card_settings_sport_title,
                R.string.card_settings_sport_summary, "key_common_sport", R.drawable.card_step_icon,
                R.drawable.card_example_step),
        SettingItem.newDetailsItem(R.string.card_weather_title,
                R.string.weather_card_settings_summary, "key_weather", R.drawable.card_weather_icon,
                R.drawable.card_example_weather),
        SettingItem.newDetailsItem(R.string.card_settings_stock_title,
                R.string.card_settings_stock_summary, "key_stock_card", R.drawable.card_stock_icon,
                R.drawable.card_example_stock),
        SettingItem.newDetailsItem(R.string.card_settings_notepaper_title,
                R.string.card_settings_notepaper_summary, "key_common_notepaper", R.drawable.card_todo_icon,
                R.drawable.card_example_notepaper),
        SettingItem.newItem(R.string.card_sports_events_title,
                0, "com.meizu.assistant.action.SETTINGS_SPORTS_LIST_SETTING",
                "key_sports_events_card", R.drawable.card_sports_events_icon),
        SettingItem.newDetailsItem(R.string.card_settings_data_plan_title,
                R.string.card_settings_data_plan_summary, "key_common_data_plan", R.drawable.card_data_plan_icon,
                R.drawable.card_example_data_plan),
        SettingItem.newDetailsItem(R.string.card_settings_subscribe_video_title,
                R.string.card_settings_subscribe_video_summary, "key_subscribe_video",
                R.drawable.card_subscribe_video_icon, R.drawable.card_example_video),
        SettingItem.newDetailsItem(R.string.card_settings_ebook_title,
                R.string.card_settings_ebook_summary, "key_new_mz_book", R.drawable.card_book_icon,
                R.drawable.card_example_reader),
        SettingItem.newItem(R.string.card_schedule_title,
                0, "com.meizu.assistant.action.MY_SCHEDULE_SETTINGS",
                "key_class_schedule", R.drawable.card_schedule_icon),
        SettingItem.newFixedItem(R.string.card_mini_card_title,
                R.string.card_mini_card_summary, "key_mini_app_card", R.drawable.card_mini_card_icon),
        SettingItem.newFixedItem(R.string.card_greeting_title,
                R.string.card_greeting_summary, "key_greeting", R.drawable.card_regard_icon),
        SettingItem.newFixedItem(R.string.card_hot_news_title,
                R.string.card_hot_news_summary, "key_hot_news", R.drawable.card_hot_news_icon),
    };

    /**
     * Resource ids for the title and summary text; 0 where an entry has none, as in the first
     * table entry.
     */
    public final int titleRes;
    public final int summaryRes;
    public final String key;
    public final int iconRes;
    /**
     * Drawable id of the example picture; only newDetailsItem sets it, and the other factories
     * leave it at 0.
     */
    public final int exampleIconRes;
    /**
     * True only for entries built by newFixedItem; those entries also have a null intentAction.
     */
    public final boolean isFixedItem;
    /**
     * Every factory passes false, the shared package string and 0 for isThirdApp, cardAppPkg and
     * installTipsRes, so only a direct constructor call gives them other values.
     */
    public final boolean isThirdApp;
    public final String cardAppPkg;
    /**
     * Action string of the screen to open: the details action for newDetailsItem, the caller's
     * string for newItem and null for newFixedItem.
     */
    public final String intentAction;
    public final int installTipsRes;

    /**
     * Parameters come in a different order from the fields: the action string sits third, before
     * key, so positional callers must put it there. No value is checked, so a null key is stored
     * as is and later makes equals and hashCode throw NullPointerException.
     */
    public SettingItem(int titleRes, int summaryRes, String intent, String key, int iconRes, int exampleIconRes, boolean isThirdApp, String cardAppPkg,
            int installTipsRes, boolean isFixedItem) {
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.intentAction = intent;
        this.key = key;
        this.iconRes = iconRes;
        this.exampleIconRes = exampleIconRes;
        this.isThirdApp = isThirdApp;
        this.cardAppPkg = cardAppPkg;
        this.installTipsRes = installTipsRes;
        this.isFixedItem = isFixedItem;
    }

    /**
     * Builds an entry that opens the shared card details action and shows exampleIconRes, e.g.
     * key_weather paired with card_example_weather.
     */
    public static SettingItem newDetailsItem(int titleRes, int summaryRes,
            String key, int iconRes, int exampleIconRes) {
        return new SettingItem(titleRes, summaryRes, "com.meizu.assistant.action.CARD_SETTINGS_DETAILS", key, iconRes, exampleIconRes, false, "com.meizu.assistant", 0, false);
    }

    /**
     * Builds an entry that opens the given action instead of the details screen; it has no example
     * picture.
     */
    public static SettingItem newItem(int titleRes, int summaryRes,
            String intent, String key, int iconRes) {
        return new SettingItem(titleRes, summaryRes, intent, key, iconRes, 0, false, "com.meizu.assistant", 0, false);
    }

    /**
     * Builds a fixed entry with no action and no example picture.
     */
    public static SettingItem newFixedItem(int titleRes, int summaryRes,
            String key, int iconRes) {
        return new SettingItem(titleRes, summaryRes, null, key, iconRes, 0, false, "com.meizu.assistant", 0, true);
    }

    /**
     * Compares by key alone, so entries differing in any other field still count as equal; the
     * class check keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingItem item = (SettingItem) o;
        return key.equals(item.key);

    }

    /**
     * Uses only key, matching equals, so equal items share a hash.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Prints the resource ids as numbers, not the text or images they point to.
     */
    @Override
    public String toString() {
        return "SettingItem{" +
                "title=" + titleRes +
                ", summary=" + summaryRes +
                ", intent='" + intentAction + '\'' +
                ", key='" + key + '\'' +
                ", icon=" + iconRes +
                ", isThirdApp=" + isThirdApp +
                ", cardAppPkg='" + cardAppPkg + '\'' +
                ", installTips=" + installTipsRes +
                ", isFixedItem=" + isFixedItem +
                ", exampleIconId=" + exampleIconRes +
                '}';
    }
}
