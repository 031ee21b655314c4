/*
 * Handles push SDK callbacks. A successful registration with a non-empty push id is reported to
 * UpdateSdk. Each incoming message is first offered to UpdatePushHandler; if that handler does not
 * claim it and it is non-empty, it goes to MzPushService as a PUSH_MESSAGE intent with the text
 * under "message". The status callbacks only log, and the switch callback does nothing.
 */
package com.meizu.assistant.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.service.service.MzPushService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.RegisterStatus;
import com.meizu.cloud.pushsdk.SubAliasStatus;
import com.meizu.cloud.pushsdk.SubTagsStatus;
import com.meizu.cloud.pushsdk.UnRegisterStatus;
import com.meizu.update.UpdateSdk;
import com.meizu.update.component.UpdatePushHandler;

/**
 * Receiver of push messages
 *
 */

public class MzPushReceiver extends MzPushMessageReceiver {
    @Override
    public void onRegister(Context context, String pushId) {//register success
        Log.d("MzPushReceiver", "Assistant register success pushid:" + pushId);
        if (!TextUtils.isEmpty(pushId)) {
            // UpdateSdk.onPushRegistered is called only for a non-empty push id.
            UpdateSdk.onPushRegistered(context);
        }
    }

    @Override
    public void onMessage(Context context, String content) {//message
        Log.d("MzPushReceiver", "push msg:" + content);

        // Runs before the empty check. When UpdatePushHandler.handlePushMessage returns true, the message is not forwarded.
        if (UpdatePushHandler.handlePushMessage(context, content)) {
            return;
        }

        if(TextUtils.isEmpty(content)) { // 非法数据
            return;
        }

        // The content string is passed on as it is, with no parsing, in the "message" extra.
        Intent intent = new Intent("com.meizu.assistant.action.PUSH_MESSAGE");
        intent.putExtra("message", content);
        MzPushService.start(context, intent);
    }

    /**
     * Push switch changes are ignored.
     */
    @Override
    public void onSwitchChanged(Context context, boolean isOn) {


    }

    @Override
    public void onPushStatus(Context context, com.meizu.cloud.pushsdk.PushSwitchStatus pushStatus) {
        // Only the push id from the status is logged.
        Log.d("MzPushReceiver", "onPushStatus:" + pushStatus.getPushId());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.i("MzPushReceiver", "onRegisterStatus " + registerStatus);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.i("MzPushReceiver", "onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.i("MzPushReceiver", "onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.i("MzPushReceiver", "onSubAliasStatus " + subAliasStatus);
    }

    @Override
    public void onUpdateNotificationSettings(com.meizu.cloud.pushsdk.notification.NotificationSettings notification) {
        // Keeps the SDK's base behaviour unchanged.
        super.onUpdateNotificationSettings(notification);
    }


}
