/*
 * Singleton that sends one usage-stats event per install prompt outcome: action_click_install_ok
 * when installOk is true, action_click_install_cancel otherwise. Each event is tagged with the
 * calling app's package name under property_source. Exceptions from the stats SDK are caught and
 * printed, so reporting does not propagate errors to the caller.
 */
package com.meizu.flyme.quickappsdk.stats;

import android.content.Context;

import com.meizu.statsapp.v3.UsageStatsSdk;

import java.util.HashMap;
import java.util.Map;

public class InstallStatsReporter {
    private static volatile InstallStatsReporter instance = null;

    public static InstallStatsReporter getInstance() {
        if (instance == null) {
            synchronized (InstallStatsReporter.class) {
                if (instance == null) {
                    instance = new InstallStatsReporter();
                }
            }
        }
        return instance;
    }

    private InstallStatsReporter() {
    }

    public void reportInstallResult(Context context, boolean installOk) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("property_source", context.getPackageName());
        try {
            UsageStatsSdk.getInstance().onEvent(installOk ? "action_click_install_ok" :
                    "action_click_install_cancel", null, extraInfo,
                    "com.meizu.flyme.quickappsdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
