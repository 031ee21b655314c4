/*
 * Shows the drop-style notification's button row after the base class binds the shared icon,
 * title, content and message, then labels the buttons from the button JSON.
 */
package cn.com.xy.sms.sdk.ui.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.com.xy.sms.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DropNotificationView extends BaseDropNotificationView {
	@Override
	public void bindViewData(Context context, Bitmap iconBitmap, String title, String content,
			JSONObject notificationBtnJson, MessageItem item, long count) {
		super.bindViewData(context, iconBitmap, title, content, notificationBtnJson, item, count);

		try{
			mRemoteViews.setViewVisibility(R.id.duoqu_drop_btn_layout, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.duoqu_drop_btn_three, View.VISIBLE);
			
			if(notificationBtnJson != null){
				mRemoteViews.setTextViewText(R.id.duoqu_drop_btn_three, (String)notificationBtnJson.get("readBtn"));
				int length = notificationBtnJson.length();
				// More than three keys means an extra button: with four keys, button two shows
				// "btn1"; with three or fewer it shows "deleteBtn". A missing key throws
				// JSONException, which skips the remaining label calls.
				if(length > 3){
					mRemoteViews.setViewVisibility(R.id.duoqu_drop_btn_two, View.VISIBLE);
					mRemoteViews.setTextViewText(R.id.duoqu_drop_btn_two, notificationBtnJson.get("btn1").toString());
				}else{
					mRemoteViews.setTextViewText(R.id.duoqu_drop_btn_two, (String)notificationBtnJson.get("deleteBtn"));
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
