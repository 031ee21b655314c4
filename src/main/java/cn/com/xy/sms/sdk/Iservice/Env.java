/*
 * Reads boolean switches from a caller's params map, falling back to a default, and reports
 * STUnitParser's debug flag.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Map;

/**
 * The engine's switches: those a caller passes in its params, and the debug switch.
 */
public class Env {

	/** Whether the param key (or def when params lack it) is "true", in any case. */
	public static boolean isTrue(String key, String def, Map<String, String> params) {
		// A null params map counts as lacking the key, so def decides; parseBoolean turns null or
		// any text other than "true" into false.
		String value = params == null ? null : params.get(key);
		return Boolean.parseBoolean(value == null ? def : value);
	}

	/** Whether the engine runs in debug mode (STUnitParser.DEBUG). */
	public static boolean debugable() {
		return STUnitParser.DEBUG;
	}
}
