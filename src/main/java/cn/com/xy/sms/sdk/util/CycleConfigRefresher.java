/*
 * Keeps per-key pause windows in a concurrent map; a key counts as paused while less than its
 * cycle has passed since its recorded start. isValid uses the url itself as the key, and refresh
 * drops every window at once.
 */
package cn.com.xy.sms.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pauses for single server services: when the server answers a service with its pause code
 * (RsCodeHelper), requests to it wait out the given cycle.
 */
public final class CycleConfigRefresher {
	private static final Map<String, long[]> PAUSES = new ConcurrentHashMap<String, long[]>();

	/** Pauses the service fid from time for cycle ms; type names the cycle's config entry. */
	public static void recordRefresh(String fid, long time, int type, long cycle) {
		PAUSES.put(fid, new long[]{time, cycle});
	}

	public static boolean isInRefreshCycle(String fid) {
		long[] pause = fid != null ? PAUSES.get(fid) : null;
		// Example: time 1000 and cycle 500 pause the key until 1500; from 1500 on it is free.
		return pause != null && System.currentTimeMillis() - pause[0] < pause[1];
	}

	/** Whether a request to url may go out now. */
	public static boolean isValid(String url) {
		return !isInRefreshCycle(url);
	}

	/** The cycle config changed: pauses start over. */
	public static void refresh() {
		PAUSES.clear();
	}
}
