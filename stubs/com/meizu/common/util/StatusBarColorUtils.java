// Stand-in for the device maker's status bar helper (com.meizu.common.util.StatusBarColorUtils):
// canSetStatusBarColor(context) = the status bar can be coloured here, setStatusBarColor(window, color) sets its colour,
// setStatusBarDarkIcon(window, dark, ...) switches to dark icons (the framework's flags).
package com.meizu.common.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarColorUtils {

    public static boolean canSetStatusBarColor(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    public static void setStatusBarDarkIcon(Window window, boolean dark, boolean keepOtherFlags) {
        View decor = window.getDecorView();
        int flags = keepOtherFlags ? decor.getSystemUiVisibility() : 0;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
