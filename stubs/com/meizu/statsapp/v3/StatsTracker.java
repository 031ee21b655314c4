/*
 * Stand-in for the usage-stats SDK's library tracker. Not that SDK: events go to the in-memory
 * record of UsageStatsSdk; like the real tracker before the app's init, it refuses with IllegalStateException.
 */
package com.meizu.statsapp.v3;

import java.util.Map;

public class StatsTracker {
    private static final StatsTracker INSTANCE = new StatsTracker();

    public static StatsTracker getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event, String page, Map<String, String> properties, String source) {
        UsageStatsSdk tracker = UsageStatsSdk.getInstance();
        if (tracker == null) {
            throw new IllegalStateException("stats not initialized");
        }
        tracker.onEvent(event, page, properties, source);
    }
}
