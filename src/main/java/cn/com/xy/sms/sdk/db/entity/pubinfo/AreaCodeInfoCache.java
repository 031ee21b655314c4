/*
 * Keeps up to 200 AreaCodeInfo entries in an android LruCache, each counting as one, so the least
 * recently used prefix is dropped first. LruCache synchronizes its own access.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import android.util.LruCache;

import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * The located areas of number prefixes (the first seven digits), kept in memory.
 */
public class AreaCodeInfoCache {

	private static final LruCache<String, AreaCodeInfo> cache = new LruCache<String, AreaCodeInfo>(200);

	/** Only a located answer (one with an area code) is kept. */
	public static boolean shouldCache(AreaCodeInfo info) {
		return info != null && !StringUtils.isNull(info.areaCode);
	}

	/** The located area of the number prefix, or null. */
	public static AreaCodeInfo get(String prefix) {
		return StringUtils.isNull(prefix) ? null : cache.get(prefix);
	}

	/**
	 * put does not apply shouldCache, so callers check it themselves. A null key or value is
	 * skipped because LruCache rejects both.
	 */
	public static void put(String prefix, AreaCodeInfo info) {
		if (!StringUtils.isNull(prefix) && info != null) {
			cache.put(prefix, info);
		}
	}
}
