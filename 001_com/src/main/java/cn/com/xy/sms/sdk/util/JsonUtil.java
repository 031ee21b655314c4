package cn.com.xy.sms.sdk.util;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers of the SDK.
 */
public class JsonUtil {

	/**
	 * Copies every entry of the object into the map as text. A null object leaves the map as it
	 * is.
	 */
	public static void putJsonToMap(JSONObject json, Map<String, String> map) {
		if (json == null || map == null) {
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
	}

	/**
	 * The value under key, or null when the object or the key is missing.
	 */
	public static Object getValueFromJsonObject(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return json.opt(key);
	}

	/** The map as a JSON object, values as they are; null for a null map. */
	public static JSONObject changeMapToJason(Map map) {
		return map != null ? new JSONObject(map) : null;
	}

	public static String jsonObjectToString(JSONObject json) {
		return json != null ? json.toString() : null;
	}
}
