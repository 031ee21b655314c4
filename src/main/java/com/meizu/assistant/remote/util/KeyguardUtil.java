/*
 * Lock-screen helpers: checking whether the keyguard is locked, asking the system UI package by
 * broadcast to open an app, and clearing a window flag on an activity.
 */
package com.meizu.assistant.remote.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

public class KeyguardUtil {
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    public static void sendOpenAppBroadcast(Context context, PendingIntent pendingIntent, Intent paramIntent) {
        if (context == null) {
            return;
        }

        // The broadcast goes only to the system UI package, carries the pending intent and an
        // extra intent, and is sent from the application context.
        Intent intent = new Intent("com.meizu.voiceassistant.keyguard.openapp");
        intent.setPackage("com.android.systemui");
        intent.putExtra("pending_intent", pendingIntent);
        intent.putExtra("extra_intent_param", paramIntent);
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static void clearFullscreenFlag(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(524288);
            }
        }
    }
}
