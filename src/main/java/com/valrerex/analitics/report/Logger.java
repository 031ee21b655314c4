/*
 * Static wrappers over android.util.Log under a single tag. log and info both write at info level,
 * debug writes at debug level, and logEvent and logTime append "_event" or "_time" to the tag.
 */
package com.valrerex.analitics.report;

import android.util.Log;

/**
 * The SDK's log, under the "filter_sdk" tag.
 */
public class Logger {

    private static final String TAG = "filter_sdk";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logEvent(String msg) {
        Log.i(TAG + "_event", msg);
    }

    public static void logTime(String msg) {
        Log.i(TAG + "_time", msg);
    }
}
