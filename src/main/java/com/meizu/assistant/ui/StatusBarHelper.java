/*
 * Lets an activity draw under a transparent status bar. On API 23 and above it clears the
 * translucent flag and requests a light status bar with a fullscreen, stable layout. On 21 and 22
 * it sets the same layout flags without the light flag and paints the bar transparent. Below 21
 * only the two helper calls at the end run, and those run on every level.
 */
package com.meizu.assistant.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.assistant.remote.util.NavigationBarUtil;
import com.meizu.assistant.remote.util.StatusBarUtils;

public class StatusBarHelper {
    public static void applyTransparentStatusBar(Activity activity, Window window) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        StatusBarUtils.setDarkStatusBarIcon(activity, true);
        NavigationBarUtil.setDarkNavigationBarIcon(window, true);
    }
}
