/*
 * Converts between org.json objects and maps, merges objects, builds small objects from key/value
 * strings, and reshapes a server public-account record into the SDK's own field names. Most
 * helpers treat null input as nothing to do and swallow JSON errors.
 */
package cn.com.xy.sms.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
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
			// optString turns every value into text, so a nested object becomes its JSON text and
			// a JSON null becomes "null".
			map.put(key, json.optString(key));
		}
	}

	/** The JSON object text as a map of its values as text; null when it is no JSON object. */
	public static Map<String, String> parseJSON2Map(String json) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			putJsonToMap(new JSONObject(json), map);
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The value under key, or null when the object or the key is missing.
	 */
	public static Object getValueFromJsonObject(JSONObject json, String key) {
		// isNull holds both for a missing key and for a JSON null, so both give null.
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return json.opt(key);
	}

	/** The map as a JSON object, values as they are; null for a null map. */
	public static JSONObject changeMapToJason(Map map) {
		// JSONObject's map constructor wraps the values, and a null key in the map makes it throw.
		return map != null ? new JSONObject(map) : null;
	}

	/**
	 * A new object of the key/value pairs (keys at even places); base is not changed.
	 */
	public static JSONObject getJsonObject(JSONObject base, String... keyValues) {
		JSONObject json = new JSONObject();
		try {
			// Pairs are read two at a time; an odd last key has no value and is dropped, so
			// ("a","1","b") gives {"a":"1"}.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				json.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (Exception e) {
		}
		return json;
	}

	/** Copies every entry of from into to (replacing the same keys). */
	public static void JSONCombine(JSONObject to, JSONObject from) {
		if (to == null || from == null) {
			return;
		}
		Iterator<String> keys = from.keys();
		try {
			while (keys.hasNext()) {
				String key = keys.next();
				// A failure stops the copy midway and keeps the entries already copied.
				to.put(key, from.opt(key));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A public account's info (as the server sends it, see PubInfoJsonBuilder) in the form the SDK
	 * hands to its callers: id, name, classifyCode, logo (rectangular), logoc (circular), the
	 * number asked for with its purpose, the menus (pubMenuInfolist) and the scene that asked.
	 */
	public static String pubInfoToJson(JSONObject pubInfo, String num, String sceneId) throws Exception {
		JSONObject json = new JSONObject();
		// optString turns absent fields into empty strings, so every one of these keys is present
		// in the result.
		json.put("id", pubInfo.optString("pubId"));
		json.put("rid", pubInfo.optString("rid"));
		json.put("name", pubInfo.optString("pubName"));
		json.put("classifyCode", pubInfo.optString("classifyCode"));
		json.put("logo", pubInfo.optString("rectLogoName"));
		json.put("logoc", pubInfo.optString("circleLogoName"));
		json.put("backColor", pubInfo.optString("backColor"));
		json.put("num", num);
		JSONArray nums = pubInfo.optJSONArray("pubNumInfolist");
		if (nums != null && nums.length() > 0) {
			// Only the first entry of pubNumInfolist supplies the purpose.
			json.put("purpose", nums.getJSONObject(0).optString("purpose"));
		}
		if (pubInfo.has("pubMenuInfolist")) {
			// has holds for any value, so a menu list that is not an array is put as null, which
			// leaves menuList out.
			json.put("menuList", pubInfo.optJSONArray("pubMenuInfolist"));
		}
		if (!StringUtils.isNull(sceneId)) {
			json.put("sceneId", sceneId);
		}
		return json.toString();
	}

	public static String jsonObjectToString(JSONObject json) {
		return json != null ? json.toString() : null;
	}
}
