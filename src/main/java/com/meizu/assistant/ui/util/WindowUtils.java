/*
 * Gives a dialog window a transparent background, so the theme's default window background no
 * longer frames it.
 */
package com.meizu.assistant.ui.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Window set-up for the app's own dialogs.
 */
public class WindowUtils {
    /**
     * Drops the default dialog frame, so the dialog's layout sets its own size and margins.
     */
    public static void setupWindow(Window window) {
        // Does nothing for a null window, such as a dialog not yet created.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
