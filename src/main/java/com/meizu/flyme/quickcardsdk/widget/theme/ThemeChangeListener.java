package com.meizu.flyme.quickcardsdk.widget.theme;

import com.meizu.flyme.quickcardsdk.theme.ThemeMode;

/**
 * Receives day/night theme mode changes.
 */

public interface ThemeChangeListener {

    /**
     * The widgets here react only to DAY_MODE and NIGHT_MODE and ignore any other value.
     */
    void onThemeChanged(ThemeMode mode);
}
