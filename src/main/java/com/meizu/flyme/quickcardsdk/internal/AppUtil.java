/*
 * Reads the app's own package name through PackageManager, derives a package name from a chosen
 * stack frame's class name, and builds random lowercase-alphanumeric ids. Both name lookups catch
 * any exception, print or log it, and return whatever name was reached, which is an empty string
 * when the first step fails.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * offsetNum indexes the current thread's stack trace directly, so the right value depends on
     * how deep the call sits. An out-of-range index is caught and "" is returned. A frame class
     * "com.a.b.Foo" gives "com.a.b". A class name with no dot makes substring throw after the
     * assignment, so the full class name comes back.
     */
    public static String getCallerPackageName(int offsetNum) {
        String packageName = "";
        try {
            StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
            int callerClassIndex = offsetNum;
            packageName = stackElements[callerClassIndex].getClassName();
            packageName = packageName.substring(0, packageName.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug("APPUtil", "getParentHostPackageName:" + packageName);
        return packageName;
    }

    /**
     * A random id of the given number of letters and digits, new for each SDK session.
     */
    public static String generateSessionId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn uniformly from the 36 above. A length of 0 or less returns an
        // empty string.
        java.util.Random random = new java.util.Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
