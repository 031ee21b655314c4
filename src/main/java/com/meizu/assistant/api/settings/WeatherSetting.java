/*
 * Stores two weather strings as given, with no parsing, in the private file "WeatherSetting": the
 * latest weather card and the multi-day weather. The file opens on first access, or early through
 * preload, and setContext must be called first.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class WeatherSetting {


    private SharedPreferences preferences;
    private Context context;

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
                preferences = context.getSharedPreferences("WeatherSetting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLatestWeather(String weatherCard) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("latest_weather", weatherCard));
    }

    public String getLatestWeather() {
        // Returns null when no weather was saved, so callers must handle a missing value.
        return getPreferences().getString("latest_weather", null);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveWeatherDays(String weatherCard) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("weather_days", weatherCard));
    }

    public String getWeatherDays() {
        // The multi-day data has the same null default.
        return getPreferences().getString("weather_days", null);
    }

}
