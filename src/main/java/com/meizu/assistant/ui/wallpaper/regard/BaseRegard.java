/*
 * Shared base for timed greeting cards. Subclasses decide when a card shows, build its data and
 * count shows. This class keeps the regard cache, alarm manager, listener, time range, visibility
 * and an in-memory show count, plus helpers that build and cancel the removal alarm.
 */
package com.meizu.assistant.ui.wallpaper.regard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.RegardCache;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.ui.cardmanager.RegardManager;
import com.meizu.assistant.ui.util.PendingIntentUtil;

public abstract class BaseRegard {

    final Context context;
    final RegardCache api;
    final AlarmManager alarmManager;
    RegardManager.RegardListener callback;
    /**
     * Expected to hold at least two entries; SleepRegard reads index 0 and WeatherRegard index 1.
     */
    float[] timeRange;
    PendingIntent alarmIntent;
    boolean visible;
    int showTimes = 0;

    BaseRegard(Context context, RegardManager.RegardListener listener) {
        this.context = context;
        this.callback = listener;
        api = ServiceLocator.getDataService().regardCache;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    }

    public void setTimeRange(float[] time) {
        this.timeRange = time;
    }

    /**
     * A null array and two zero entries both count as unset.
     */
    boolean isTimeRangeUnset() {

        if (timeRange == null || (timeRange[0] == 0 && timeRange[1] == 0)) {
            return true;
        }
        return false;
    }

    boolean canShowMore() {
        // Inclusive: with a maximum of 3, a count of 3 still passes.
        return showTimes <= getMaxShowTimes();
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract boolean shouldShow();

    public abstract RegardBean buildRegardData();

    public abstract void remove();

    protected abstract int getMaxShowTimes();

    protected abstract int getRegardType();

    public abstract void increaseShowTimes();

    void cancelAlarm() {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            // Clearing the field makes a second call a no-op.
            alarmIntent = null;
        }
    }

    PendingIntent buildRemoveIntent() {
        // The regard type doubles as request code, so each type gets its own broadcast
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one instead
        // of making another.
        int requestCode = getRegardType();
        Intent removeIntent = new Intent("com.meizu.assistant.action.ALARM_REMOVE_REGARD_CARD");
        removeIntent.setPackage(context.getPackageName());
        removeIntent.putExtra("extra_regard_type", requestCode);
        return PendingIntentUtil.getBroadcastSafely(context, requestCode, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
