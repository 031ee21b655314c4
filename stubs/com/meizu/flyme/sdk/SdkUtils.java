/*
 * Stand-in for the device maker's context helper SDK internals: the context
 * wrapper and a system property reader. Not that SDK: contexts are used as given; properties are
 * read from the JVM's system properties, with the default where unset.
 */
package com.meizu.flyme.sdk;

import android.content.Context;

public class SdkUtils {
    public static Context wrapContext(Context context, boolean keepDpi, boolean theme) {
        return context;
    }

    public static Integer getSystemPropertyInt(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }
}
