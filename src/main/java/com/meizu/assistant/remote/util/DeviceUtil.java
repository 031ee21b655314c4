/*
 * Dark mode helpers for card views: reading the night bit of a context's configuration, darkening
 * or clearing a drawable's tint, and letting a view opt out of the platform's forced dark.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Dark mode helpers for the card views.
 */
public final class DeviceUtil {
    /**
     * configureView mode: the view draws its own dark colours and stays out of forced dark.
     */
    public static final int MODE_SELF_DARK = 1;

    private DeviceUtil() {
    }

    public static boolean isDarkMode(Context context) {
        // Only UI_MODE_NIGHT_YES counts as dark; an undefined night mode reads as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Darkens the drawable for dark mode, or takes the tint off again.
     */
    public static void applyDrawableTint(Context context, Drawable drawable, boolean dark) {
        if (drawable == null) {
            return;
        }
        if (dark) {
            // MULTIPLY with dark gray scales every colour channel down, so the drawable keeps its
            // shape but turns darker; a repeat call replaces the filter rather than stacking it.
            drawable.setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY));
        } else {
            drawable.clearColorFilter();
        }
    }

    public static void configureView(View view, int mode) {
        // setForceDarkAllowed exists from API 29, so below that nothing happens; any mode other
        // than MODE_SELF_DARK leaves forced dark allowed.
        if (Build.VERSION.SDK_INT >= 29) {
            view.setForceDarkAllowed(mode != MODE_SELF_DARK);
        }
    }
}
