/*
 * Sets up a news page's window, returning early when WindowUtils reports no immersive support;
 * that check also keeps setStatusBarColor off systems older than Android 5.
 */
package com.meizu.flyme.media.news.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class ActivityUtils {

    /**
     * Lets a news page draw under a transparent status bar, where the window supports it.
     */
    public static void initWindow(Activity activity) {
        if (!WindowUtils.isImmersiveSupported(activity)) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // setSystemUiVisibility replaces the whole flag set, so any flags set earlier on the decor
        // view are cleared here.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
