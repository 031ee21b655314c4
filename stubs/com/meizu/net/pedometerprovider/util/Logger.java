/*
 * Stand-in for the step-counter library's logger. Not that library: writes to the Android log.
 */
package com.meizu.net.pedometerprovider.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
