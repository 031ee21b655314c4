/*
 * Keeps one fastjson-serialized MiGuVideoCardBean and an exposure timestamp in the
 * "migu_video_card_setting" preferences file. getPreferences() opens the file from the context on
 * first use, so setContext must run before any other call. A missing or unparsable bean reads back
 * as null. The exposure time defaults to 0.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class MiGuVideoCardCache {

    private Context context;

    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        // Unlocked fast path; the re-check inside the synchronized block keeps concurrent first
        // callers from both assigning the field.
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("migu_video_card_setting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    public MiGuVideoCardBean getMiGuVideoBean() {
        String value = getPreferences().getString("migu_video_bean", null);
        if (value != null) {
            try {
                return JSON.parseObject(value, MiGuVideoCardBean.class);
            } catch (Exception e) {
                // A parse failure is logged and falls through to the null return, the same result
                // as a missing key.
                Log.w("migu_video_card_setting", "", e);
            }
        }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMiGuVideoBean(MiGuVideoCardBean miGuVideoCardBean) {
        // Serialization or write errors are only logged, so the previously stored bean stays
        // unchanged.
        try {
            String value = JSON.toJSONString(miGuVideoCardBean);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("migu_video_bean", value));
        } catch (Exception e) {
            Log.w("migu_video_card_setting", "", e);
        }
    }

    public long getExposedTime() {
        // Returns 0 until setExposedTime has stored a value.
        return getPreferences().getLong("migu_video_card_exposed", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setExposedTime(long exposedTime) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("migu_video_card_exposed", exposedTime));
    }
}
