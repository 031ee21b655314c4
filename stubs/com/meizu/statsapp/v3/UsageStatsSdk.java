/*
 * Stand-in for the device maker's usage-stats SDK entry point. Not that SDK:
 * it keeps every page and event it is given in memory, where a test reads them back through
 * events(), and sends nothing anywhere.
 */
package com.meizu.statsapp.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UsageStatsSdk {
    private static UsageStatsSdk instance;
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    /** One recorded call: kind is "event", "pageStart" or "pageStop". */
    public static class Event {
        public final String kind;
        public final String name;
        public final String page;
        public final Map<String, String> properties;
        public final String source;

        Event(String kind, String name, String page, Map<String, String> properties, String source) {
            this.kind = kind;
            this.name = name;
            this.page = page;
            this.properties = properties;
            this.source = source;
        }
    }

    private UsageStatsSdk() {
    }

    /** Init: after this, getInstance() hands out the tracker. */
    public static synchronized void init(Context context, PackageType type, String appKey, InitConfig options) {
        if (instance == null) {
            instance = new UsageStatsSdk();
        }
    }

    /** The tracker, null until init. */
    public static synchronized UsageStatsSdk getInstance() {
        return instance;
    }

    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void record(String kind, String name, String page, Map<String, String> properties, String source) {
        EVENTS.add(new Event(kind, name, page, properties, source));
    }

    /** Page start. */
    public void onPageStart(String page) {
        record("pageStart", page, page, null, null);
    }

    /** Page stop. */
    public void onPageStop(String page) {
        record("pageStop", page, page, null, null);
    }

    /** Event on a page. */
    public void onEvent(String event, String page, Map<String, String> properties) {
        record("event", event, page, properties, null);
    }

    /** Event on a page, sent on behalf of a library (source). */
    public void onEvent(String event, String page, Map<String, String> properties, String source) {
        record("event", event, page, properties, source);
    }
}
