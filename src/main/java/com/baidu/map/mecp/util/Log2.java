/*
 * Writes debug messages to the platform log under one fixed tag.
 */
package com.baidu.map.mecp.util;

import android.util.Log;

public class Log2 {

    private static final String TAG = "mecp";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
