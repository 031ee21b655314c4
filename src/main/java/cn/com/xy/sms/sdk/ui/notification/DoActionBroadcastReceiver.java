package cn.com.xy.sms.sdk.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.xy.sms.sdk.ui.popu.util.XySdkUtil;

/**
 * Receives notification button actions and hands them to the background service.
 *
 */
public class DoActionBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		Log.i("Mms:app", "DoActionBroadcastReceiver::onReceive() >>>> action = " + action);
		
		// Actions without a message item are dropped, so the service never receives a null item.
		MessageItem item = intent.getParcelableExtra("message");
		if (item == null) {
			//ignore the action due to no detailed information available
			return;
		}
		
		if (XySdkUtil.mOnUsageStatusEvent != null) {
			//  report the received action as a usage event.
			XySdkUtil.mOnUsageStatusEvent.onEvent(context, action);
		}
		XySdkUtil.initInstance(context);
		
		DuoquNotificationService.startServiceWithIntent(
				context, action, item);
		// The listener is cleared after every action, so later broadcasts report no usage event
		// until one is set again.
		XySdkUtil.setOnUsageStatusEvent(null);
	}
}
