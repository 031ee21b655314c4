/*
 * Stand-in for the device maker's older usage-stats proxy (obfuscated name a_2). Not that SDK: it
 * records into the same in-memory list as v3.f and sends nothing.
 */
package com.meizu.statsapp;

import android.content.Context;

import java.util.Map;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context, boolean online) {
        return INSTANCE;
    }

    public static a_2 b(Context context, boolean online) {
        return INSTANCE;
    }

    public void a(String event, String page, Map<String, String> properties) {
        com.meizu.statsapp.v3.f.record("event", event, page, properties, null);
    }

    public void a(String page) {
        com.meizu.statsapp.v3.f.record("pageStart", page, page, null, null);
    }

    public void b(String page) {
        com.meizu.statsapp.v3.f.record("pageStop", page, page, null, null);
    }
}
