/*
 * Keeps one process-wide usage listener for notification button actions and gives the SDK a
 * context when none is set yet. Both live in static state, so the last listener set is the one
 * told.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;

import cn.com.xy.sms.sdk.constant.Constant;

/**
 * SDK hooks of the notification buttons: an optional usage listener and the SDK context.
 */
public class XySdkUtil {

	/** Told of each notification button action. */
	public interface OnUsageStatusEvent {
		void onEvent(Context context, String action);
	}

	public static OnUsageStatusEvent mOnUsageStatusEvent;

	public static void setOnUsageStatusEvent(OnUsageStatusEvent event) {
		mOnUsageStatusEvent = event;
	}

	/** Gives the SDK its context when the receiver runs before the SDK was set up. */
	public static void initInstance(Context context) {
		// Only the first context sticks; later calls leave a context that is already set as it is.
		if (Constant.getContext() == null) {
			Constant.initContext(context);
		}
	}
}
