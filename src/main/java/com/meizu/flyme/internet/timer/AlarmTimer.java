/*
 * Holds one timer's settings (period, wakeup flag, the Runnable to run and the Schedule to run it
 * on). Because the constructor is package-private, callers elsewhere create it through the nested
 * Builder. build() hands the collected values to the constructor, which picks a default schedule
 * when none was given.
 */
package com.meizu.flyme.internet.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.text.TextUtils;

import com.meizu.flyme.internet.async.Schedule;
import com.meizu.flyme.internet.async.Schedulers2;

public class AlarmTimer {
    int key;
    long period;
    boolean wakeup;
    AlarmManager.OnAlarmListener alarmListener;
    Runnable action;
    Schedule schedule;
    PendingIntent pendingIntent;
    String description;

    @Override
    public String toString() {
        // The text is built once and then reused, so field changes made after the first call never
        // show up in later results.
        if(TextUtils.isEmpty(this.description)) {
            this.description = "Timer{" +
                    "key=" + key +
                    ", period=" + period +
                    ", wakeup=" + wakeup +
                    ", action=" + action +
                    ", schedule=" + schedule +
                    '}';
        }
        return description;
    }

    AlarmTimer(long period, boolean wakeup, Schedule schedule, Runnable action) {
        this.period = period;
        this.wakeup = wakeup;
        this.action = action;
        // A null schedule is replaced by Schedulers2.getEventSchedule(), including the Builder's
        // default when setSchedule() was never called.
        this.schedule = schedule == null? Schedulers2.getEventSchedule():schedule;
    }

    public static class Builder {
        private Schedule schedule;
        private Runnable action;
        private long period;
        private boolean wakeup;
        
        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        public Builder setWakeup(boolean wakeup) {
            this.wakeup = wakeup;
            return this;
        }

        public Builder setSchedule(Schedule schedule) {
            this.schedule = schedule;
            return this;
        }

        public Builder setAction(Runnable action) {
            this.action = action;
            return this;
        }

        /**
         * Values never set reach the constructor as period 0, wakeup false and a null action.
         */
        public AlarmTimer build() {
            return new AlarmTimer(period, wakeup, schedule, action);
        }
    }

}
