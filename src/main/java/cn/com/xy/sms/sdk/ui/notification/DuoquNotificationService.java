/*
 * Carries notification button actions off the main thread: startServiceWithIntent packs the action
 * and message into an intent, the IntentService queues it on its worker thread, and onHandleIntent
 * hands both to doBackgroundWork, which marks the message read or deletes it through the SDK
 * action object.
 */
package cn.com.xy.sms.sdk.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import cn.com.xy.sms.sdk.util.DuoquUtils;

/**
 * asynchronous call to perform background processing
 */
public class DuoquNotificationService extends IntentService {

	private static final String TAG = "DuoquNotiService";
	
	@VisibleForTesting
    protected static final String EXTRA_ACTION = "action";

    /**
     * Starts the service with the given action and message.
     */
    public static void startServiceWithIntent(
            Context context, String action, MessageItem item) {

        Intent intent = new Intent(context, DuoquNotificationService.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra("message", item);
        // A null result means no matching service was found; the failure is only logged, so the
        // action is dropped.
        if (context.startService(intent) == null) {
            Log.e(TAG, "DuoquNotificationService.startServiceWithAction: failed to start service !");
        }
        
        Log.i(TAG, "DuoquNotificationService  startServiceWithAction end");
    }

    public DuoquNotificationService() {
        super("DuoquNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "DuoquNotificationService.onHandleIntent: Called with null intent");
            return;
        }
        doBackgroundWork(intent.getStringExtra(EXTRA_ACTION),
        		(MessageItem) intent.getParcelableExtra("message"));
    }

    private void doBackgroundWork(String action, MessageItem item) {
        Context context = getApplicationContext();
        // Only the read and delete action strings do work, and any other action is ignored. The
        // message id is passed as a string, and delete also needs the sender number.
        if ("com.xy.sms.ui.notification.hasReadButtonClickAction".equals(action)) {
            DuoquUtils.getSdkDoAction().markAsReadForDatabase(context, String.valueOf(item.mMsgId));
        } else if ("com.xy.sms.ui.notification.deleteButtonClickAction".equals(action)) {
        	DuoquUtils.getSdkDoAction().deleteMsgForDatabase(context, item.mPhoneNum, String.valueOf(item.mMsgId), null);
        }
    }
}
