/*
 * Base of the bubble parts: the constructor inflates the part's view, and the host then calls
 * initUi and then setContent for each new message. BasePopupView sets mBasePopupView when it adds
 * the part and passes data changes to changeData. The base methods do nothing beyond keeping the
 * message.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.popupview.BasePopupView;

import java.util.Map;

/**
 * One part of a message bubble (head, body or bottom). The part's view is inflated from its
 * layout when the part is made; the host then calls initUi() once and setContent() for each
 * message it shows.
 */
public abstract class UIPart {

	public Activity mContext;
	public BusinessSmsMessage mMessage;
	public View mView;
	/** The bubble the part sits in; told when the part's data changed. Null when there is none. */
	public BasePopupView mBasePopupView;

	/**
	 * @param layoutId the part's layout, inflated for parent (not attached to it)
	 * @param partId the part's ViewPartId
	 */
	public UIPart(Activity context, BusinessSmsMessage message, XyCallBack callback, int layoutId, ViewGroup parent,
			int partId) {
		mContext = context;
		mMessage = message;
		// attachToRoot is false: the parent only supplies layout params, and BasePopupView.addPart
		// adds the view later.
		mView = LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	public void initUi() throws Exception {
	}

	public void setContent(BusinessSmsMessage message, boolean isRebind) throws Exception {
		// The base keeps only the message; an override that calls super keeps mMessage current.
		mMessage = message;
	}

	/**
	 * Does nothing by default; BasePopupView calls it on every part it holds.
	 */
	public void changeData(Map<String, Object> data) {
	}

	public void destroy() {
	}
}
