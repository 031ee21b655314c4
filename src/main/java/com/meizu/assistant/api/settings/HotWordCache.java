/*
 * Stores hot-word data in the "HotWordSetting" preferences file: a fastjson-serialized list of
 * HotWordBean, two timestamps and a display index. Every accessor goes through getPreferences(),
 * which opens the file on first use. So setContext must be called before init() or any other
 * method. Reads return defaults instead of throwing: null for a missing or unparsable list, -1 for
 * both timestamps and 0 for the index.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.HotWordBean;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.List;

public class HotWordCache {

    private Context context;
    /**
     * Opened lazily by getPreferences() and reused by every later call.
     */
    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the preferences file ahead of the first read or write.
     */
    void init() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        // Fast path without locking; the null check is repeated inside the synchronized block so
        // two concurrent first callers don't both open the file.
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("HotWordSetting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveHotWords(List<HotWordBean> hotWords) {
        // A null or empty list is ignored, so the previously cached list stays in place instead of
        // being overwritten.
        if (hotWords == null || hotWords.size() == 0) {
            return;
        }
        try {
            String value = JSON.toJSONString(hotWords);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("hotword_cache", value));
        } catch (Exception e) {
            // Serialization or write failures are only logged, and the old stored list is left as
            // it was.
            Log.w("HotWordSetting", "", e);
        }
    }

    public List<HotWordBean> getHotWords() {
        String value = getPreferences().getString("hotword_cache", null);
        if (value != null) {
            try {
                return JSON.parseArray(value, HotWordBean.class);
            } catch (Exception e) {
                // An unparsable stored string is logged and treated the same as a missing one.
                Log.w("HotWordSetting", "", e);
                return null;
            }
        }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastRequestTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_request_time", time));
    }

    public long getLastRequestTime() {
        // Returns -1 until setLastRequestTime has stored a value; getLastRefreshTime uses the same
        // default.
        return getPreferences().getLong("last_request_time", -1);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastRefreshTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_refresh_time", time));
    }

    public long getLastRefreshTime() {
        return getPreferences().getLong("last_refresh_time", -1);
    }

    @SuppressLint("CommitPrefEdits")
    public void setShowIndex(int index) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("show_index", index));
    }

    public int getShowIndex() {
        // Returns 0 when no index has been saved.
        return getPreferences().getInt("show_index", 0);
    }
}
