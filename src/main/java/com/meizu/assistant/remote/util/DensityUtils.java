/*
 * Small density and resource helpers for card views: converting dp to pixels with the system
 * display density, resolving a resource id from a numeric type code and a name, and checking
 * whether a context's density differs from the device's stable density.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Density helpers for the card views: dp to px, resource lookup by type code and the check
 * whether a host runs at another density than the device's own.
 */
public final class DensityUtils {
    /**
     * The transition used when a card click collapses the status bar.
     */
    public static final int enterAnim = android.R.anim.fade_in;
    /**
     * Paired with enterAnim; both are the framework's fade animations.
     */
    public static final int exitAnim = android.R.anim.fade_out;

    private DensityUtils() {
    }

    /**
     * Uses the system resources' density, not a given context's, so a host running at another
     * density still gets the device scale: 16 dp at density 2.75 gives Math.round(44.0) = 44 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Looks a resource up by name; typeCode 5 is a layout, 8 a color and 11 a drawable. Any other
     * code or an unknown name gives 0.
     */
    public static int getIdentifier(Resources resources, int typeCode, String name, String packageName) {
        String type;
        switch (typeCode) {
            case 5:
                type = "layout";
                break;
            case 8:
                type = "color";
                break;
            case 11:
                type = "drawable";
                break;
            default:
                return 0;
        }
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * True when the context's density differs from the device's stable density, so card
     * resources must be loaded through a context of the device density.
     */
    public static boolean shouldKeepDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE;
    }
}
