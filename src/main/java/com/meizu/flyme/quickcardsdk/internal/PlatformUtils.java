/*
 * Delegates to QuickAppHelper.getQuickAppVersion, the same call QuickAppApi uses for its
 * platformVersion parameter, so both report one number.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;

import com.meizu.flyme.quickappsdk.QuickAppHelper;

/**
 * Version of the installed quick-app platform; 0 when it is missing.
 */
public class PlatformUtils {
    public static int getPlatformVersion(Context context) {
        return QuickAppHelper.getQuickAppVersion(context);
    }
}
