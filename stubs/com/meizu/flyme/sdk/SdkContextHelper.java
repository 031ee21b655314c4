/*
 * Stand-in for the device maker's context helper SDK (display-density and theme contexts). Not
 * that SDK: the host here has one density and no system theme, so the context is used as given.
 */
package com.meizu.flyme.sdk;

import android.content.Context;

public class SdkContextHelper {
    public static Context createContext(Context context, boolean keepDpi, boolean theme) {
        return context;
    }

    public static Context createDpiContext(Context context, boolean keepDpi, boolean theme) {
        return context;
    }

    public static Context wrapContext(Context context, boolean keepDpi, boolean theme) {
        return context;
    }
}
