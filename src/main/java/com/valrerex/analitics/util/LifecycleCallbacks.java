/*
 * Counts started activities and calls DeviceInfoManager.report each time the count falls back to
 * zero; only the start and stop callbacks do anything.
 */
package com.valrerex.analitics.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valrerex.analitics.report.DeviceInfoManager;

/**
 * Counts the started activities; when the last one stops (the app goes to the background) the
 * cached data is reported.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int started;

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Android starts the next activity before stopping the previous one, so the count stays
        // above zero while switching screens. For example, A starts (1), B starts (2), A stops
        // (1), B stops (0), and only then is a report made. Resetting to 0 keeps a stop with no
        // counted start from driving the count negative.
        if (--started <= 0) {
            started = 0;
            DeviceInfoManager.getInstance(activity).report();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
