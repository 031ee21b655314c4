/*
 * Holds the global flag that gates Logger's debug and info output. It is loaded from the stored
 * setting "user_debug_open_setting", which defaults to false.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.util.Log;

public class DebugUtil {
    public static boolean debugEnabled = false;
    private static final String TAG = "e";

    /**
     * Until this runs, debugEnabled stays false and debug logging is off.
     */
    public static void loadDebugFlag() {
        DebugUtil.debugEnabled = ConfigLoader.getInstance().getBoolean(ConfigLoader.getContext(), "user_debug_open_setting", false);
        Log.i(TAG, "DebugUtil_DEBUG_OPEN:" + DebugUtil.debugEnabled);
    }
}
