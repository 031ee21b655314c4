/*
 * Remembers a name string per package name in a SharedPreferences file supplied through setPrefs,
 * which must run before any save or read.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.meizu.assistant.tools.SharedPreferencesUtil;

/**
 * 应用名称保存
 */

public class AppNameStore {
    private SharedPreferences prefs;

    void setPrefs(SharedPreferences preferences) {
        prefs = preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAppName(String packgeName, String credentialsName) {
        // Each package gets its own key, "app_name_" plus the package name, so getAppName returns
        // null for a package never saved.
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putString("app_name_" + packgeName, credentialsName));
    }

    public String getAppName(String packgeName) {
        return prefs.getString("app_name_" + packgeName, null);
    }
}
