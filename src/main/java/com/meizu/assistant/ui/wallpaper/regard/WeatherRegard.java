/*
 * Weather greeting card shown within three hours after a start hour and at most three times a day.
 * requestShow uses the cached city, or first asks for a location and continues in onCityResult;
 * either way it asks RegardManager to load weather, and onWeatherLoaded then builds the card and
 * passes it to the listener. buildRegardData instead builds from cached weather only when that
 * weather was requested within the last 30 minutes. Each shown card gets an exact alarm that
 * removes it three hours after the start hour. The greeting is picked at random from the cached
 * entries for the current weather type.
 */
package com.meizu.assistant.ui.wallpaper.regard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.CityLocationManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.service.module.RegardItem;
import com.meizu.assistant.service.module.WeatherRegardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.cardmanager.RegardManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WeatherRegard extends BaseRegard implements CityLocationManager.CityListener {

    private static final String TAG = "WeatherRegard";

    private String city;
    private PendingIntent removeIntent;
    private final CityLocationManager cityManager = ServiceLocator.getCityLocationManager();

    public WeatherRegard(Context context, RegardManager.RegardListener listener) {
        super(context, listener);
    }

    /**
     * Same daily format as the sleep count: a value dated another day resets to 0, and a value
     * without exactly two parts leaves showTimes as it was.
     */
    private void loadShowTimes() {
        String times = api.getWeatherRegardShownTime();
        if (TextUtils.isEmpty(times)) {
            showTimes = 0;
            return;
        }
        Reporter.report(TAG, "showTimes info:" + times);
        String[] items = times.split("_");
        if (items.length == 2) {
            if (TextUtils.equals(items[0], DateUtil.todayCompactDate())) {
                showTimes = Integer.parseInt(items[1]);
            } else {
                showTimes = 0;
            }
        }
    }

    @Override
    public boolean shouldShow() {
        float curTime = DateUtil.currentHourFloat();
        float startTime = getStartTime();
        loadShowTimes();
        float elapsed = curTime - startTime;
        boolean show = false;
        //在开始后3小时内且未超过可显示的次数
        if (elapsed >= 0 && elapsed < 3 && showTimes + 1 <= getMaxShowTimes()) {
            show = true;
        }
        Reporter.report(TAG, "weather regard show times:" + showTimes + ", canShow:" + show);
        return show;
    }

    //未设置时间段时默认8点开始
    private float getStartTime() {
        // Reads the second time-range entry when set, otherwise starts at 8:00.
        return !isTimeRangeUnset() ? timeRange[1] : 8.0F;
    }

    /**
     * Only starts an asynchronous load; nothing is shown by this call itself.
     */
    public void requestShow() {
        AssistantLog.debug(TAG, "show weather regard");
        loadWeather();
    }

    @Override
    public RegardBean buildRegardData() {
        city = cityManager.getCachedCity(7200000L);
        if (!TextUtils.isEmpty(city)) {
            long now = System.currentTimeMillis();
            WeatherRegardBean bean = api.getWeatherRegard();
            Reporter.report(TAG, "weather data:" + bean);
            // The absolute difference from now must be under 1800000 ms, so cached weather
            // requested more than 30 minutes away from now is not used.
            if (bean != null && Math.abs(api.getWeatherRequestTime() - now) < 1800000L) {
                RegardBean dataItem = createCard(bean);
                if (dataItem != null) {
                    visible = true;
                    scheduleRemoveAlarm();
                    return dataItem;
                }
            }
        }
        // An empty bean means no card; visible and the alarm stay as they were.
        return new RegardBean();
    }

    @Override
    public void increaseShowTimes() {
        // Uses showTimes as last loaded by shouldShow rather than rereading the store.
        showTimes++;
        api.setWeatherRegardShownTime(showTimes);
    }

    @Override
    public void remove() {
        if (callback != null) {
            visible = false;
            callback.onRemoved(getRegardType());
            cancelAlarm();
        }
    }

    private void loadWeather() {
        city = cityManager.getCachedCity(7200000L);
        if (!TextUtils.isEmpty(city)) {
            RegardManager.getInstance(context).loadWeatherRegard(city);
        } else {
            //没有城市时先定位
            cityManager.setListener(this);
            // The listener is set before the request so the result comes back through
            // onCityResult.
            cityManager.requestLocation();
        }
    }

    public void onWeatherLoaded(WeatherRegardBean bean) {
        RegardBean dataItem = createCard(bean);
        // No greeting for this weather type means no card and no callback.
        if (dataItem == null) {
            return;
        }
        if (callback != null) {
            visible = true;
            callback.onDataUpdated(dataItem);
            scheduleRemoveAlarm();
        }
    }

    private void scheduleRemoveAlarm() {
        cancelAlarm();
        removeIntent = buildRemoveIntent();
        long triggerAtMillis = getRemoveTime();
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, removeIntent);
    }

    //开始时间之后3小时移除
    private long getRemoveTime() {
        // Adds 3 to the start hour and keeps its fraction as minutes, on today's date: start 8.5
        // gives 11:30. A start of 21 or later gives an hour past 23, which the lenient Calendar
        // rolls into the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        float startTime = getStartTime();
        int hour = (int) startTime;
        calendar.set(Calendar.HOUR_OF_DAY, hour + 3);
        calendar.set(Calendar.MINUTE, (int) ((startTime - hour) * 60.0F));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerAtMillis = calendar.getTimeInMillis();
        Reporter.report(TAG, "weather regard remove alarm time:" + new Date(triggerAtMillis).toLocaleString());
        return triggerAtMillis;
    }

    private RegardBean createCard(WeatherRegardBean bean) {
        String regard = pickGreeting(bean);
        if (TextUtils.isEmpty(regard)) {
            Log.d(TAG, "weather regard is empty");
            return null;
        }
        RegardBean dataItem = new RegardBean();
        dataItem.regard = regard;
        // Hard-coded to match getRegardType.
        dataItem.type = 2;
        dataItem.tag = "weather";
        return dataItem;
    }

    private String pickGreeting(WeatherRegardBean bean) {
        String res = "";
        // A null weather type is matched as an empty string.
        String weatherType = bean.getWeatherType();
        if (weatherType == null) {
            weatherType = "";
        }
        RegardItem regardItem = api.getRegardItem();
        if (regardItem != null) {
            // Every entry is checked, so when several share the type the last one with contents
            // wins.
            for (RegardItem.Weather weather : regardItem.getWeather()) {
                if (TextUtils.equals(weatherType, weather.getType())) {
                    List<String> contents = weather.getContents();
                    if (contents != null && contents.size() > 0) {
                        res = weather.getContents().get(new Random().nextInt(contents.size()));
                    }
                }
            }
        }
        return res;
    }

    @Override
    public void onCityResult(String[] cities) {
        city = cityManager.pickCity(cities);
        RegardManager.getInstance(context).loadWeatherRegard(city);
    }

    @Override
    protected int getRegardType() {
        return 2;
    }

    @Override
    protected int getMaxShowTimes() {
        return 3;
    }
}
