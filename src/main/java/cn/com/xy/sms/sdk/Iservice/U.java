/*
 * Text test: null or whitespace-only counts as empty, and any other text, "NULL" included, counts
 * as a value.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * Text helpers of the engine.
 */
public class U {

	/** Null, empty or blank; the text "NULL" is a value here. */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty();
	}
}
