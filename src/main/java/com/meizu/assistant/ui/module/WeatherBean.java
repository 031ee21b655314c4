/*
 * Parses weather JSON into a display bean and maps numeric condition codes to a static week icon
 * and an animation name prefix. fromRecent reads the current conditions and tolerates failures,
 * while fromWeek reads one forecast day and lets JSON errors propagate. Both feed the "img" code
 * through getWeekTimeIcon and store its results in iconRes and iconAnimPrefix. getWeatherDesc then
 * formats the stored fields into one line of text.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

@BeanClass
public class WeatherBean {

    /**
     * Nine time sections, so LAST_SECTION_INDEX is 8 for zero-based indexing.
     */
    public static final int TIME_SECTIONS = 9;
    public static final int LAST_SECTION_INDEX = TIME_SECTIONS - 1;
    public static final String ANIM_PREFIX = "anim_weather_icon_";

    public static final int NO_DATA = -1;

    /**
     * These codes are compared against the parsed "img" value in getWeekTimeIcon; several of them,
     * such as ANIM_FOR_SEVERE_STORM and the range codes 21 to 28, have no case there and fall to
     * the default icon.
     */
    public static final int ANIM_DAY_SUNNY = 0;
    public static final int ANIM_DAY_CLOUDY = 1;
    public static final int ANIM_FOR_OVERCAST = 2;
    public static final int ANIM_DAY_SHOWER = 3;
    public static final int ANIM_FOR_THUNDERSHOWER = 4;
    public static final int ANIM_FOR_THUNDERSHOWER_WITH_HAIL = 5;
    public static final int ANIM_FOR_SLEET = 6;
    public static final int ANIM_FOR_LIGHT_RAIN = 7;
    public static final int ANIM_FOR_MODERATE_RAIN = 8;
    public static final int ANIM_FOR_HEAVY_RAIN = 9;
    public static final int ANIM_FOR_STORM = 10;
    public static final int ANIM_FOR_HEAVY_STORM = 11;
    public static final int ANIM_FOR_SEVERE_STORM = 12;
    public static final int ANIM_DAY_SNOW_FLURRY = 13;
    public static final int ANIM_FOR_LIGHT_SNOW = 14;
    public static final int ANIM_FOR_MODERATE_SNOW = 15;
    public static final int ANIM_FOR_HEAVY_SNOW = 16;
    public static final int ANIM_FOR_SNOWSTORM = 17;
    public static final int ANIM_DAY_FOGGY = 18;
    public static final int ANIM_FOR_ICE_RAIN = 19;
    public static final int ANIM_DAY_DUSTSTORM = 20;
    public static final int ANIM_FOR_LIGHT_TO_MODERATE_RAIN = 21;
    public static final int ANIM_FOR_MODERATE_TO_HEAVY_RAIN = 22;
    public static final int ANIM_FOR_HEARVY_RAIN_TO_SNOWSTORM = 23;
    public static final int ANIM_FOR_STORM_TO_HEAYV_STORM = 24;
    public static final int ANIM_FOR_HEAVY_TO_SERVERE_STORM = 25;
    public static final int ANIM_FOR_LIGHT_TO_MODERATE_SNOW = 26;
    public static final int ANIM_FOR_MODERATE_TO_HEAVY_SNOW = 27;
    public static final int ANIM_FOR_HEARVY_SNOW_TO_SNOWSTORM = 28;
    public static final int ANIM_DAY_SAND = 29;
    public static final int ANIM_NIGHT_SUNNY = 30;
    public static final int ANIM_NIGHT_CLOUDY = 31;
    public static final int ANIM_NIGHT_FOGGY = 32;
    public static final int ANIM_NIGHT_SHOWER = 33;
    public static final int ANIM_NIGHT_SNOW_FLURRY = 34;
    public static final int ANIM_NIGHT_SAND = 35;
    public static final int ANIM_NIGHT_DUSTSTORM = 36;
    public static final int ANIM_DAY_HAZE = 45;
    public static final int ANIM_NIGHT_HAZE = 46;

    public static final int ANIM_FOR_UNKNOW = 99;

    /**
     * Alias of ANIM_FOR_UNKNOW; code 99 has no case in getWeekTimeIcon and maps to the fallback
     * icon.
     */
    public static final int IMG_FOR_UNKNOW = ANIM_FOR_UNKNOW;

    /**
     * Keys of the wrapped form accepted by fromRecent: an outer object holding the update time and
     * the widget payload.
     */
    public static final String KEY_LOCAL_UPDATE_TIME = "local_update_time";
    public static final String KEY_WIDGET = "widget";

    public int tempLow;
    public int tempHigh;
    public String tempNow;
    public String weather;
    public String quality;
    public String aqi;
    public String area;
    /**
     * Set only by fromRecent when the input is wrapped; server_update_time is not set by either
     * factory here.
     */
    public long local_update_time;
    public long server_update_time;

    public String week;
    public String date;
    /**
     * Zero until a factory stores the drawable id from getWeekTimeIcon.
     */
    public int iconRes = 0;
    public String iconAnimPrefix;

    /**
     * Accepts either the wrapper object, from which it takes local_update_time and the nested
     * widget, or the widget object itself. Any exception, from JSON access or number parsing, is
     * printed and swallowed, so the returned bean is never null but keeps only the fields set
     * before the failure: a missing aqi leaves area, tempNow and weather filled and the rest at
     * defaults.
     */
    public static WeatherBean fromRecent(String json) {
        WeatherBean bean = new WeatherBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject widget = jsonObject;
            if (jsonObject.has(KEY_WIDGET)) {
                bean.local_update_time = jsonObject.getLong(KEY_LOCAL_UPDATE_TIME);
                widget = jsonObject.getJSONObject(KEY_WIDGET);
            }
            bean.area = widget.getString("cityName");
            bean.tempNow = widget.getString("temp");
            bean.weather = widget.getString("weather");
            bean.aqi = widget.getString("aqi");
            bean.quality = widget.getString("quality");
            int dayTemp = Integer.valueOf(widget.getString("temp_day_c"));
            int nightTemp = Integer.valueOf(widget.getString("temp_night_c"));
            // Max and min make the result independent of which reading is larger: day "12" and
            // night "25" give tempHigh 25 and tempLow 12.
            bean.tempHigh = Math.max(dayTemp, nightTemp);
            bean.tempLow = Math.min(dayTemp, nightTemp);

            String[] pair = getWeekTimeIcon(widget.getString("img"));
            // The drawable id was packed as a string by getWeekTimeIcon and is parsed back here.
            bean.iconRes = Integer.valueOf(pair[0]);
            bean.iconAnimPrefix = pair[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Throws JSONException for a missing key, and a non-numeric night temperature or img value
     * throws NumberFormatException uncaught; the day temperature is read with getInt while the
     * night one is parsed from a string.
     */
    public static WeatherBean fromWeek(JSONObject jsonObject) throws JSONException {
        WeatherBean bean = new WeatherBean();
        bean.date = jsonObject.getString("date");
        bean.week = jsonObject.getString("week");
        bean.weather = jsonObject.getString("weather");
        bean.aqi = jsonObject.getString("aqi");
        bean.quality = jsonObject.getString("quality");

        int dayTemp = jsonObject.getInt("temp_day_c");
        int nightTemp = Integer.valueOf(jsonObject.getString("temp_night_c"));
        bean.tempHigh = Math.max(dayTemp, nightTemp);
        bean.tempLow = Math.min(dayTemp, nightTemp);

        String[] pair = getWeekTimeIcon(jsonObject.getString("img"));
        bean.iconRes = Integer.valueOf(pair[0]);
        bean.iconAnimPrefix = pair[1];
        return bean;
    }

    /**
     * With weather "Sunny", low 12, high 25, quality "Good" and aqi "40" this yields "Sunny
     * 12°~25°   Good 40"; when quality is empty the aqi is dropped and trailing spaces remain. The
     * builder itself is returned as the CharSequence.
     */
    public CharSequence getWeatherDesc() {
        StringBuilder sb = new StringBuilder();
        sb.append(weather).append("   ").append(tempLow).append("°").append("~").append(tempHigh).append("°  ").append(" ");
        if (!TextUtils.isEmpty(quality)) {
            sb.append(quality).append(" ").append(aqi);
        }
        return sb;
    }

    /**
     * Parses img as an int, so non-numeric input throws NumberFormatException. Day and night
     * variants of fog, sand, dust storm and haze share one icon, while sunny and cloudy have
     * separate night icons. Unlisted codes, for example "12" or "99", get ic_week_na and an empty
     * prefix. The result is a two-element array: the drawable id as a decimal string, then the
     * prefix.
     */
    public static String[] getWeekTimeIcon(String img) {
        // This initial value is always replaced, since every path through the switch assigns
        // resId.
        int resId = R.drawable.ic_week_sun;
        String iconPrefix = "";
        switch (Integer.valueOf(img)) {
            case ANIM_FOR_THUNDERSHOWER:
                resId = R.drawable.ic_week_thunder_rain;
                iconPrefix = ANIM_PREFIX + "thunder_";
                break;
            case ANIM_FOR_THUNDERSHOWER_WITH_HAIL:
                resId = R.drawable.ic_week_hail;
                iconPrefix = ANIM_PREFIX + "hail_";
                break;
            case ANIM_FOR_SLEET:
                resId = R.drawable.ic_week_sleet;
                iconPrefix = ANIM_PREFIX + "rain_and_snow_";
                break;
            // Heavy rain, storm and heavy storm share one icon and one animation prefix.
            case ANIM_FOR_HEAVY_RAIN:
            case ANIM_FOR_STORM:
            case ANIM_FOR_HEAVY_STORM:
                resId = R.drawable.ic_week_heavy_rain;
                iconPrefix = ANIM_PREFIX + "rain_heavy_";
                break;
            case ANIM_FOR_ICE_RAIN:
                resId = R.drawable.ic_week_rain_and_hail;
                iconPrefix = ANIM_PREFIX + "rain_and_hail_";
                break;
            case ANIM_FOR_HEAVY_SNOW:
            case ANIM_FOR_SNOWSTORM:
                resId = R.drawable.ic_week_blizzard;
                iconPrefix = ANIM_PREFIX + "snow_";
                break;
            case ANIM_DAY_SNOW_FLURRY:
            case ANIM_FOR_LIGHT_SNOW:
                resId = R.drawable.ic_week_light_snow;
                iconPrefix = ANIM_PREFIX + "snow_light_";
                break;
            case ANIM_FOR_MODERATE_SNOW:
                resId = R.drawable.ic_week_moderate_snow;
                iconPrefix = ANIM_PREFIX + "snow_heavy_";
                break;
            case ANIM_DAY_DUSTSTORM:
            case ANIM_NIGHT_DUSTSTORM:
                resId = R.drawable.ic_week_dust_storm;
                iconPrefix = ANIM_PREFIX + "sand_storm_";
                break;
            case ANIM_DAY_SAND:
            case ANIM_NIGHT_SAND:
                resId = R.drawable.ic_week_dust;
                iconPrefix = ANIM_PREFIX + "sand_dust_";
                break;
            case ANIM_DAY_FOGGY:
            case ANIM_NIGHT_FOGGY:
                resId = R.drawable.ic_week_fog;
                iconPrefix = ANIM_PREFIX + "fog_";
                break;
            case ANIM_DAY_SUNNY:
                resId = R.drawable.ic_week_sun;
                iconPrefix = ANIM_PREFIX + "sunny_";
                break;
            case ANIM_DAY_CLOUDY:
                resId = R.drawable.ic_week_cloudy;
                iconPrefix = ANIM_PREFIX + "cloud_";
                break;
            case ANIM_FOR_LIGHT_RAIN:
            case ANIM_NIGHT_SHOWER:
            case ANIM_DAY_SHOWER:
                resId = R.drawable.ic_week_light_rain;
                iconPrefix = ANIM_PREFIX + "rain_light_";
                break;
            case ANIM_NIGHT_SNOW_FLURRY:
                resId = R.drawable.ic_week_light_snow;
                iconPrefix = ANIM_PREFIX + "snow_light_";
                break;
            case ANIM_NIGHT_SUNNY:
                resId = R.drawable.ic_week_sun_night;
                iconPrefix = ANIM_PREFIX + "night_";
                break;
            case ANIM_NIGHT_CLOUDY:
                resId = R.drawable.ic_week_cloudy_night;
                iconPrefix = ANIM_PREFIX + "cloud_night_";
                break;
            case ANIM_FOR_OVERCAST:
                resId = R.drawable.ic_week_overcast;
                iconPrefix = ANIM_PREFIX + "overcast_";
                break;
            case ANIM_FOR_MODERATE_RAIN:
                resId = R.drawable.ic_week_moderate_rain;
                iconPrefix = ANIM_PREFIX + "rain_";
                break;
            case ANIM_DAY_HAZE:
            case ANIM_NIGHT_HAZE:
                resId = R.drawable.ic_week_haze;
                iconPrefix = ANIM_PREFIX + "smog_";
                break;
            default:
                resId = R.drawable.ic_week_na;
                break;
        }
        String[] pair = new String[2];
        pair[0] = String.valueOf(resId);
        pair[1] = iconPrefix;
        return pair;
    }

    /**
     * Omits tempNow, week, date and the icon fields, and formats both update times with
     * StringUtil.formatDateTime.
     */
    @Override
    public String toString() {
        return "WeatherRegardBean{" +
                ", tempHigh=" + tempHigh +
                ", tempLow=" + tempLow +
                ", weather=" + weather +
                ", area=" + area +
                ", aqi=" + aqi +
                ", quality=" + quality +
                ", local_update_time=" + StringUtil.formatDateTime(local_update_time) +
                ", server_update_time=" + StringUtil.formatDateTime(server_update_time) +
                '}';
    }

}
