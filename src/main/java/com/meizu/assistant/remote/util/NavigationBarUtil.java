/*
 * Reads and sets the navigation bar's colour and icon style on a window, and reads the framework's
 * show-bar config and bar height. setNavigationBarStyle combines the colour and icon setters to
 * switch between the full screen news look and the host's saved look.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Navigation bar colour, icon style and size.
 */
public final class NavigationBarUtil {

    private NavigationBarUtil() {
    }

    public static void setNavigationBarColor(Window window, int color) {
        // Skips the setter when the colour is already in place.
        if (window.getNavigationBarColor() != color) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * True when the bar shows dark icons (the light navigation bar flag is set).
     */
    public static boolean isLightNaviBar(Window window) {
        return Build.VERSION.SDK_INT >= 26 && window != null
                && (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
    }

    /**
     * True when the bar itself is dark.
     */
    public static boolean isNavigationBarDark(Window window) {
        int color = window.getNavigationBarColor();
        // Weighted luma of the red, green and blue bytes with weights 299/587/114 over 1000:
        // 0xFF333333 has 51 in each channel, so (299+587+114)*51/1000 = 51, below 128 and
        // therefore dark.
        int luminance = (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
        // A colour with zero alpha, such as TRANSPARENT, never counts as dark whatever its RGB
        // bytes are.
        return ((color >>> 24) != 0) && luminance < 128;
    }

    /**
     * Full screen news gets a white bar with dark icons; otherwise the host's saved style comes
     * back (a dark bar, or its light-icon flag).
     */
    public static void setNavigationBarStyle(Window window, boolean newsFullScreen, boolean darkBar, boolean lightNaviBar) {
        // Example: newsFullScreen false, darkBar true, lightNaviBar false gives a black bar with
        // light icons; newsFullScreen true ignores both saved flags and forces white with dark
        // icons.
        setNavigationBarColor(window, newsFullScreen ? android.graphics.Color.WHITE
                : (darkBar ? android.graphics.Color.BLACK : android.graphics.Color.TRANSPARENT));
        setDarkNavigationBarIcon(window, newsFullScreen || lightNaviBar);
    }

    /**
     * Dark icons go with a light bar (the light navigation bar flag).
     */
    public static void setDarkNavigationBarIcon(Window window, boolean darkIcon) {
        if (Build.VERSION.SDK_INT >= 26) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            int newFlags = darkIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            // The flags are written back only when the light bit actually changes.
            if (newFlags != flags) {
                decor.setSystemUiVisibility(newFlags);
            }
        }
    }

    public static boolean isNavigationBarShown(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // False when the framework defines no such bool.
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
