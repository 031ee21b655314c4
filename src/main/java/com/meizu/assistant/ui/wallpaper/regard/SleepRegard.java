/*
 * Good-night greeting card shown only in a late-night window and only while the stored daily count
 * is below 3. shouldShow reads the persisted count and the configured start hour. buildRegardData
 * picks a random greeting from the cached regard items and, when one is found, marks the card
 * visible and sets an exact alarm for 5 a.m. remove hides the card through the listener and
 * cancels that alarm, and increaseShowTimes reloads and persists the count after a show.
 */
package com.meizu.assistant.ui.wallpaper.regard;

import android.app.AlarmManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.RegardItem;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.cardmanager.RegardManager;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class SleepRegard extends BaseRegard {

    private static final String TAG = "SleepRegard";

    public SleepRegard(Context context, RegardManager.RegardListener listener) {
        super(context, listener);
    }

    /**
     * Stored as date, underscore, count. A value from another day resets the count to 0, a value
     * that does not split into two parts leaves showTimes unchanged, and a non-numeric count makes
     * parseInt throw.
     */
    private void loadShowTimes() {
        String times = api.getSleepRegardShownTime();
        if (TextUtils.isEmpty(times)) {
            showTimes = 0;
            return;
        }
        Reporter.report("SleepRegard", "showTimes:" + times);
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
        if (isTimeRangeUnset()) {
            return false;
        }

        // Reloaded on every call so a new day starts the count again.
        loadShowTimes();

        boolean show = isInSleepPeriod();

        //不在时间段
        if (!show) {
            //不在展示时间段时清零showTimes
            showTimes = 0;
        } else {
            //在时间段再判断是否超过当前可显示的次数
            show = ++showTimes <= getMaxShowTimes();
        }

        // showTimes was already incremented above, so for a stored count of 2 both checks see 3
        // and pass, while a stored 3 fails at 4.
        if (show) {
            show = canShowMore();
        }
        Log.d(TAG, "sleep regard show times:" + showTimes + ", canShow:" + show);
        return show;
    }

    //是否在展示时间段内
    private boolean isInSleepPeriod() {
        // Start hours from 21 to 24 open a window running past midnight until 5, start hours below
        // 5 run until 5, and any other start gives no window; e.g. start 22.5 shows at 23.0 and
        // 3.0 but not at 6.0.
        if (isTimeRangeUnset()) {
            return false;
        }
        float startTime = timeRange[0];
        float curtime = DateUtil.currentHourFloat();
        boolean inShowPeriod = false;

        if (startTime >= 21 && startTime <= 24) {
            inShowPeriod = (curtime > startTime && curtime <= 24) || (curtime >= 0 && curtime < 5);
        } else if (startTime >= 0 && startTime < 5) {
            inShowPeriod = curtime > startTime && curtime < 5;
        }

        Reporter.report("SleepRegard", "sleep regard shownTimes = " + showTimes + ", inShowPeriod : " + inShowPeriod + ",curTime:" + curtime);
        return inShowPeriod;
    }

    @Override
    public RegardBean buildRegardData() {
        String greeting = pickGreeting();
        RegardBean dataItem = createCard(greeting);

        // An empty greeting still returns the bean, but the card is not marked visible and no
        // alarm is set.
        if (!TextUtils.isEmpty(dataItem.regard)) {
            visible = true;
            scheduleRemoveAlarm();
        }
        return dataItem;
    }

    @Override
    public void increaseShowTimes() {
        // Reloading first drops the in-memory bump made by shouldShow, so each call adds exactly
        // one to the stored count.
        loadShowTimes();
        showTimes++;
        api.setSleepRegardShownTime(showTimes);
    }

    /**
     * Seconds and milliseconds are cleared and the hour set to 5; after noon the day moves
     * forward, so at 23:00 the alarm lands at 05:00 the next morning.
     */
    private long getRemoveTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (curHour > 12) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        return calendar.getTimeInMillis();
    }

    private void scheduleRemoveAlarm() {
        // Any earlier alarm is canceled first, and setExact with RTC_WAKEUP fires at that
        // wall-clock time even if the device sleeps.
        cancelAlarm();
        alarmIntent = buildRemoveIntent();
        long triggerAtMillis = getRemoveTime();
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
    }

    @Override
    public void remove() {
        // Without a callback nothing changes, the visible flag and the alarm included.
        if (callback != null) {
            AssistantLog.debug(TAG, "remove sleep Regard");
            visible = false;
            callback.onRemoved(getRegardType());
            cancelAlarm();
        }
    }

    private String pickGreeting() {
        String res = "";
        // Any failure while reading the cached items is logged and yields an empty greeting.
        try {
            RegardItem regardItem = api.getRegardItem();
            if (regardItem != null) {
                RegardItem.SleepGreeting sleepGreeting = regardItem.getSleepGreeting();
                List<String> contents = sleepGreeting != null ? sleepGreeting.getContents() : null;

                if (contents != null && contents.size() > 0) {
                    Random random = new Random();
                    int randomIndex = random.nextInt(contents.size());
                    res = contents.get(randomIndex);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return res;
    }

    private RegardBean createCard(String regard) {
        RegardBean dataItem = new RegardBean();
        dataItem.regard = regard;
        dataItem.type = getRegardType();
        dataItem.tag = "sleep";
        return dataItem;
    }

    @Override
    protected int getRegardType() {
        // Also used as the request code of the removal alarm.
        return 1;
    }

    @Override
    protected int getMaxShowTimes() {
        //晚安一天显示3次
        return 3;
    }

}
