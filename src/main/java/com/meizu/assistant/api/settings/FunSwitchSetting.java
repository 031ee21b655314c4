/*
 * Holds on/off switches for home-screen cards and assistant features, stored as booleans in the
 * SharedPreferences passed to init, which must run before the instance methods that read
 * preferences. isEnabled picks a default per key: false for keys in defaultDisabledKeys and true
 * otherwise, while each named getter carries its own default. setEnabled is the write path that
 * posts the key to PreferenceSyncManager and sends a local FUN_SWITCH_SETTING_CHANGED broadcast;
 * enableVoiceSupportQuickAskSet writes directly and skips both. Some getters also depend on device
 * features from MzFeatures or on card support from the data service.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.base.PreferenceSyncManager;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;

public class FunSwitchSetting {
    /**
     * Fixed-size key groups exposed to other code. A key may belong to several groups;
     * key_app_suggestion, for example, is in all three lists.
     */
    public static final List<String> ticketCardKeys = Arrays.asList("key_my_ticket",
            "key_my_payment",
            "key_app_suggestion",
            "key_weather",
            "key_life_traffic_route",
            "key_behavior",
            "key_scene_parking",
            "key_scene_place");
    public static final List<String> suggestionCardKeys = Arrays.asList("key_app_suggestion",
            "key_scene_place",
            "key_weather",
            "key_behavior",
            "key_scene_parking",
            "key_life_traffic_route",
            "key_greeting");
    public static final List<String> hotCardKeys = Arrays.asList("key_app_suggestion",
            "key_behavior",
            "key_hot_news",
            "key_subscribe_video");
    /**
     * Keys that isEnabled reads as false while unset; any key not listed here reads as true while
     * unset.
     */
    public static final String[] defaultDisabledKeys = {
            "key_common_sport",
            "key_weather",
            "key_common_notepaper",
            "key_common_data_plan",
            "mz_media_nba_card",
            "key_subscribe_video",
            "key_class_schedule",
            "key_new_mz_book",
            "key_stock_card",
            "key_sports_events_card"// 体育赛事
    };
    /**
     * Only isAlwaysEnabled consults this list; it does not change what isEnabled returns for these
     * keys.
     */
    public static final String[] alwaysEnabledKeys = {
            "key_mini_app_card",
            "key_greeting",// 时段标题
            "key_hot_news",// 热点资讯
    };
    /**
     * These three fields are null until init runs, and the instance methods that read or write
     * preferences or broadcast dereference them.
     */
    private LocalBroadcastManager funSwitchBroadcaster;
    private SharedPreferences preferences;
    private Context context;

    /**
     * Package-private, so only code in this package can wire the instance; calling it again
     * replaces the broadcaster, preferences and context.
     */
    void init(Context context, SharedPreferences preferences) {
        this.funSwitchBroadcaster = LocalBroadcastManager.getInstance(context);
        this.preferences = preferences;
        this.context = context;
    }

    /**
     * Linear scan of defaultDisabledKeys. For example, an unset key_weather gives false and an
     * unset key_my_ticket gives true. key_media_mz_life is not in that list, so while it is unset
     * isEnabled reports true and isMediaMzLifeEnabled reports false.
     */
    public boolean isEnabled(String key) {
        for (String defaultDisabledKey : defaultDisabledKeys) {
            if (defaultDisabledKey.equals(key)) {
                return preferences.getBoolean(key, false);
            }
        }
        return preferences.getBoolean(key, true);
    }

    /**
     * Pure membership test on alwaysEnabledKeys; stored values are never read.
     */
    public boolean isAlwaysEnabled(String key) {
        for (String defaultAlwaysKey:alwaysEnabledKeys){
            if(defaultAlwaysKey.equals(key)){
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setEnabled(String key, boolean isEnabled) {
        // Compares against the stored value only. An unset key is always written, since the
        // per-key getters may default differently from isEnabled. On a real
        // change the order is: write, post for sync, then broadcast.
        if (preferences.contains(key) && isEnabled(key) == isEnabled) {
            return;
        }
        SharedPreferencesUtil.applyOrCommit(preferences.edit().putBoolean(key, isEnabled));
        PreferenceSyncManager.getInstance(context).postSettingChange(key);

        // 广播
        broadcastSettingChanged(key, isEnabled);
    }

    //------------------首页-------------------------

    public boolean isAppSuggestionEnabled() {
        return preferences.getBoolean("key_app_suggestion", true);
    }

    public boolean isQuickActionEnabled() {
        return preferences.getBoolean("key_quick_action", true);
    }

    public boolean isMiguVideoEnabled() {
        // On devices without China Mobile support this returns false, whatever value is stored.
        if (isNotChinaMobileSupported()) {
            return false;
        }
        return preferences.getBoolean("key_migu_video", true);
    }

    public boolean isMyPaymentEnabled() {
        return preferences.getBoolean("key_my_payment", true);
    }

    public boolean isMyTicketEnabled() {
        return preferences.getBoolean("key_my_ticket", true);
    }

    public boolean isScenePlaceEnabled() {
        return preferences.getBoolean("key_scene_place", true);
    }

    public boolean isCommonExpressEnabled() {
        return preferences.getBoolean("key_common_express", true);
    }

    public boolean isCommonCalendarEnabled() {
        return preferences.getBoolean("key_common_calendar", true);
    }

    public boolean isCommonBookmarkEnabled() {
        return preferences.getBoolean("key_common_bookmark", true);
    }

    public boolean isNbaCardShowNewsEnabled() {
        return preferences.getBoolean("key_nba_card_show_news", true);
    }

    public boolean isMediaMzLifeEnabled() {
        return preferences.getBoolean("key_media_mz_life", false);
    }

    public boolean isLifeTrafficRouteEnabled() {
        return preferences.getBoolean("key_life_traffic_route", true);
    }

    public boolean isDriverRouteAutoAddressEnabled() {
        return preferences.getBoolean("key_driver_route_get_address_auto", true);
    }

    /**
     * Goes through setEnabled, so a real change is synced and broadcast; the same holds for
     * setAutoBl and the bookmark setters.
     */
    public void setDriverRouteAutoAddress(boolean enabled) {
        setEnabled("key_driver_route_get_address_auto", enabled);
    }

    public boolean isSceneParkingEnabled() {
        return preferences.getBoolean("key_scene_parking", true);
    }

    public boolean isAutoBlEnabled() {
        return preferences.getBoolean("key_auto_bl", true);
    }

    public void setAutoBl(boolean enabled) {
        setEnabled("key_auto_bl", enabled);
    }

    //------------------语音-------------------------

    public boolean isVoiceSupportBallEnabled() {
        return preferences.getBoolean("key_voice_support_ball", true);
    }

    /**
     * Both quick-ask switches default to false, unlike most getters in this class.
     */
    public boolean isVoiceSupportQuickAskEnabled() {
        return preferences.getBoolean("key_voice_support_quick_ask", false);
    }

    public boolean isVoiceSupportQuickAskSetEnabled() {
        return preferences.getBoolean("key_voice_support_quick_ask_set", false);
    }

    public boolean isBehaviorEnabled() {
        return preferences.getBoolean("key_behavior", true);
    }

    public boolean isFootballCardShowNewsEnabled() {
        return preferences.getBoolean("key_football_card_show_news", true);
    }

    /**
     * Static, and reads MzFeatures.shopDemo directly, so it works without init.
     */
    public static boolean isLimitedDevice() {
        return MzFeatures.shopDemo;
    }

    /**
     * This method and isReservedFeatureOff return a constant false without reading preferences.
     */
    public boolean isLegacyFeatureOff() {
        return false;
    }

    public boolean isReservedFeatureOff() {
        return false;
    }

    public boolean isMiniAppCardEnabled(){
        return preferences.getBoolean("key_mini_app_card",true);
    }

    public boolean isHotNewsEnabled(){
        return preferences.getBoolean("key_hot_news",true);
    }

    public boolean isGreetingEnabled(){
        return preferences.getBoolean("key_greeting",true);
    }

    public boolean isHotwordEnabled(){
        return preferences.getBoolean("key_hotword",true);
    }

    public boolean isTemplateCardEnabled(){
        return preferences.getBoolean("key_template_card",true);
    }

    public boolean isAppRecommendEnabled(){
        // Limited devices get false before the stored value is read.
        if(isLimitedDevice()){
            return false;
        }
        return preferences.getBoolean("key_app_recommend",true);
    }

    public boolean isSubscribeVideoEnabled(){
        return preferences.getBoolean("key_subscribe_video",true);
    }

    /**
     * Writes true directly instead of going through setEnabled, so no sync post or change
     * broadcast follows; nothing in this class writes the key back to false.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void enableVoiceSupportQuickAskSet() {
        SharedPreferencesUtil.applyOrCommit(preferences.edit().putBoolean("key_voice_support_quick_ask_set", true));
    }

    public boolean isAssistantPrivacySupported() {
        return preferences.getBoolean("key_assistant_support_privacy", true);
    }

    public void setCommonBookmarkAutoCollection(boolean enabled) {
        setEnabled("key_common_bookmark_auto_collection", enabled);
    }

    public void setCommonBookmarkAutoCollectionNotification(boolean enabled) {
        setEnabled("key_common_bookmark_auto_collection_notification", enabled);
    }

    public boolean isCommonBookmarkAutoCollectionEnabled() {
        return preferences.getBoolean("key_common_bookmark_auto_collection", true);
    }

    public boolean isCommonBookmarkAutoCollectionNotificationEnabled() {
        return preferences.getBoolean("key_common_bookmark_auto_collection_notification", true);
    }

    /**
     * Receivers get the key in assistant_extra.SETTING_KEY and the new boolean in
     * assistant_extra.SETTING_VALUE; delivery stays within this process through
     * LocalBroadcastManager.
     */
    public void broadcastSettingChanged(String settingKey, boolean enable) {
        Intent intent = new Intent("com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED");
        intent.putExtra("assistant_extra.SETTING_KEY", settingKey);
        intent.putExtra("assistant_extra.SETTING_VALUE", enable);
        funSwitchBroadcaster.sendBroadcast(intent);
    }

    /**
     * The getters from here on default to false, matching their entries in defaultDisabledKeys;
     * isFootballCardEnabled also defaults to false although key_football_card is not listed there.
     */
    public boolean isCommonSportEnabled() {
        return preferences.getBoolean("key_common_sport", false);
    }

    public boolean isWeatherEnabled() {
        return preferences.getBoolean("key_weather", false);
    }

    public boolean isCommonNotepaperEnabled() {
        return preferences.getBoolean("key_common_notepaper", false);
    }

    public boolean isSportsEventsCardEnabled() {
        return preferences.getBoolean("key_sports_events_card", false);
    }

    public boolean isCommonDataPlanEnabled() {
        return preferences.getBoolean("key_common_data_plan", false);
    }

    public boolean isMzMediaNbaCardEnabled() {
        return preferences.getBoolean("mz_media_nba_card", false);
    }

    public boolean isClassScheduleEnabled() {
        return preferences.getBoolean("key_class_schedule", false);
    }

    public boolean isNewMzBookEnabled() {
        return preferences.getBoolean("key_new_mz_book", false);
    }

    public boolean isFootballCardEnabled() {
        return preferences.getBoolean("key_football_card", false);
    }

    public boolean isStockCardEnabled() {
        return preferences.getBoolean("key_stock_card", false);
    }

    /**
     * Static; true when MzFeatures reports no China Mobile support.
     */
    public static boolean isNotChinaMobileSupported() {
        return !MzFeatures.isChinaMobileSupported();
    }

    /**
     * Needs both the stored switch and card support from the data service; when the switch is off,
     * the data service is not consulted.
     */
    public boolean isEnabledInService(String key) {
        return isEnabled(key) && ServiceLocator.getDataService().cardOrderSetting.isCardSupported(key);
    }

    /**
     * Distinguishes an explicitly stored value from a default, which the getters cannot do.
     */
    public boolean hasKey(String key){
        return preferences.contains(key);
    }
}
