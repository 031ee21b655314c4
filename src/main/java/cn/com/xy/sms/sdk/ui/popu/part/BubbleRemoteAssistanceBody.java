/*
 * Shows a remote-assistance bubble section with a fixed title and a content line. The content line
 * holds the contact name cached in the message, or the phone number when nothing is cached. The
 * background depends on whether bottom buttons follow, and the section is hidden when there is no
 * phone number. With a number, a background task resolves a display name, stores it in the message
 * and refreshes the parse cache, then updates the content text if the part still shows the same
 * message. The name is the contact name only for contact type 0 with a non-empty name, and
 * otherwise the number. Text colours from the message apply only on a non-refresh call.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.BottomButtonUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.ParseManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程协助
 */
@SuppressLint("ResourceAsColor")
public class BubbleRemoteAssistanceBody extends UIPart {
	private TextView mTitleTextView = null;
	private TextView mContentTextView = null;
	private RelativeLayout mRemoutLayout;

	public BubbleRemoteAssistanceBody(Activity mContext, BusinessSmsMessage mMessage, XyCallBack mContralInterFace, int position, ViewGroup parent, int viewType) {
		super(mContext, mMessage, mContralInterFace, position, parent, viewType);
	}

	@Override
	public void initUi() {
		mTitleTextView = (TextView) mView.findViewById(R.id.duoqu_bubble_generalone_title);
		mContentTextView = (TextView) mView.findViewById(R.id.duoqu_bubble_generalone_content);
		mRemoutLayout = (RelativeLayout) mView.findViewById(R.id.duoqu_general_layout);
		ChannelContentUtil.setTextStyle(mContentTextView);
	}

	@Override
	public void setContent(BusinessSmsMessage mMessage, boolean refresh) throws Exception {
		this.mMessage = mMessage;
		if(mMessage == null){
			return;
		}
		mTitleTextView.setText(mView.getResources().getString(R.string.duqou_seek_assistance));
		mCallNumberStr = (String)mMessage.getValue("view_side_phone_num");
		// A name cached by an earlier lookup is shown at once, before the new lookup finishes.
		String name = (String)(mMessage.getValue(CALL_NUMBER_TEXT));
		if(StringUtils.isNull(name) ){
			name = mCallNumberStr;
		}
		String unknownName = ContentUtil.CALLS_MESSAGE_UKNOWN;
		ContentUtil.setText(mContentTextView, name, "");
		String bgcolor = (String)mMessage.getValue("v_bt_bg_1");
		JSONArray actionsArray = BottomButtonUtil.getActionArrayData(mContext, mMessage, (String)mMessage.getValue("GROUP_KEY"), -1, mMessage.extendParamMap);
		// With buttons the section uses body drawables because the buttons follow below; without
		// them the bottom drawables close the bubble.
		if(actionsArray != null && actionsArray.length() != 0){
			ThemeUtil.setViewBg(mContext, mView, StringUtils.isNull(bgcolor)?String.valueOf(4010):bgcolor ,R.drawable.duoqu_bottom_rectangle_0, -1, ThemeUtil.getColorId(4010));
			mRemoutLayout.setBackgroundResource(R.drawable.duoqu_bubble_body);
		}else{
			ThemeUtil.setViewBg(mContext, mView, StringUtils.isNull(bgcolor)?String.valueOf(4010):bgcolor,R.drawable.duoqu_bottom_rectangle, -1, ThemeUtil.getColorId(4010));
			mRemoutLayout.setBackgroundResource(R.drawable.duoqu_bubble_bottom);
		}
        // Without a number the section is hidden and no lookup starts.
        if (StringUtils.isNull(mCallNumberStr)) {
            ContentUtil.setViewVisibility(mView, View.GONE);
        } else {
            ContentUtil.setViewVisibility(mView, View.VISIBLE);
            // A pending lookup for a previous message is cancelled, so its onPostExecute never
            // runs.
            if(mTask != null) {
                mTask.cancel(false);
            }
            mTask = new ContactsTask(this);
            mTask.execute(mMessage);
        }

		// Colours are set only on a first bind, not on a refresh.
		if (!refresh) {
			ThemeUtil.setTextColor(mContext, mTitleTextView, (String)mMessage.getValue("v_by_text_u_1"), R.color.duoqu_theme_color_5011);
			ThemeUtil.setTextColor(mContext, mContentTextView, (String)mMessage.getValue("v_by_text_d_1"), R.color.duoqu_theme_color_3010);
		}
	}
	
	/**
	 * Only the two text views change visibility; the layout and its background stay as they are.
	 */
	public void setVisibility(int visibility) {
        mTitleTextView.setVisibility(visibility);
		mContentTextView.setVisibility(visibility);
	}
	
	/**
	 * Set by setContent and read in onPostExecute as the fallback text for the content view.
	 */
	private String mCallNumberStr = "";
	private static final String CALL_NUMBER_TEXT = "bodycallmessage_cache_contact_name";
	AsyncTask mTask = null;



	@Override
	public void destroy() {
		try{
			if(mTask != null) {
				mTask.cancel(false);
			}
		} catch(Throwable e) {

		}
		super.destroy();
	}

	/**
	 * Static with a weak reference so the lookup does not keep the part alive after it is
	 * released.
	 */
	public static class ContactsTask extends AsyncTask {


		WeakReference<BubbleRemoteAssistanceBody> wpart = null;
		public ContactsTask(BubbleRemoteAssistanceBody part) {
			wpart = new WeakReference<BubbleRemoteAssistanceBody>(part);
		}

		protected BusinessSmsMessage doInBackground(Object... params) {
			BubbleRemoteAssistanceBody part = wpart.get();
			if(part == null) {
				return null;
			}
			BusinessSmsMessage message = (BusinessSmsMessage) params[0];
			String callNumber = (String) message.getValue("view_side_phone_num");
			String name = "";
			JSONObject contactObj = DuoquUtils.getSdkDoAction().getContactObj(part.mContext, callNumber);
			if (contactObj == null){
				name = callNumber;
			}else {
				// The type defaults to 1 and stays 1 if the stored value cannot be cast to
				// Integer.
				Integer contact_type = 1;
				Object contact_type_obj = JsonUtil.getValueFromJsonObject(contactObj,"contact_type");
				if (contact_type_obj != null){
					try{
						contact_type = (Integer)contact_type_obj;
					}catch (Exception e){
						contact_type = 1;
					}
					// Only type 0 shows a contact name; e.g. type 1 with a stored name still shows
					// the number.
					if(contact_type.intValue() == 0){
						name = ((String)JsonUtil.getValueFromJsonObject(contactObj,"contact_name"));
						if(StringUtils.isNull(name)){//如果是系统联系人没有名字的情况
							name = callNumber;
						}
					}else{
						name = callNumber;
					}
				}else{
					name = callNumber;
				}
			}
			String cacheName = (String)message.getValue(CALL_NUMBER_TEXT);
			// The message and match cache are updated only when the resolved name differs from the
			// cached one.
			if(StringUtils.isNull(cacheName) || !cacheName.equals(name)){
				message.putValue(CALL_NUMBER_TEXT, name);
				ParseManager.updateMatchCacheManager(message);
			}
			return message;
		}

		protected void onPostExecute(Object poResult) {
			BubbleRemoteAssistanceBody part = wpart.get();
			if(part == null) {
				return;
			}
            // Results for a message that was replaced on this part meanwhile are ignored.
            if (part.mMessage == poResult) {
                String name = (String)part.mMessage.getValue(CALL_NUMBER_TEXT);
                if(!StringUtils.isNull(name) && !name.equals(part.mContentTextView.getText().toString())){
                    // The phone number is passed as the fallback text for ContentUtil.setText.
                    ContentUtil.setText(part.mContentTextView, (String)part.mMessage.getValue(CALL_NUMBER_TEXT), part.mCallNumberStr);
                }
            }
			part.mTask = null;
		}


	}
}
