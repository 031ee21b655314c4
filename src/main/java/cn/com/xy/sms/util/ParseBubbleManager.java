/*
 * Bubble-side entry points over ParseManager's scene parser. getParseStatu reads a result's
 * "title_num" to tell parsed from not parsed, and the simple-bubble parse forwards to
 * parseMsgToMap without msgId and parseType.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.Map;

/**
 * Parses messages into the data of their bubbles.
 */
public class ParseBubbleManager {

	/** The status of a parse result: 1 when it names its scene ("title_num"), else -1 (not parsed). */
	public static int getParseStatu(Map<String, Object> result) {
		// Only a non-blank String counts; {"title_num":"1001"} gives 1, while a missing key or a
		// non-String value gives -1.
		return result != null && result.get("title_num") instanceof String
				&& !StringUtils.isNull((String) result.get("title_num")) ? 1 : -1;
	}

	/**
	 * Parses a message again for its simple bubble: the scene map of ParseManager.parseMsgToMap,
	 * null when no scene matches.
	 */
	public static Map<String, Object> parseMsgToSimpleBubbleResultKuai(Context context, String msgId, String phoneNum,
			String smsCenterNum, String content, long msgTime, byte parseType, Map<String, String> extend) throws Exception {
		// msgId and parseType are not used; the result comes from ParseManager, so it carries
		// "title_num" and can be given to getParseStatu.
		return ParseManager.parseMsgToMap(context, phoneNum, smsCenterNum, content, msgTime, extend);
	}
}
