/*
 * Stand-in for the device maker's app-update SDK entry (obfuscated name c_2), called when push
 * registration succeeds. Not that SDK: there is no update service here, so it does nothing.
 */
package com.meizu.update;

import android.content.Context;

public class c_2 {
    public static void a(Context context) {
    }
}
