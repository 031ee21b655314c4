package cn.com.xy.sms.sdk.util;

import java.util.Map;

/**
 * String helpers of the SDK.
 */
public class StringUtils {

	/**
	 * Null, blank and "null" (any case) all count as no value.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
	}

	/** The map's value for key, or defaultValue when the map or the value is missing. */
	public static String getValueByKey(Map<String, String> map, String key, String defaultValue) {
		String value = map != null ? map.get(key) : null;
		return value != null ? value : defaultValue;
	}
}
