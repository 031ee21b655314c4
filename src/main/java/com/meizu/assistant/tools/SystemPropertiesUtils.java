/*
 * Reads Android system properties by looking up the hidden android.os.SystemProperties.get(String)
 * once, via reflection, at class load. If that lookup fails, getMethod stays null and
 * getSystemProperty returns null; it also returns null when the invoke throws.
 */
package com.meizu.assistant.tools;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    public static final Method getMethod = lookupGetMethod();

    private static Method lookupGetMethod() {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            Log.w("SystemPropertiesUtils", "getMethod" + e.getMessage());
            return null;
        }
    }

    public static String getSystemProperty(String key) {
        try {
            if (getMethod != null) {
                return (String) getMethod.invoke(null, new Object[]{key});
            }
        } catch (Exception e) {
            Log.e("AnimatorUtil", "get" + e.getMessage());
        }
        return null;
    }
}
