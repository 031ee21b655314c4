/*
 * Reads the screen size in pixels and reports whether the font scale or the display density is
 * above its system default.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isDisplayScaled(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        boolean fontScaled = configuration.fontScale > 1.0;
        int currentDpi = displayMetrics.densityDpi;
        // The system density property, with 480 passed as the fallback; e.g. a current densityDpi
        // of 560 against 480 counts as scaled, while equal values do not.
        int defaultDpi = com.meizu.flyme.sdk.SdkUtils.getSystemPropertyInt(
                "ro.sf.lcd_density",
                480).intValue();
        boolean displayScaled = currentDpi > defaultDpi;
        return fontScaled || displayScaled;
    }
}
