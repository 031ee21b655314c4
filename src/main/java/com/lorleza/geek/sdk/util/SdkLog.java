/*
 * Writes SDK messages to the Android log at debug level under one fixed tag.
 */
package com.lorleza.geek.sdk.util;

import android.util.Log;

/**
 * SDK 的调试输出
 */
public final class SdkLog {
    private static final String TAG = "GeekSdk";

    private SdkLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
