/*
 * Stores SDK parameters as strings in the private preferences file duoqu_sys_param and reads them
 * back as text, long, int or boolean, with defaults. A ConcurrentHashMap caches some of the
 * values, and every write through setParam or initParams drops the cached copy so the next cached
 * read goes back to the preferences. A null Context falls back to Constant.getContext(), so
 * initParams, which calls Constant.initContext, normally runs first.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.xy.sms.sdk.constant.Constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's stored parameters (host settings, update times, tokens), kept as text in the SDK's
 * preferences, with an in-memory cache for values read often.
 */
public class SysParamEntityManager {

	private static final String PREFS = "duoqu_sys_param";

	private static final Map<String, String> cacheMap = new ConcurrentHashMap<String, String>();

	private static SharedPreferences prefs(Context context) {
		Context ctx = context != null ? context : Constant.getContext();
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the host's set-up: its channel (the app key) and every extend entry under its own key.
	 */
	public static void initParams(Context context, String channel, String simIccid, boolean preLoadEnable,
			boolean smsLocateEnable, Map<String, String> extend) {
		Constant.initContext(context);
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString("CHANNEL", channel);
		if (extend != null) {
			for (Map.Entry<String, String> e : extend.entrySet()) {
				editor.putString(e.getKey(), e.getValue());
			}
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// reads made right after already see the new values.
		editor.apply();
		// The whole cache is cleared, because extend may have replaced any key.
		cacheMap.clear();
	}

	public static void setParam(String key, String value) {
		prefs(null).edit().putString(key, value).apply();
		// The cached copy is dropped after the write, so getIntCacheParam and
		// getShortChannelFromCache read the new value next time.
		cacheMap.remove(key);
	}

	public static String getStringParam(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static long getLongParam(String key, long defaultValue, Context context) {
		try {
			// An unset key gives null, and Long.parseLong(null) throws NumberFormatException, so
			// missing and non-numeric values both give defaultValue; e.g. "12a" gives
			// defaultValue.
			return Long.parseLong(getStringParam(context, key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** 0 when unset or not a number. */
	public static int getIntParam(Context context, String key) {
		try {
			return Integer.parseInt(getStringParam(context, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** As getIntParam, read once and then kept in memory. */
	public static int getIntCacheParam(Context context, String key) {
		// The cache holds the parsed int as text, e.g. an unset key is cached as "0". Later reads
		// then skip the preferences until setParam or initParams clears the entry.
		String value = cacheMap.get(key);
		if (value == null) {
			value = String.valueOf(getIntParam(context, key));
			cacheMap.put(key, value);
		}
		return Integer.parseInt(value);
	}

	public static boolean getBooleanParam(Context context, String key) {
		return getBooleanParam(context, key, false);
	}

	public static boolean getBooleanParam(Context context, String key, boolean defaultValue) {
		String value = getStringParam(context, key);
		// Any text other than "true" (in any case) is false, so e.g. "1" gives false; only an
		// unset key gives defaultValue.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/** The host's channel as given to initParams. */
	public static String getShortChannel() {
		return getStringParam(null, "CHANNEL");
	}

	public static String getShortChannelFromCache() {
		String channel = cacheMap.get("CHANNEL");
		// A null channel is not cached, so the preferences are read again on every call until a
		// channel is stored.
		if (channel == null) {
			channel = getShortChannel();
			if (channel != null) {
				cacheMap.put("CHANNEL", channel);
			}
		}
		return channel;
	}

	/** Keeps a value in memory only (e.g. the current token). */
	public static void putToCacheMap(String key, String value) {
		// Such a value lives only in memory and is lost when setParam clears its key or initParams
		// clears the cache.
		cacheMap.put(key, value);
	}
}
