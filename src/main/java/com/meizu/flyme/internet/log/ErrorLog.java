/*
 * Writes one error-level line, with the throwable's stack trace, to logcat.
 */
package com.meizu.flyme.internet.log;

import android.util.Log;

/**
 * Error lines of the library's components that have no logger of their own.
 */
public class ErrorLog {

    public static void log(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
