/*
 * Stand-in for the app-update SDK's push hook: handlePushMessage(context, message) says
 * whether a push message belongs to the update SDK. Not that SDK: no update service runs here,
 * so no message is the update SDK's and every one goes on to the app.
 */
package com.meizu.update.component;

import android.content.Context;

public class UpdatePushHandler {
    public static boolean handlePushMessage(Context context, String message) {
        return false;
    }
}
