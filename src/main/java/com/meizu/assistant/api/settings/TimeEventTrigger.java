/*
 * Turns the wall clock into local broadcasts for elapsed intervals: one hour, twelve hours, a
 * change of day and twenty-six hours. It keeps a last index for each of seven intervals, loaded
 * from TimeEventSetting in the constructor. checkAndTrigger compares the current time with each
 * index, moves every index whose interval has passed, sends the matching broadcasts and saves all
 * seven when anything moved. Nothing here schedules itself, so broadcasts happen only when a
 * caller invokes checkAndTrigger. The constructor needs the data service's timeEventSetting to be
 * ready.
 */
package com.meizu.assistant.api.settings;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;

import java.util.Calendar;

public class TimeEventTrigger {

    private TimeEventSetting timeEventSetting;

    private int lastHalfHourIndex;
    private int lastHourIndex;
    private int lastHour3Index;
    private int lastHour12Index;
    private int lastHour24Index;
    private int lastDayIndex;
    private int lastHour26Index;
    private Application application;

    public TimeEventTrigger(Application application) {
        this.application = application;
        loadIndexes();
    }

    /**
     * A stored hour index of 0 or less counts as no saved state, and then every index is seeded
     * from the current time and saved at once.
     */
    private void loadIndexes() {
        timeEventSetting = ServiceLocator.getDataService().timeEventSetting;
        lastHalfHourIndex = timeEventSetting.getHalfHourChangedIndex();
        lastHourIndex = timeEventSetting.getHourChangedIndex();
        lastHour3Index = timeEventSetting.getHour3ChangedIndex();
        lastHour12Index = timeEventSetting.getHour12ChangedIndex();
        lastHour24Index = timeEventSetting.getHour24ChangedIndex();
        lastDayIndex = timeEventSetting.getDayChangedIndex();
        lastHour26Index = timeEventSetting.getHour26ChangedIndex();
        if (lastHourIndex <= 0) {
            Calendar now = Calendar.getInstance();
            int day = now.get(Calendar.DAY_OF_YEAR);
            int hour = day * 24 + now.get(Calendar.HOUR_OF_DAY);
            int halfHour = hour * 60 + now.get(Calendar.MINUTE);
            lastHalfHourIndex = halfHour;
            lastHourIndex = hour;
            lastHour3Index = hour;
            lastHour12Index = hour;
            lastHour24Index = hour;
            lastDayIndex = day;
            lastHour26Index = hour;
            timeEventSetting.saveChangedIndexes(lastHalfHourIndex, lastHourIndex, lastHour3Index, lastHour12Index, lastHour24Index, lastDayIndex, lastHour26Index);
        }
    }


    public void checkAndTrigger() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_YEAR);
        // Example: day-of-year 10 at 08:15 gives hour = 10*24+8 = 248 and halfHour = 248*60+15 =
        // 14895, so the value in halfHour is counted in minutes.
        int hour = day * 24 + now.get(Calendar.HOUR_OF_DAY);
        int halfHour = hour * 60 + now.get(Calendar.MINUTE);
        boolean isChange;
        boolean isChangedOneHour = false;
        boolean isChangedTwelveHour = false;
        boolean isChangedDay = false;
        boolean isChangedHour26 = false;
        // Indexes are read and moved under the lock, so two concurrent checks cannot both act on
        // the same change. Broadcasts and the save happen after the lock is released.
        synchronized (this) {
            // Each threshold below is in minutes against halfHour. abs means a backward jump also
            // counts as a change, such as DAY_OF_YEAR restarting at 1 in January.
            isChange = Math.abs(lastHalfHourIndex - halfHour) >= 30;
            if (isChange) {
                lastHalfHourIndex = halfHour;
            }
            // Example: a last index of 14895 and a current value of 14960 differ by 65 minutes, so
            // HOUR_ELAPSED is sent and the index becomes 14960.
            isChangedOneHour = Math.abs(lastHourIndex - halfHour) >= 60;
            if (isChangedOneHour) {
                lastHourIndex = halfHour;
                isChange = true;
            }
            // Like the half-hour check, the three-hour and 24-hour checks only move their index
            // and force a save; they send no broadcast.
            if (Math.abs(lastHour3Index - halfHour) >= 60 * 3) {
                isChange = true;
                lastHour3Index = halfHour;
            }
            isChangedTwelveHour = Math.abs(lastHour12Index - halfHour) >= 60 * 12;
            if (isChangedTwelveHour) {
                isChange = true;
                lastHour12Index = halfHour;
            }
            if (Math.abs(lastHour24Index - halfHour) >= 60 * 24) {
                isChange = true;
                lastHour24Index = halfHour;
            }
            // Compares day-of-year numbers, so crossing midnight sets it, not 24 elapsed hours.
            isChangedDay = Math.abs(lastDayIndex - day) >= 1;
            if (isChangedDay) {
                lastDayIndex = day;
                isChange = true;
            }
            // 处理 26 小时的轮询
            if (Math.abs(lastHour26Index - halfHour) >= 60 * 26) {
                lastHour26Index = halfHour;
                isChange = true;
                isChangedHour26 = true;
            }
        }
        if (isChangedOneHour) {
            sendBroadcast("com.meizu.assistant.action.HOUR_ELAPSED");
        }
        if (isChangedTwelveHour) {
            sendBroadcast("com.meizu.assistant.action.HOUR12_ELAPSED");
        }
        if (isChangedDay) {
            sendBroadcast("com.meizu.assistant.action.DAY_CHANGED");
        }
        if (isChangedHour26) {
            sendBroadcast("com.meizu.assistant.action.HOUR26_ELAPSED");
        }
        // Saved only when at least one index moved, including the half-hour, three-hour and
        // 24-hour ones.
        if (isChange) {
            timeEventSetting.saveChangedIndexes(lastHalfHourIndex, lastHourIndex, lastHour3Index, lastHour12Index, lastHour24Index, lastDayIndex, lastHour26Index);
        }
    }

    private void sendBroadcast(String action) {
        Log.d(TAG, "sendBroadcast : " + action);
        Intent intent = new Intent(action);
        // Local broadcast, so only receivers registered in this app's process see it.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private static final String TAG = "TimeEventTrigger";
}
