/*
 * Stand-in for the device's step-counter provider library. Not that library: steps are supported
 * when a content provider answers for PedometerSupport.AUTHORITY (a test or a run can register one).
 */
package com.meizu.net.pedometerprovider.util;

import android.content.Context;

public class PedometerSupport {
    public static final String AUTHORITY = "com.meizu.net.pedometerprovider";

    public static boolean isSupported(Context context) {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }
}
