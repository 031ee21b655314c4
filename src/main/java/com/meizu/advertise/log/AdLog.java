/*
 * Static wrappers around Android's Log under one tag: log writes at info level, d at debug level
 * and w at warning level. Info and debug also have variants that take a throwable.
 */
package com.meizu.advertise.log;

import android.util.Log;

/**
 * Log of the ad host side, tag "AdLog-Host".
 */
public class AdLog {
    private static final String TAG = "AdLog-Host";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.i(TAG, msg, t);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
