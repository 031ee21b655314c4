/*
 * Status bar and keyguard helpers used around card clicks: collapsing the notification panel and
 * dismissing the keyguard, both reached by reflection with failures only logged, requesting an
 * unlock for an activity, and reading the status bar height.
 */
package com.meizu.assistant.remote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * Status bar helpers for card clicks.
 */
public final class KeyguardHelper {

    private KeyguardHelper() {
    }

    @SuppressLint("WrongConstant")
    public static void collapseStatusBar(Context context) {
        try {
            // The status bar service has no public class, so collapsePanels is looked up and
            // invoked by reflection; a missing service skips it and any reflection failure is only
            // logged.
            Object service = context.getSystemService("statusbar");
            if (service != null) {
                service.getClass().getMethod("collapsePanels").invoke(service);
            }
        } catch (Exception e) {
            Log.w("KeyguardHelper", "collapseStatusBar:" + e.getMessage());
        }
    }

    /**
     * While the screen is locked, asks the user to unlock before the activity shows.
     */
    public static void prepare(Activity activity) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            // The null callback means the outcome of the unlock request is not reported back.
            keyguardManager.requestDismissKeyguard(activity, null);
        }
    }

    /**
     * Asks the window manager to dismiss the keyguard so that an activity just started from a
     * notification comes up.
     */
    public static void dismissKeyguard(Context context) {
        try {
            Object windowManager = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getWindowManagerService").invoke(null);
            for (java.lang.reflect.Method method : windowManager.getClass().getMethods()) {
                // The first public method named dismissKeyguard with two parameters is invoked
                // with two nulls, and the loop stops there; if none matches, nothing happens.
                if ("dismissKeyguard".equals(method.getName()) && method.getParameterTypes().length == 2) {
                    method.invoke(windowManager, null, null);
                    return;
                }
            }
        } catch (Exception e) {
            Log.w("KeyguardHelper", "dismissKeyguard:" + e.getMessage());
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // A missing framework dimen gives 0 instead of an exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
