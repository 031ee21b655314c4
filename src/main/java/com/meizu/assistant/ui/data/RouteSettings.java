/*
 * Stores route-related user settings in the default SharedPreferences: the last location-fetch
 * time, home and company addresses, the chosen map app and a recognize state. It also reads the
 * drive-mode flag from secure settings. Daily-way changes go through SettingManager's
 * DailyWaySetting, and a local broadcast is sent only when the saved data really changes.
 * Addresses are packed into one string as query parameters of a relative Uri and parsed back the
 * same way.
 */
package com.meizu.assistant.ui.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.settings.DailyWaySetting;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class RouteSettings {

    public static final String KEY_LAST_TIME_INVOKE_PUT_LOCATION_INFOS = "key_last_time_invoke_getLocationInfos";

    //家和公司地址存储key（以 Uri 查询参数保存 homeAddress、homeLogLat、companyAddress、companyLogLat、currentType）
    public static final String KEY_ONEMIND_HOME_INFO = "key_onemind_home_info";

    public static final String KEY_DEFAULT_MAP_APP = "key_default_map_app";

    public static final String KEY_ONE_MIND_RECOGNIZE_STATE = "key_one_mind_recognize_state";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获取上次调用 getLocationInfos 的时间
     *
     * @param context context
     * @return long
     */
    public static long getLastInvokeTime(Context context) {
        SharedPreferences prefs = getPrefs(context);

        // Gives 0 when no time has been stored yet.
        return prefs.getLong(KEY_LAST_TIME_INVOKE_PUT_LOCATION_INFOS, 0);
    }

    /**
     * 设置上次调用 getLocationInfos 的时间
     *
     * @param context context
     * @param time long
     */
    @SuppressLint("CommitPrefEdits")
    public static void setLastInvokeTime(Context context, long time) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putLong(KEY_LAST_TIME_INVOKE_PUT_LOCATION_INFOS, time));
    }

    /**
     * 获取缓存的家和单位地址
     *
     * @param context context
     * @return String[]
     */
    public static String[] getAddressInfo(Context context) {
        SharedPreferences prefs = getPrefs(context);

        String info = prefs.getString(KEY_ONEMIND_HOME_INFO, "");

        if (TextUtils.isEmpty(info)) {
            return new String[0];
        }

        // The stored value is a relative hierarchical Uri, which getQueryParameter can read. A
        // parameter that is missing comes back as null in its slot.
        Uri uri = Uri.parse(info);
        try {
            return new String[] {
                    uri.getQueryParameter("homeAddress"),
                    uri.getQueryParameter("homeLogLat"),
                    uri.getQueryParameter("companyAddress"),
                    uri.getQueryParameter("companyLogLat"),
                    uri.getQueryParameter("currentType")
            };
        } catch (Exception e) {
            Log.w("DriverRouteSetting", "", e);
        }
        return new String[0];
    }

    /**
     * 保存家和单位地址
     *
     * @param context context
     * @param addressInfo String[] 【"家地址","家地址经纬度","单位地址","单位地址经纬度","类型"】
     */
    @SuppressLint("CommitPrefEdits")
    public static void setAddressInfo(Context context, String[] addressInfo) {
        // Arrays with fewer than five entries are ignored, leaving the stored value unchanged.
        // Entries after the fifth are never read.
        if (addressInfo == null || addressInfo.length < 5) {
            return;
        }

        // Example: {"A","1,2","B","3,4","0"} is stored as
        // "addressInfo?homeAddress=A&homeLogLat=1%2C2&companyAddress=B&companyLogLat=3%2C4&currentType=0".
        // Null or empty entries are stored as "".
        String result = Uri.parse("addressInfo").buildUpon()
                .appendQueryParameter("homeAddress", TextUtils.isEmpty(addressInfo[0]) ? "" : addressInfo[0])
                .appendQueryParameter("homeLogLat", TextUtils.isEmpty(addressInfo[1]) ? "" : addressInfo[1])
                .appendQueryParameter("companyAddress", TextUtils.isEmpty(addressInfo[2]) ? "" : addressInfo[2])
                .appendQueryParameter("companyLogLat", TextUtils.isEmpty(addressInfo[3]) ? "" : addressInfo[3])
                .appendQueryParameter("currentType", TextUtils.isEmpty(addressInfo[4]) ? "" : addressInfo[4])
                .build().toString();

        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_ONEMIND_HOME_INFO, result));
    }

    /**
     * 保存选择的地图app
     *
     * @param context context
     * @param mapApp mapApp
     */
    @SuppressLint("CommitPrefEdits")
    public static void setDefaultMapApp(Context context, String mapApp) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_DEFAULT_MAP_APP, mapApp));
    }

    /**
     * 获取选择的地图app
     *
     * @param context context
     * @return mapApp
     */
    public static String getDefaultMapApp(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Gives "" when no map app has been chosen.
        return prefs.getString(KEY_DEFAULT_MAP_APP, "");
    }

    /**
     * 更新设置
     *
     * @param context context
     */
    public static void updateRouteAddress(Context context, DailyWaySetting.DailyWayData d) {
        if (context == null || d == null) {
            return;
        }
        DailyWaySetting setting = SettingManager.getInstance(context).dailyWaySetting;

        // Saving and the broadcast happen only when the new data differs from the stored data by
        // equals. Passing the same data again does nothing.
        if (!d.equals(setting.getSetting())) {
            setting.saveSetting(d);
            sendRouteChangedBroadcast(context, false);
        }
    }

    /**
     * 重置设置
     *
     * @param context context
     */
    public static void resetRouteAddress(Context context) {

        //修改一下设置
        DailyWaySetting.DailyWayData d = new DailyWaySetting.DailyWayData();

        // Overwrites the daily-way setting with a freshly built default, without sending the
        // change broadcast.
        SettingManager.getInstance(context).dailyWaySetting.saveSetting(d);
    }

    public static void sendRouteChangedBroadcast(Context context, boolean init) {
        Intent intent = new Intent("com.meizu.assistant.action.ROUTE_ADDRESS_SETTING_CHANGED");
        intent.setPackage("com.meizu.assistant");
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isDriveMode(Context context) {
        // Drive mode counts as on only when the secure setting equals 1. If the setting is
        // missing, it reads as 0, which means off.
        int value = Settings.Secure.getInt(context.getContentResolver(), "mz_drive_mode", 0);
        return value == 1;
    }

    /**
     * 保存识别后的状态
     *
     * @param context context
     * @param state state
     */
    @SuppressLint("CommitPrefEdits")
    public static void setRecognizeState(Context context, int state) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(KEY_ONE_MIND_RECOGNIZE_STATE, state));
    }
}
