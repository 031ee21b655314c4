/*
 * Looks up the activity manager object and its getLaunchedFromPackage method by reflection, once
 * at class load, and uses them to report which package launched the activity behind a given token.
 * On SDK 26 and later the method is taken from the IActivityManager interface; on earlier levels
 * it comes from the ActivityManagerNative class itself.
 */
package com.meizu.assistant.tools;

import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ActivityManagerReflector {

    private static Object activityManager;
    private static Method launchedFromMethod;
    private static int sentinel = Integer.MIN_VALUE;

    static {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            activityManager = clazz.getMethod("getDefault").invoke(null);
            if (Build.VERSION.SDK_INT >= 26) {
                launchedFromMethod = ReflectUtils.getMethod("android.app.IActivityManager", "getLaunchedFromPackage", new Class[]{IBinder.class});
            } else {
                launchedFromMethod = clazz.getMethod("getLaunchedFromPackage", IBinder.class);
            }
        } catch (Exception e) {
            Log.w("ActivityManagerNative_R", "", e);
        }
    }

    /**
     * 获取启动该 token 对应界面的调用方包名。
     * 这个方法已经加入了Oreo版本的兼容性代码，不需要判断版本。
     */
    public static String getLaunchedFromPackage(IBinder token) {
        // Null when the class-load lookup failed, so callers get null rather than an exception.
        if (launchedFromMethod == null) {
            return null;
        }
        try {
            return (String) launchedFromMethod.invoke(activityManager, token);
        } catch (Exception e) {
            Log.w("ActivityManagerNative_R", "", e);
        }
        return null;
    }
}
