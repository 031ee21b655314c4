/*
 * Singleton holding theme state, starting with night mode off and the mode set to DAY_MODE.
 * ThemeBinder reads both values to decide whether to bind and which mode to push first.
 */
package com.meizu.flyme.quickcardsdk.theme;

import java.lang.ref.WeakReference;

public class ThemeManager {
    private boolean nightMode = false;
    private ThemeMode mode = ThemeMode.DAY_MODE;
    private WeakReference<Object> view;

    public static ThemeManager getInstance() {
        return ThemeManagerHolder.instance;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public ThemeMode getMode() {
        return mode;
    }

    public void setView(WeakReference<Object> view) {
        this.view = view;
    }

    /**
     * The holder class creates the single instance lazily, on the first getInstance call.
     */
    private static class ThemeManagerHolder {
        private static ThemeManager instance = new ThemeManager();
    }
}
