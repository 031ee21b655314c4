/*
 * Tells whether a travel bubble's TextView shows real data, treating a missing view, empty text or
 * the caller's no-data placeholder as nothing shown.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.widget.TextView;

import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * Helpers of the travel (flight, train) bubbles.
 */
public class TravelDataUtil {

	/** Whether the view shows a value: some text other than the no-data text. */
	public static boolean hasValue(TextView view, String noDataText) {
		if (view == null) {
			return false;
		}
		String text = view.getText().toString();
		return !StringUtils.isNull(text) && !text.equals(noDataText);
	}
}
