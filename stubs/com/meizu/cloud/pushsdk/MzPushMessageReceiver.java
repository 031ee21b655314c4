/*
 * Stand-in for the device maker's push SDK receiver base. Not that SDK: there is no push service
 * here. It turns the two broadcasts below into the SDK's callbacks (short names as the app calls
 * them), so a push can be handed to the app's receiver on this machine:
 *   ACTION_REGISTER with extra "pushId"  -> a(context, pushId)   (registered)
 *   ACTION_MESSAGE  with extra "message" -> b(context, message)  (a message)
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.c.b.b;
import com.meizu.cloud.pushsdk.c.b.c;
import com.meizu.cloud.pushsdk.c.b.d;
import com.meizu.cloud.pushsdk.c.b.e;
import com.meizu.cloud.pushsdk.c.b.f;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER.equals(intent.getAction())) {
            a(context, intent.getStringExtra("pushId"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            b(context, intent.getStringExtra("message"));
        }
    }

    /** Registered with a push id. */
    public abstract void a(Context context, String pushId);

    /** A pass-through message. */
    public void b(Context context, String message) {
    }

    /** Push switched on or off. */
    public void a(Context context, boolean isOn) {
    }

    public void a(Context context, b pushStatus) {
    }

    public void a(Context context, c registerStatus) {
    }

    public void a(Context context, f unRegisterStatus) {
    }

    public void a(Context context, e subTagsStatus) {
    }

    public void a(Context context, d subAliasStatus) {
    }

    /** Notification look; the stand-in shows no notifications, so nothing to set. */
    public void a(com.meizu.cloud.pushsdk.notification.e notification) {
    }
}
