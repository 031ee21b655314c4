/*
 * Checks through the package manager whether the pedometer and app store packages are installed.
 * Settings reads, writes and the support check are passed to the pedometer provider library's
 * PedometerSettingsManager and PedometerSupport.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 关于系统计步器的辅助方法。
 */

public class PedometerHelper {

    private static final String PEDOMETER_PKG_NAME = "com.meizu.net.pedometer";

    private static final String MSTORE_PKG_NAME = "com.meizu.mstore";

    /**
     * Returns -1 when the package lookup throws, for example because the package is absent, so
     * callers can tell that case from any real version code.
     */
    private static int getPedometerVersionCode(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(PEDOMETER_PKG_NAME, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
        }
        if (pi != null) {
            return pi.versionCode;
        } else {
            return -1;
        }

    }

    public static boolean isPedometerInstalled(Context context) {
        // An installed package reports a version code of 0 or more here, while -1 marks a failed
        // lookup.
        return getPedometerVersionCode(context) >= 0;
    }

    public static boolean isMStoreInstalled(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(MSTORE_PKG_NAME, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
        }
        return pi != null;
    }

    public static com.meizu.net.pedometerprovider.settings.model.PedometerSettings getPedometerSettings(Context context) {
        return com.meizu.net.pedometerprovider.settings.PedometerSettingsManager.getInstance(context).getSettings();
    }

    public static void applyPedometerSettings(com.meizu.net.pedometerprovider.settings.SettingsTarget pedSettings, Context context) {
        // Copies the value of the manager's current config into the given target; note that the
        // target is the first argument.
        pedSettings.setValue(com.meizu.net.pedometerprovider.settings.PedometerSettingsManager.getInstance(context).getConfig().getValue());
    }


    public static boolean isPedometerSupported(Context context) {
        return com.meizu.net.pedometerprovider.util.PedometerSupport.isSupported(context);
    }

}
