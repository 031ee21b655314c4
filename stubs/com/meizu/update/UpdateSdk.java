/*
 * Stand-in for the device maker's app-update SDK entry, called when push
 * registration succeeds. Not that SDK: there is no update service here, so it does nothing.
 */
package com.meizu.update;

import android.content.Context;

public class UpdateSdk {
    public static void onPushRegistered(Context context) {
    }
}
