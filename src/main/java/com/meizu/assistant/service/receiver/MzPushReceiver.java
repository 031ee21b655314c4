package com.meizu.assistant.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.service.service.MzPushService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.c.b.c;
import com.meizu.cloud.pushsdk.c.b.d;
import com.meizu.cloud.pushsdk.c.b.e;
import com.meizu.cloud.pushsdk.c.b.f;
import com.meizu.update.c_2;
import com.meizu.update.component.b;

/**
 * Receiver of push messages
 *
 */

public class MzPushReceiver extends MzPushMessageReceiver {
    @Override
    public void a(Context context, String pushId) {//register success
        Log.d("MzPushReceiver", "Assistant register success pushid:" + pushId);
        if (!TextUtils.isEmpty(pushId)) {
            // c_2.a is called only for a non-empty push id.
            c_2.a(context);
        }
    }

    @Override
    public void b(Context context, String content) {//message
        Log.d("MzPushReceiver", "push msg:" + content);

        // Runs before the empty check. When b.a returns true, the message is not forwarded.
        if (b.a(context, content)) {
            return;
        }

        if(TextUtils.isEmpty(content)) { // 非法数据
            return;
        }

        // The raw content is forwarded unparsed under the "message" extra.
        Intent intent = new Intent("com.meizu.assistant.action.PUSH_MESSAGE");
        intent.putExtra("message", content);
        MzPushService.start(context, intent);
    }

    /**
     * Switch-state changes are ignored.
     */
    @Override
    public void a(Context context, boolean isOn) {


    }

    @Override
    public void a(Context context, com.meizu.cloud.pushsdk.c.b.b pushStatus) {
        // Assumes pushStatus is non-null; a null value throws here.
        Log.d("MzPushReceiver", "onPushStatus:" + pushStatus.e());
    }

    @Override
    public void a(Context context, c registerStatus) {
        Log.i("MzPushReceiver", "onRegisterStatus " + registerStatus);
    }

    @Override
    public void a(Context context, f unRegisterStatus) {
        Log.i("MzPushReceiver", "onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void a(Context context, e subTagsStatus) {
        Log.i("MzPushReceiver", "onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void a(Context context, d subAliasStatus) {
        Log.i("MzPushReceiver", "onSubAliasStatus " + subAliasStatus);
    }

    @Override
    public void a(com.meizu.cloud.pushsdk.notification.e notification) {
        // Only defers to the default handling.
        super.a(notification);
    }


}
