/*
 * Limits pulls of template card info to one per 30 minutes, using the last pull time kept in the
 * private file "template_card_setting"; callers check shouldPullCardInfo and record each pull with
 * saveLastPullCardInfoTime.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class TemplateCardSetting {
    private Context context;
    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("template_card_setting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public boolean shouldPullCardInfo() {
        long lastCheckUpdateTime = getPreferences().getLong("last_pull_card_info_time", 0);
        // abs makes a clock set backwards count as elapsed time too. With no saved time the delta
        // is the full epoch time, so the first check returns true. Example: last pull at 10:00 and
        // now 10:20 gives 1200000 ms, below 1800000, so the result is false.
        long delta = Math.abs(System.currentTimeMillis() - lastCheckUpdateTime);
        // 30 minutes
        return (delta >= 1800000L);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLastPullCardInfoTime(long time){
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_pull_card_info_time", time));
    }
}
