/*
 * Reads the message's action list for the bottom buttons and accepts the list either as a
 * JSONArray or as its JSON text.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The buttons below a bubble: the message's actions ("NEW_ADACTION", else "ADACTION"; items with
 * btn_name and action_data).
 */
public class BottomButtonUtil {

	/** The actions of the message (a JSON array, or its text); null when it has none. */
	public static JSONArray getActionArrayData(Context context, BusinessSmsMessage message, String groupKey,
			int type, Map<String, Object> extend) {
		if (message == null) {
			return null;
		}
		Object actions = message.getValue("NEW_ADACTION");
		// Only an absent or JSON-null NEW_ADACTION falls back to ADACTION; an empty NEW_ADACTION
		// array is still returned.
		if (actions == null) {
			actions = message.getValue("ADACTION");
		}
		if (actions instanceof JSONArray) {
			return (JSONArray) actions;
		}
		if (actions instanceof String) {
			try {
				return new JSONArray((String) actions);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
}
