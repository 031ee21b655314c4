/*
 * Thin wrapper over android.util.Log with caller-given tags. Debug and info messages are written
 * only while DebugUtil.debugEnabled is true; errors are always written.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.util.Log;

import java.util.HashMap;

public class Logger {
    private static String TAG = "TEST##QuickSDK";
    private static boolean enabled;
    private static HashMap<String, String> cache = new HashMap<>();

    public static void debug(String tag, String msg) {
        if (DebugUtil.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugUtil.debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
