/*
 * Stores bookmark-collection state in a private SharedPreferences file named
 * GlobalCollectionSetting. That state is the supported app list and per-app open states as
 * fastjson strings, plus pull times, counters and a default-bookmark flag. attach must supply the
 * Context before init or any accessor, because the preferences are opened lazily from it on first
 * use. getSupportedAppList joins the stored app list with the stored open states by package name
 * and returns a fresh list.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.BookmarkAppInfo;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalCollectionSetting {

    private static final Uri bookmarkUri = Uri.parse("content://com.meizu.assistant.service" +
            ".db.assistant/bookmark");

    private Context context;
    private SharedPreferences preferences;

    public void attach(Context context) {
        this.context = context;
    }

    public void init() {
        getPreferences();
    }

    /**
     * Opens the file lazily. The unsynchronized check returns the cached instance, and the
     * synchronized block stops two first callers from both opening it. Throws NullPointerException
     * if attach has not run.
     */
    @SuppressLint({"CommitPrefEdits"})
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("GlobalCollectionSetting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    /**
     * Replaces the whole stored map. A serialization error is printed, and the previous value
     * stays in place.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void saveOpenStates(HashMap<String, Integer> openStates) {
        try {
            String json = JSON.toJSONString(openStates);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                    .putString("assistant_global_collection_apps_open_state", json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed; getOpenState treats null
     * as no states.
     */
    private HashMap getOpenStates() {
        String json = getPreferences().getString("assistant_global_collection_apps_open_state", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getLastPullTime() {
        return getPreferences().getLong("bookmark_app_list_last_pull_time", 0l);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setSupportedAppListPullTime(long pullTime) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                .putLong("bookmark_app_list_last_pull_time", pullTime));
    }

    @SuppressLint({"CommitPrefEdits"})
    public void saveSupportedAppList(List<BookmarkAppInfo> bookmarkAppInfoList) {
        // A null or empty list is ignored, so an empty list never clears the stored one.
        if (bookmarkAppInfoList == null || bookmarkAppInfoList.size() == 0) {
            return;
        }
        try {
            String json = JSON.toJSONString(bookmarkAppInfoList);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                    .putString("supported_bookmark_app_list", json));
        } catch (Exception e) {
            Log.w("GlobalCollectionSetting", "", e);
        }
    }

    /**
     * 获取支持收藏的app列表。
     */
    public List<BookmarkAppInfo> getSupportedAppList() {
        String json = getPreferences().getString("supported_bookmark_app_list", null);
        // Starts from an empty list, so a missing key or a parse failure still returns an empty
        // result.
        List<BookmarkAppInfo> bookmarkAppInfoList = new ArrayList<>();
        if (json != null) {
            try {
                bookmarkAppInfoList = JSON.parseArray(json, BookmarkAppInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap openStates = getOpenStates();
        // An app without a package keeps whatever state its stored JSON gave it; every other app
        // gets its saved open state, or 0 if none is saved.
        for (BookmarkAppInfo info : bookmarkAppInfoList) {
            if (!TextUtils.isEmpty(info.getPkg())) {
                info.setState(getOpenState(openStates, info.getPkg()));
            }
        }
        // Returns a copy, so callers can modify it without affecting the list parsed here.
        return bookmarkAppInfoList == null ? new ArrayList<>() : new ArrayList<>
                (bookmarkAppInfoList);
    }

    /**
     * A missing map or key gives 0; for example, stored {"a":2} gives 2 for package a and 0 for
     * package b.
     */
    private int getOpenState(HashMap openStates, String key) {
        if (openStates != null && openStates.containsKey(key)) {
            return toOpenState(openStates.get(key));
        }
        return 0;
    }

    /**
     * Only Integer values count; any other type maps to 0.
     */
    private int toOpenState(Object openState) {
        if (openState instanceof Integer) {
            return (Integer) openState;
        }
        return 0;
    }

    /**
     * This counter and the remaining getters read 0, 0L or false until their setters have run.
     */
    public int getKnowBookmarkCount() {
        return getPreferences().getInt("key_know_bookmark_count", 0);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setKnowBookmarkCount(int count) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("key_know_bookmark_count", count));
    }

    public long getLastPullTimeInSetting() {
        return getPreferences().getLong("bookmark_app_list_last_pull_in_setting_time", 0l);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setLastPullTimeInSetting(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                .putLong("bookmark_app_list_last_pull_in_setting_time", time));
    }

    public boolean isDefaultBookmarkAdded() {
        return getPreferences().getBoolean("key_default_bookmark_added", false);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setDefaultBookmarkAdded(boolean isAdd) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                .putBoolean("key_default_bookmark_added", isAdd));
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setAutoBookmarkSuccessTimes(int time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                .putInt("key_auto_bookmark_success_times", time));
    }

    public int getAutoBookmarkSuccessTimes() {
        return getPreferences().getInt("key_auto_bookmark_success_times", 0);
    }

}
