/*
 * Sends every recall event through one method, which adds the host and target package names, plus
 * the detail when there is one, as event properties.
 */
package com.meizu.common.recall;

import android.content.Context;

import com.meizu.statsapp.v3.UsageStatsSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events of the install (recall) bar: which host showed it, for which app, and what
 * happened.
 */
public class RecallReporter {
    /**
     * The context is ignored; the tracker comes from the SDK's own singleton.
     */
    public RecallReporter(Context context) {
    }

    /**
     * Identical to reportEvent; only the event name tells the two apart.
     */
    public void reportShowEvent(String event, String hostPackageName, String appPackageName) {
        reportEventWithDetail(event, hostPackageName, appPackageName, null);
    }

    public void reportEvent(String event, String hostPackageName, String appPackageName) {
        reportEventWithDetail(event, hostPackageName, appPackageName, null);
    }

    public void reportEventWithDetail(String event, String hostPackageName, String appPackageName, String detail) {
        UsageStatsSdk tracker = UsageStatsSdk.getInstance();
        // When the SDK has no instance, the event is dropped without error.
        if (tracker == null) {
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("host", hostPackageName);
        properties.put("target", appPackageName);
        if (detail != null) {
            properties.put("detail", detail);
        }
        // The second argument is passed as null, and the last is this package's name.
        tracker.onEvent(event, null, properties, "com.meizu.common.recall");
    }
}
