/*
 * Keeps sync-related values in the private file "SyncSetting": the applied Flyme account id, a
 * display name for each id, and a sync interval derived from remote card configuration. Opening
 * the file also removes the old copies of the account keys from the default preferences, so their
 * earlier values are dropped, not moved. The interval is computed on first request and then cached
 * in memory.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.Map;

public class SyncSetting {

    private Context context;
    private SharedPreferences preferences;

    /**
     * Interval in milliseconds; 0 means not computed yet.
     */
    private long syncIntervalMs;

    void setContext(Context context) {
        this.context = context;
    }

    void preload() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("SyncSetting", Context.MODE_PRIVATE);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Runs only when the file is first opened in this process, and only if the legacy
                // key is still present.
                if (defaultSharedPreferences.contains("applied_flyme_id")) {
                    SharedPreferencesUtil.applyOrCommit(defaultSharedPreferences.edit().remove("applied_flyme_id").remove("flyme_id_name"));
                }
            }
        }
        return preferences;
    }

    public String getAppliedFlymeId() {
        return getPreferences().getString("applied_flyme_id", null);
    }

    @SuppressLint("CommitPrefEdits")
    public void setAppliedFlymeId(String flymeId) {
        SharedPreferencesUtil
            .applyOrCommit(getPreferences().edit().putString("applied_flyme_id", flymeId));
    }

    public String getFlymeIdName(String flymeId) {
        // The key is "flyme_id_name" followed by the id, so each account id has its own entry;
        // returns null when unknown.
        return getPreferences().getString("flyme_id_name" + flymeId, null);
    }

    @SuppressLint("CommitPrefEdits")
    public void setFlymeIdName(String flymeId, String flymeName) {
        SharedPreferencesUtil
            .applyOrCommit(getPreferences().edit().putString("flyme_id_name" + flymeId, flymeName));
    }

    public void updateSyncInterval() {
        // Reads "sync_interval" from the "key_common_bookmark" card config and expects a String
        // number of seconds.
        Map<String, ?> config =
            ServiceLocator.getDataService().cardOrderSetting.getCardItemConfig("key_common_bookmark");
        Object value = config == null ? null : config.get("sync_interval");
        Log.d(TAG, "updateSyncIntervalTime");
        long syncInterval = 0L;
        try {
            if (value instanceof String) {
                // Seconds become milliseconds in int arithmetic, and results at or below zero,
                // overflowed ones included, are ignored. Example: "60" gives 60000 ms, "5" gives
                // 5000 and is raised to the 20000 ms floor, and "abc" throws and is logged, which
                // leaves the 20000 default.
                int interval = Integer.parseInt((String) value) * 1000;
                if (interval > 0) {
                    syncInterval = Math.max(interval, 20000);
                    Log.d(TAG, "updateSyncIntervalTime: " + interval);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        // 如果是有效数字，则使用拉取的配置;否则使用默认配置
        syncIntervalMs = syncInterval > 0L ? syncInterval :
            20000L;
    }

    public long getSyncInterval() {
        // After one update the value is at least 20000, so the config is read only once per
        // process unless updateSyncInterval is called again.
        if (syncIntervalMs != 0L) {
            return syncIntervalMs;
        }
        updateSyncInterval();
        return syncIntervalMs;
    }

    private static final String TAG = "SyncSetting";
}
