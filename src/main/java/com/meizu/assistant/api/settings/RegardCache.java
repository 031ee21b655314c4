/*
 * Caches greeting data in the "RegardSetting" preferences file: the raw regard configuration, the
 * last weather regard, request timestamps and per-day markers recording when weather and sleep
 * regards were shown. The parsed configuration and weather regard are also held in fields. The
 * save methods fill these fields directly; the getters fill them lazily on first read, so repeated
 * reads skip JSON parsing. setContext must precede init() or any accessor, since getPreferences()
 * opens the file from it.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.RegardItem;
import com.meizu.assistant.service.module.WeatherRegardBean;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class RegardCache {

    private Context context;
    private SharedPreferences preferences;
    /**
     * Memoized value of "last_weather_info"; null means it has not been loaded or nothing is
     * stored.
     */
    private WeatherRegardBean weatherRegard;
    /**
     * Memoized parse of "regard_config"; null means it has not been loaded or nothing is stored.
     */
    private RegardItem regardItem;

    public void setContext(Context context) {
        this.context = context;
    }

    void init() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("RegardSetting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void setGreetingConfigRequestTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_request_greeting_config_time", time));
    }

    public long getGreetingConfigRequestTime() {
        // Returns 0 until setGreetingConfigRequestTime has stored a value.
        return getPreferences().getLong("last_request_greeting_config_time", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveRegardConfig(String regardConfig) {
        try {
            // Parsing runs before the write, so text that fastjson rejects is neither stored nor
            // cached.
            regardItem = JSON.parseObject(regardConfig, RegardItem.class);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("regard_config", regardConfig));
        } catch (Exception e) {
            Log.w("RegardSetting", "", e);
        }
    }

    public RegardItem getRegardItem() {
        // Loading happens only while the field is null; after one successful parse, the stored
        // string is not read again by this instance.
        if (regardItem == null) {
            try {
                String regardConfig = getPreferences().getString("regard_config", "");
                if (!TextUtils.isEmpty(regardConfig))
                    regardItem = JSON.parseObject(regardConfig, RegardItem.class);
            } catch (Exception e) {
                Log.w("RegardSetting", "", e);
            }
        }
        return regardItem;
    }

    public String getWeatherRegardShownTime() {
        // Returns "" until a shown marker has been written.
        return getPreferences().getString("weather_regard_shown_time", "");
    }

    @SuppressLint("CommitPrefEdits")
    public void setWeatherRegardShownTime(int type) {
        // Builds today's compact date plus "_" plus the type, e.g. type 2 gives the date string
        // followed by "_2", so a marker written on another day or for another type differs from
        // one built today.
        String shownTime = DateUtil.todayCompactDate() + "_" + type;
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("weather_regard_shown_time", shownTime));
    }

    public String getSleepRegardShownTime() {
        return getPreferences().getString("sleep_regard_shown_time", "");
    }

    @SuppressLint("CommitPrefEdits")
    public void setSleepRegardShownTime(int type) {
        // Same marker format as setWeatherRegardShownTime, kept under its own key.
        String shownTime = DateUtil.todayCompactDate() + "_" + type;
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("sleep_regard_shown_time", shownTime));
    }

    @SuppressLint("CommitPrefEdits")
    public void setWeatherRequestTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_request_weather_time", time));
    }

    public long getWeatherRequestTime() {
        return getPreferences().getLong("last_request_weather_time", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveWeatherRegard(WeatherRegardBean weatherRegard) {
        try {
            // The field is set before serializing, so the in-memory value changes even if the
            // write fails.
            this.weatherRegard = weatherRegard;
            String value = JSON.toJSONString(weatherRegard);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("last_weather_info", value));
        } catch (Exception e) {
            Log.w("RegardSetting", "", e);
        }
    }

    public WeatherRegardBean getWeatherRegard() {
        // Lazy load like getRegardItem; an empty or unparsable stored value leaves the result
        // null.
        if (weatherRegard == null) {
            try {
                String value = getPreferences().getString("last_weather_info", "");
                if (!TextUtils.isEmpty(value))
                    weatherRegard = JSON.parseObject(value, WeatherRegardBean.class);
            } catch (Exception e) {
                Log.w("RegardSetting", "", e);
            }
        }
        return weatherRegard;
    }
}
