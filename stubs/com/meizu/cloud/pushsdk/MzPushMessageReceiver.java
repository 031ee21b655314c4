/*
 * Stand-in for the device maker's push SDK receiver base. Not that SDK: there is no push service
 * here. It turns the two broadcasts below into the SDK's callbacks, so a push can be handed to
 * the app's receiver on this machine:
 *   ACTION_REGISTER with extra "pushId"  -> onRegister(context, pushId)   (registered)
 *   ACTION_MESSAGE  with extra "message" -> onMessage(context, message)  (a message)
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra("pushId"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
        }
    }

    /** Registered with a push id. */
    public abstract void onRegister(Context context, String pushId);

    /** A pass-through message. */
    public void onMessage(Context context, String message) {
    }

    /** Push switched on or off. */
    public void onSwitchChanged(Context context, boolean isOn) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushStatus) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    /** Notification look; the stand-in shows no notifications, so nothing to set. */
    public void onUpdateNotificationSettings(com.meizu.cloud.pushsdk.notification.NotificationSettings notification) {
    }
}
