/*
 * Two static helpers for a rule's regex: preRgx rewrites the regex before it is compiled for one
 * message, and toReplays copies one element of a multi-valued field to another key after a match.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Map;

/**
 * Steps of the template engine (STMatch) around a rule's regex: the regex as it is compiled for
 * one message, and the copying of values between fields after a match.
 */
public class SmsParser {

	/** Marks the place of a city in a rule's regex. */
	private static final String CITYS = "`~citys`";

	/**
	 * The regex of a rule for one message: each "`~citys`" becomes one of the cities the message
	 * names (citys, "|"-joined); with none it matches nothing. Version v of the rules uses the
	 * same form.
	 */
	public static String preRgx(String content, String pattern, String v, String citys) {
		// content and v are not read here. A pattern without the marker comes back as it is.
		if (pattern == null || !pattern.contains(CITYS)) {
			return pattern;
		}
		String alt;
		if (citys == null || citys.isEmpty()) {
			// (?!) is an empty negative lookahead that always fails, so a rule that needs a city
			// never matches a message naming none.
			alt = "(?!)";
		} else {
			StringBuilder sb = new StringBuilder("(?:");
			String[] cs = citys.split("\\|");
			for (int i = 0; i < cs.length; i++) {
				// Quoting keeps each city literal: citys "上海|北京" gives (?:\Q上海\E|\Q北京\E).
				sb.append(i == 0 ? "" : "|").append(Pattern.quote(cs[i]));
			}
			alt = sb.append(")").toString();
		}
		// replace swaps every marker, not just the first.
		return pattern.replace(CITYS, alt);
	}

	/**
	 * A rule's "replays" entry from~to = idx: value number idx (from 0) of the field prefix+from
	 * (values joined by ParseUtilCommon.spilt) becomes the value of prefix+to. Nothing changes
	 * when from has no such value or it is NULL.
	 */
	public static void toReplays(Map<String, Object> resultMap, String prefix, int idx, String from, String to) {
		Object value = resultMap.get(prefix + from);
		// A missing or non-text value leaves the map unchanged.
		if (!(value instanceof String)) {
			return;
		}
		// Example: "A__ARR__NULL__ARR__C" with idx 2 stores C at prefix+to, while idx 1 hits NULL
		// and stores nothing.
		String[] values = ParseUtilCommon.ARR_SPLIT.split((String) value);
		if (idx >= 0 && idx < values.length && !ParseUtilCommon.NULL.equals(values[idx])) {
			resultMap.put(prefix + to, values[idx]);
		}
	}
}
