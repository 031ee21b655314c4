/*
 * Stand-in for the usage-stats SDK's proxy to the system stats service. Not that SDK: there is no
 * such service here, so it refuses with IllegalStateException, which the caller handles.
 */
package com.meizu.statsapp.v3;

import java.util.Map;

public class StatsProxy {
    private static final StatsProxy INSTANCE = new StatsProxy();

    public static StatsProxy getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event, String page, Map<String, String> properties, String source) {
        throw new IllegalStateException("no stats service");
    }
}
