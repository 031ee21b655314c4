/*
 * Static lookups of status and navigation bar facts. One is decided by the SDK level, and two read
 * framework resources found by name with getIdentifier, where an id of 0 means the resource is
 * absent.
 */
package com.meizu.flyme.media.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * The system bars of the window the news pages are shown in.
 */
public class WindowUtils {

    /**
     * Whether a page can draw under the status bar (transparent system bars, Android 5 on).
     */
    public static boolean isImmersiveSupported(Context context) {
        // Only the SDK level decides; the context is not read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /**
     * Height in pixels of the navigation bar; 0 without an activity.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The height comes from the resource even when hasNavigationBar would say false; a missing
        // resource also yields 0.
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
