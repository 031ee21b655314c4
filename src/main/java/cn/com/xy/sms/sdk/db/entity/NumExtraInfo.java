/*
 * Holds a process-wide flag of whether the last batch public-info query was answered and helps
 * build its IN lists. The house-data lookup returns an empty map.
 */
package cn.com.xy.sms.sdk.db.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The extra information the SDK sends with a batch public-info query: the house data of numbers
 * (ac, rc, dt) and whether the last batch query reached the server.
 */
public class NumExtraInfo {

	/**
	 * volatile so a value set on one thread is seen by others; it starts true before any query has
	 * run.
	 */
	private static volatile boolean available = true;

	/** Whether the last batch public-info query was answered. */
	public static void setAvailable(boolean isAvailable) {
		available = isAvailable;
	}

	public static boolean isAvailable() {
		return available;
	}

	/** "?,?,…" with count placeholders, for an IN list. */
	public static String buildPlaceholders(int count) {
		// e.g. count 3 gives "?,?,?", and a count of 0 or less gives no placeholders.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * The house data (ac, rc, dt) of each number. Nothing in the SDK stores a number's house data,
	 * so no number has any: the map is empty.
	 */
	public static Map<String, Map<String, StringBuilder>> queryByNums(List<String> nums) {
		return new HashMap<String, Map<String, StringBuilder>>();
	}
}
