package com.meizu.flyme.quickappsdk.directservice;

import android.content.Context;

/**
 * Short name of DeviceInfo: a(context) is getImei, a() is getSerialNumber.
 */
public class a_2 extends DeviceInfo {
    public static String a(Context context) {
        return getImei(context);
    }

    public static String a() {
        return getSerialNumber();
    }
}
