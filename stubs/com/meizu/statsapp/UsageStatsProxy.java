/*
 * Stand-in for the device maker's older usage-stats proxy. Not that SDK: it
 * records into the same in-memory list as v3.UsageStatsSdk and sends nothing.
 */
package com.meizu.statsapp;

import android.content.Context;

import java.util.Map;

public class UsageStatsProxy {
    private static final UsageStatsProxy INSTANCE = new UsageStatsProxy();

    public static UsageStatsProxy getInstance(Context context, boolean online) {
        return INSTANCE;
    }

    public static UsageStatsProxy getEventInstance(Context context, boolean online) {
        return INSTANCE;
    }

    public void onEvent(String event, String page, Map<String, String> properties) {
        com.meizu.statsapp.v3.UsageStatsSdk.record("event", event, page, properties, null);
    }

    public void onPageStart(String page) {
        com.meizu.statsapp.v3.UsageStatsSdk.record("pageStart", page, page, null, null);
    }

    public void onPageStop(String page) {
        com.meizu.statsapp.v3.UsageStatsSdk.record("pageStop", page, page, null, null);
    }
}
