/*
 * Static checks of the app's runtime permission state. Each check returns a boolean and turns any
 * exception from the permission lookup into false instead of throwing it.
 */
package com.rendazo.sx.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Returns true if both the app's target SDK and the running platform are at least M,
     * so permissions are granted at runtime.
     */
    public static boolean supportsRuntimePermissions(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Requires both fine and coarse location to be granted; if only one is granted, the result is
     * false.
     */
    public static boolean hasLocationPermission(Context context) {
        try {
            return
                ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // Any exception from the lookup is printed and reported as not granted.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断手机状态权限是否已经获得
     */
    public static boolean hasPhoneStatePermission(Context context) {
        try {
            return ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // Failures are printed and reported as not granted, the same way as the location
            // check.
            e.printStackTrace();
        }
        return false;
    }
}
