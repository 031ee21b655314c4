/*
 * Builds card data by running ParseManager's scene parse without a center number and passing the
 * resulting map through DexUtil.handerValueMap.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.dex.DexUtil;

import java.util.Map;

/**
 * Parses a message into the data of its card.
 */
public class ParseCardManager {

	/**
	 * The card map of a message: "title_id" (scene id) and the scene's fields, or null when no
	 * scene matches. timeStamp is the message time in milliseconds, as text.
	 */
	public static Map<String, Object> parseMsgForCard(Context context, String phoneNum, String content, String timeStamp,
			Map<String, String> extend) throws Exception {
		long msgTime = 0;
		try {
			// For example "1600000000000" becomes that long; a null or non-numeric timeStamp
			// leaves msgTime at 0 and the parse still runs.
			msgTime = Long.parseLong(timeStamp);
		} catch (NumberFormatException e) {
			// no usable time
		}
		// A null result, when no scene matches, is handed to handerValueMap as it is.
		Map<String, Object> result = ParseManager.parseMsgToMap(context, phoneNum, null, content, msgTime, extend);
		return DexUtil.handerValueMap(result);
	}
}
