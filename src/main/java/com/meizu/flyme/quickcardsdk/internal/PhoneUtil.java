/*
 * init must run before getPhoneNumber, which returns "" until then. A missing manager or a null
 * number also leaves "". A SecurityException is logged and gives "", while other exceptions
 * propagate to the caller of init.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.flyme.quickcardsdk.QuickCardManager;

/**
 * The device's own phone number, read once at init for the "tel" card parameter.
 */
public class PhoneUtil {
    private static String phoneNumber = "";

    public static void init() {
        try {
            TelephonyManager tm = (TelephonyManager) QuickCardManager.getInstance().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            phoneNumber = number == null ? "" : number;
        } catch (SecurityException e) {
            Logger.error("PhoneUtil", e.toString());
            phoneNumber = "";
        }
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }
}
