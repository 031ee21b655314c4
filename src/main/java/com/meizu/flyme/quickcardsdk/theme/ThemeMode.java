/*
 * The two theme states that ThemeManager reports and that the bus delivers to theme listeners.
 */
package com.meizu.flyme.quickcardsdk.theme;

public enum ThemeMode { DAY_MODE, NIGHT_MODE }
