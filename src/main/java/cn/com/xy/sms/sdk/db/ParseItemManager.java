/*
 * Static store of scene regexes, in insertion order, together with a loaded flag.
 */
package cn.com.xy.sms.sdk.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scene-recognition regexes, keyed by match id (the scene id), in the order they are tried.
 */
public class ParseItemManager {

	/**
	 * A plain LinkedHashMap, not synchronized, so writers and readers on different threads need
	 * their own locking.
	 */
	public static final Map<String, String> regexByMatchId = new LinkedHashMap<String, String>();

	/**
	 * volatile so a flag set on the loader thread is seen by reading threads.
	 */
	private static volatile boolean initData;

	public static boolean isInitData() {
		return initData;
	}

	public static void setInitData(boolean loaded) {
		initData = loaded;
	}
}
