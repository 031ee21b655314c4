/*
 * Builds the RemoteViews of one drop-down notification in bindViewData and wires its two buttons
 * to broadcasts. Each button gets its own action but the same request code, the message id, and
 * carries the MessageItem as the "message" extra. mRemoteViews holds the views of the last
 * bindViewData call.
 */
package cn.com.xy.sms.sdk.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import android.widget.RemoteViews;

import cn.com.xy.sms.sdk.R;

import org.json.JSONObject;

/**
 * The drop-down notification of a parsed message: its icon, title and text, and the buttons that
 * mark the message read (duoqu_drop_btn_three) and delete it (duoqu_drop_btn_two) through
 * DoActionBroadcastReceiver. Subclasses label and show the buttons.
 */
public class BaseDropNotificationView {

	static final String ACTION_READ = "com.xy.sms.ui.notification.hasReadButtonClickAction";
	static final String ACTION_DELETE = "com.xy.sms.ui.notification.deleteButtonClickAction";

	/** The notification's views, for the host to put in its notification. */
	public RemoteViews mRemoteViews;

	public void bindViewData(Context context, Bitmap iconBitmap, String title, String content,
			JSONObject notificationBtnJson, MessageItem item, long count) {
		// A new RemoteViews on each call, so nothing from an earlier bind carries over.
		mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.duoqu_drop_notification);
		// Without a bitmap the icon set by the layout itself stays.
		if (iconBitmap != null) {
			mRemoteViews.setImageViewBitmap(R.id.duoqu_drop_icon, iconBitmap);
		}
		mRemoteViews.setTextViewText(R.id.duoqu_drop_title, title);
		mRemoteViews.setTextViewText(R.id.duoqu_drop_content, content);
		mRemoteViews.setOnClickPendingIntent(R.id.duoqu_drop_btn_three, buttonIntent(context, ACTION_READ, item));
		mRemoteViews.setOnClickPendingIntent(R.id.duoqu_drop_btn_two, buttonIntent(context, ACTION_DELETE, item));
	}

	private static PendingIntent buttonIntent(Context context, String action, MessageItem item) {
		Intent intent = new Intent(action);
		intent.setClass(context, DoActionBroadcastReceiver.class);
		intent.putExtra("message", item);
		// item must not be null. The id is cut to int for the request code; the two buttons share
		// it but differ in action, so they stay separate PendingIntents, and FLAG_UPDATE_CURRENT
		// puts the newest item into an existing one.
		return PendingIntent.getBroadcast(context, (int) item.mMsgId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
