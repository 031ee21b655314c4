/*
 * Persists the seven last-seen time indexes that TimeEventTrigger compares against, in the private
 * file "TimeEventSetting". All seven are written together through one editor and read back one by
 * one. Opening the file also deletes four older index keys from the default preferences; their
 * values are not carried over, so upgraded installs start from fresh indexes.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class TimeEventSetting {

    private Context context;
    private SharedPreferences preferences;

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
                preferences = context.getSharedPreferences("TimeEventSetting", Context.MODE_PRIVATE);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Checks only hour_changed_index; if that key is absent, the other three legacy
                // keys are left in place.
                if (defaultSharedPreferences.contains("hour_changed_index")) {
                    SharedPreferencesUtil.applyOrCommit(defaultSharedPreferences.edit().remove("hour_changed_index").remove("hour3_changed_index")
                            .remove("hour12_changed_index").remove("day_changed_index"));
                }
            }
        }
        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveChangedIndexes(int halfHourChangedIndex, int hourChangedIndex, int hour3ChangedIndex
        , int hour12ChangedIndex, int hour24ChangedIndex, int dayChangedIndex, int hour26ChangedIndex) {
        // One editor holds all seven puts, so they are applied as a single edit instead of seven
        // separate writes.
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                .putInt("half_hour_changed_index", halfHourChangedIndex)
            .putInt("hour_changed_index", hourChangedIndex)
            .putInt("hour3_changed_index", hour3ChangedIndex)
            .putInt("hour12_changed_index", hour12ChangedIndex)
            .putInt("hour24_changed_index", hour24ChangedIndex)
            .putInt("day_changed_index", dayChangedIndex)
            .putInt(HOUR26_INDEX_KEY, hour26ChangedIndex));
    }

    /**
     * Each getter returns 0 when its key was never written; TimeEventTrigger treats an hour index
     * of 0 as no saved state.
     */
    public int getHalfHourChangedIndex() {
        return getPreferences().getInt("half_hour_changed_index", 0);
    }

    public int getHourChangedIndex() {
        return getPreferences().getInt("hour_changed_index", 0);
    }

    public int getHour3ChangedIndex() {
        return getPreferences().getInt("hour3_changed_index", 0);
    }

    public int getHour12ChangedIndex() {
        return getPreferences().getInt("hour12_changed_index", 0);
    }

    public int getHour24ChangedIndex() {
        return getPreferences().getInt("hour24_changed_index", 0);
    }

    public int getDayChangedIndex() {
        return getPreferences().getInt("day_changed_index", 0);
    }

    public int getHour26ChangedIndex() {
        return getPreferences().getInt(HOUR26_INDEX_KEY, 0);
    }

    private final static String HOUR26_INDEX_KEY = "hour26_changed_index";
}
