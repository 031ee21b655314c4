/*
 * Keeps the recent app suggestion list, a server show-time value and a list of apps excluded from
 * prediction in a private preferences file, holding both lists in memory after first use.
 * setContext must be called before any other method, because the file is opened lazily from that
 * context. Lists are stored as comma-joined strings and split again on read. Changing the excluded
 * list also sends a local broadcast.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AppSuggestionSetting {
    private static final String SETTING_NAME = "AppSuggestionManager";
    private static final String KEY_LATEST_APPS = "latest_apps";
    private static final String KEY_LAST_SERVER_VALUE = "server_app_show_time";
    private static final String KEY_DO_NOT_PREDICT_APPS = "do_not_predict_apps"; // 不再预测的应用

    private Context context;
    private SharedPreferences prefs;

    private List<String> latestApps;
    private List<String> doNotPredictApps;

    public void setContext(Context appContext) {
        context = appContext;
    }

    /**
     * 首次使用时把旧的默认设置中的应用列表迁移过来
     */
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
        // Double-checked locking: the unsynchronized check serves later calls cheaply, and the
        // second check inside the lock stops two threads both opening the file and repeating the
        // migration.
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            if (prefs != null) {
                return prefs;
            }
            prefs = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
            SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(context);
            // The migration runs once: after it, the new file contains the key even when the
            // copied value is an empty string, so this branch is not taken again.
            if (!prefs.contains(KEY_LATEST_APPS)) {
                SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_LATEST_APPS, legacy.getString(KEY_LATEST_APPS, "")));
                // The legacy key is removed after copying, so the value lives only in the new
                // file.
                SharedPreferencesUtil.applyOrCommit(legacy.edit().remove(KEY_LATEST_APPS));
            }
        }
        return prefs;
    }

    public List<String> getLatestApps() {
        if (latestApps == null) {
            // Loaded once. Later calls return this same list object, so callers share it with
            // saveLatestApps' equality check.
            latestApps = ArrayUtil.splitToList(getPrefs().getString(KEY_LATEST_APPS, ""), ",");
            if (latestApps == null) {
                latestApps = new ArrayList<>();
            }
        }
        return latestApps;
    }

    /**
     * 缓存应用列表
     *
     * @param apps 应用列表
     */
    @SuppressLint("CommitPrefEdits")
    public boolean saveLatestApps(List<String> apps) {
        // Null, empty and unchanged lists are ignored and return false. For example, saving
        // ["a","b"] when the cache already holds ["a","b"] writes nothing. An empty list therefore
        // never clears the stored value.
        if (apps != null && apps.size() > 0 && !apps.equals(latestApps)) {
            latestApps = apps;
            String list = ArrayUtil.joinCollection(apps, null, null, ",");
            SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString(KEY_LATEST_APPS, list));
            return true;
        }
        return false;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveServerAppShowTime(int appShowTime) {
        // The stored text is today's compact date, an underscore, then the count, so a reader can
        // tell whether the value was set today.
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString(KEY_LAST_SERVER_VALUE, DateUtil.todayCompactDate() + "_" + appShowTime));
    }

    public String getServerAppShowTime() {
        return getPrefs().getString(KEY_LAST_SERVER_VALUE, "");
    }

    @SuppressLint("CommitPrefEdits")
    public void setDoNotPredictApps(List<String> apps) {
        // Unlike saveLatestApps, an empty list is accepted here, which clears the exclusions. The
        // broadcast is sent only when the list actually differs.
        if (apps != null && !apps.equals(doNotPredictApps)) {
            doNotPredictApps = apps;
            String list = ArrayUtil.joinCollection(apps, null, null, ",");
            SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString(KEY_DO_NOT_PREDICT_APPS, list));
            notifyDoNotPredictAppsChanged();
        }
    }

    private void notifyDoNotPredictAppsChanged() {
        Intent intent = new Intent();
        intent.setAction("com.meizu.assistant.action.DO_NOT_PREDICT_APPS_CHANGED");
        // Only receivers registered in this process through LocalBroadcastManager get this action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @SuppressLint("CommitPrefEdits")
    public List<String> getDoNotPredictApps() {
        if (doNotPredictApps == null) {
            doNotPredictApps = ArrayUtil.splitToList(getPrefs().getString(KEY_DO_NOT_PREDICT_APPS, ""), ",");
            if (doNotPredictApps == null) {
                doNotPredictApps = new ArrayList<>();
            }
        }
        return doNotPredictApps;
    }

}
