/*
 * start() must run first, because it fetches the AlarmManager that startTimer and cancelTimer use.
 * startTimer attaches a new one-shot listener to the timer and schedules it on the
 * elapsed-realtime clock. cancelTimer removes that listener and clears it.
 */
package com.meizu.flyme.internet.timer;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

/**
 * Runs AlarmTimers through the AlarmManager: each fires once, period ms after startTimer, and runs
 * its action on its schedule's thread.
 */
public class AlarmWrapper {
    private final Context context;
    private final String tag;
    private AlarmManager alarmManager;

    public AlarmWrapper(Context context, String tag) {
        // Keeping the application context avoids holding an activity or service that created the
        // wrapper.
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    public void start() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void startTimer(final AlarmTimer timer) {
        timer.alarmListener = new AlarmManager.OnAlarmListener() {
            @Override
            public void onAlarm() {
                timer.action.run();
            }
        };
        // Both types count time spent asleep. Only the WAKEUP type wakes the device when the alarm
        // is due, so a non-wakeup timer may fire late.
        int type = timer.wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
        // The deadline is relative to now: with elapsedRealtime at 1,000,000 and a period of
        // 60,000, the alarm is due at 1,060,000. The tag is the alarm's listener tag, and the
        // action runs on the schedule's handler.
        alarmManager.set(type, SystemClock.elapsedRealtime() + timer.period, tag, timer.alarmListener,
                timer.schedule.getHandler());
    }

    public void cancelTimer(AlarmTimer timer) {
        if (timer.alarmListener != null) {
            alarmManager.cancel(timer.alarmListener);
            // Clearing the field makes a second cancel do nothing.
            timer.alarmListener = null;
        }
    }
}
