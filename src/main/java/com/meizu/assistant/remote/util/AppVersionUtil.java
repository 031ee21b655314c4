/*
 * Looks up and caches the launcher's version code and combines it with SDK checks to decide
 * launcher support.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AppVersionUtil {
    private static int cachedVersionCode = 0;

    public static int getLauncherVersionCode(Context context) {
        // 0 means not looked up yet; a failed lookup caches -1, so later calls skip the package
        // manager.
        if (cachedVersionCode != 0) return cachedVersionCode;

        PackageInfo pkg = null;
        try {
            pkg = context.getPackageManager().getPackageInfo(
                    "com.meizu.flyme.launcher", 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedVersionCode = pkg == null ? -1 : pkg.versionCode;
        return cachedVersionCode;
    }

    public static boolean isLauncherSupported(Context context) {
        // Requires an SDK below Q and a version code of 7000000 or higher; a missing launcher (-1)
        // fails.
        return !isAndroidQ() && getLauncherVersionCode(context) >= 7000000;
    }

    /**
     * The light status bar flag exists from Android M on.
     */
    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidQ(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
