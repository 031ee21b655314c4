/*
 * Reads and writes settings in two private shared-preference files. "sync_preference" holds sync
 * state: uid, the download and upload file JSON strings used by FileUrlStore, and per-table
 * anchors. "business_preference" holds version name, business flags, and auto-sync and Wi-Fi-only
 * options. Writes use apply, so values are visible in memory at once while the disk write happens
 * in the background. Each getter supplies its own default for keys never written.
 */
package com.meizu.syncsdk.storage;

import android.content.Context;

/**
 * 共享偏好存取
 */
public class PrefsStore {

    /**
     * Clears only "sync_preference"; settings in "business_preference" survive.
     */
    public static void clearSyncPrefs(Context context) {
        context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void setVersionName(Context context, String version) {
        context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).edit().putString("version_name", version).apply();
    }

    public static String getVersionName(Context context) {
        // Yields "0" when no version name was stored.
        return context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).getString("version_name", "0");
    }

    public static boolean getBusinessFlag(Context context,String key) {
        // Returns true for any key never written to "business_preference".
        return context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void setAutoSync(Context context, boolean autoSync) {
        context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).edit().putBoolean("auto_sync", autoSync).apply();
    }

    public static boolean isAutoSync(Context context) {
        return context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).getBoolean("auto_sync", false);
    }

    public static long getAutoSyncTime(Context context) {
        // Falls back to 60 * 1000 = 60000 when no value is stored.
        return context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).getLong("auto_sync_time", 60* 1000);
    }

    public static void setOnlyWifiSync(Context context, boolean wifiSync) {
        context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).edit().putBoolean("only_wifi_sync", wifiSync).apply();
    }

    public static boolean isOnlyWifiSync(Context context) {
        return context.getSharedPreferences("business_preference", Context.MODE_PRIVATE).getBoolean("only_wifi_sync", false);
    }

    public static void setUid(Context context, String uid) {
        context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
    }

    public static String getUid(Context context) {
        // Null when no uid has been stored.
        return context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).getString("uid", null);
    }

    public static void setDownloadFileUrl(Context context, String downloadFileUrl) {
        context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).edit().putString("download_file_url", downloadFileUrl).apply();
    }

    public static String getDownloadFileUrl(Context context) {
        // Defaults to an empty string, which FileUrlStore treats as no stored entries.
        return context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).getString("download_file_url", "");
    }

    public static void setUploadFileUrl(Context context, String uploadFileUrl) {
        context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).edit().putString("upload_file_url", uploadFileUrl).apply();
    }

    public static String getUploadFileUrl(Context context) {
        return context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).getString("upload_file_url", "");
    }

    public static void setLastAnchor(Context context, Long lastAnchor,String tableName) {
        // The key is the table name joined directly to "last_anchor", e.g. table "note" gives
        // "notelast_anchor"; lastAnchor is unboxed by putLong and must not be null.
        context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).edit().putLong(tableName+"last_anchor", lastAnchor).apply();
    }

    public static Long getLastAnchor(Context context,String tableName) {
        // Returns 0 for a table with no anchor yet.
        return context.getSharedPreferences("sync_preference", Context.MODE_PRIVATE).getLong(tableName+"last_anchor", 0);
    }

}
