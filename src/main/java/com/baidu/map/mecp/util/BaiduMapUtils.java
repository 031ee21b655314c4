/*
 * Checks whether the app named by BAIDU_MAP_PACKAGE is installed by asking PackageManager for its
 * package info.
 */
package com.baidu.map.mecp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaiduMapUtils {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static boolean isBaiduMapInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
