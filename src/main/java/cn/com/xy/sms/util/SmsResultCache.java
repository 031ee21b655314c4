/*
 * Prefetches stored parse results for one phone number into two in-memory maps so message lookups
 * can skip the database. switchPhone resets both maps and queues loads around a timestamp: the
 * secondary map gets records at or before it, the primary map those after. Each getCachedResult
 * takes a result out of a map, copies its parts into the session's PerKeyCache and records the
 * access time. Every 30th access, the tracker's direction picks which background reloads to queue,
 * skipping any map whose pending flag is set.
 */
package cn.com.xy.sms.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SmsResultCache {
	private static String COLUMN_RECEIVE_TIME = "sms_receivetime";
	private static String COLUMN_SAVE_TIME = "save_time";
	/**
	 * ORDER_ASC and ORDER_DESC pick the query direction in loadRecordsToCache. 30 and 60 are the
	 * row limits the loader tasks pass. SMALL_LOAD_LIMIT is also the number of accesses between
	 * reload rounds. MAX_CACHE_SIZE is the entry count at which recordAccess empties a map.
	 */
	private static final int
		ORDER_ASC = 0,
		ORDER_DESC = 1,
		SMALL_LOAD_LIMIT = 30,
		LARGE_LOAD_LIMIT = 60,
		DEFAULT_LOAD_LIMIT = 30,
		MAX_CACHE_SIZE = 1000;
	private static Object LOCK = new Object();
	/**
	 * Accesses since the last reload round; set back to 0 on reaching 30 and by clearAll.
	 */
	private int updateCounter;
	/**
	 * Filled with records received after the session timestamp and extended toward later ones.
	 */
	final CacheMap primaryCache;
	/**
	 * Filled with records received at or before the session timestamp and extended toward earlier
	 * ones.
	 */
	final CacheMap secondaryCache;
	/**
	 * Counts accesses newer or older than a reference time and decides the reload direction.
	 */
	final CacheTimeTracker timeTracker;
	private static final String PHONE_SELECTION;
	private static final String ORDER_DESC_SQL;
	private static final String ORDER_ASC_SQL;
	static {
		// The first placeholder binds the number from getPhoneNumberNo86; any time condition is
		// appended after it.
		PHONE_SELECTION = " phoneNum=? ";
		ORDER_DESC_SQL = "save_time DESC,sms_receivetime DESC";
		ORDER_ASC_SQL = "save_time ASC,sms_receivetime ASC";
	}

	private SmsResultCache() {
		primaryCache = new CacheMap();
		secondaryCache = new CacheMap();
		updateCounter = 0;
		timeTracker = new CacheTimeTracker();
	}

	public static SmsResultCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	// order 0 loads records received after the timestamp in ascending order,
	// order 1 loads records received up to the timestamp in descending order
	static void loadRecordsToCache(
			CacheMap cacheMap, String phoneNumber, long timestamp, int order, int limitCount) {
		// A null map or a non-positive limit loads nothing, for example when the tracker's hit
		// count is zero.
		if (cacheMap != null) {
			if (limitCount <= 0) {
				return;
			}
			String phoneNumberNo86 = StringUtils.getPhoneNumberNo86(phoneNumber);
			StringBuilder sb = new StringBuilder();
			sb.append(PHONE_SELECTION);
			String sortOrder;
			String[] args;
			// Without a positive timestamp no time condition is added, and the newest rows for the
			// number are taken whatever order was asked.
			if (timestamp > 0) {
				String mark = "";
				switch (order) {
					case ORDER_ASC:
						mark = ">";
						sortOrder = ORDER_ASC_SQL;
						break;
					case ORDER_DESC:
						mark = "<=";
						sortOrder = ORDER_DESC_SQL;
						break;
					default:
						sortOrder = ORDER_DESC_SQL;
						break;
				}
				sb.append("and ");
				sb.append(COLUMN_RECEIVE_TIME);
				sb.append(" " + mark + " ?");
				// For example, order 1 and timestamp 1000 give " phoneNum=? and sms_receivetime <=
				// ?" with args {number, "1000"}.
				args =  new String[] {phoneNumberNo86, String.valueOf(timestamp) };
			} else {
				sortOrder = ORDER_DESC_SQL;
				args = new String[] { phoneNumberNo86 };
			}
			// The limit string is "offset,count" with the map's putCount as the offset; after 30
			// puts and a limit of 60 it reads "30,60".
			MatchCacheManager.loadDataByParamToMap(sb.toString(), args, sortOrder,
			  (cacheMap.putCount) + ("," + limitCount), cacheMap);
		}
	}

	/**
	 * Runs on every lookup. It empties a map that has reached 1000 entries, records the access
	 * time, and on every 30th call queues reloads on the database executor.
	 */
	private synchronized void recordAccess(String phoneNumber, long timestamp) {
		if (secondaryCache.size() >= MAX_CACHE_SIZE) {
			secondaryCache.clear();
		}
		if (primaryCache.size() >= MAX_CACHE_SIZE) {
			primaryCache.clear();
		}
		timeTracker.recordTime(timestamp);
		updateCounter++;
		if (updateCounter >= SMALL_LOAD_LIMIT) {
			updateCounter = 0;
			// Ascending means accesses moved to later times: the primary map loads 60 more after
			// its timestamp, and the secondary reloads as many rows as there were older accesses.
			// Otherwise the secondary loads 60 more at or before its timestamp, and the primary
			// loads as many rows as there were newer accesses.
			int order = timeTracker.getLoadOrder();
			switch (order) {
				case ORDER_ASC:
					if (!primaryCache.isPending()) {
						ThreadPools.getDbExecutor().execute(new LoadOlderTask(this, phoneNumber));
					}
					if (!secondaryCache.isPending()) {
						ThreadPools.getDbExecutor().execute(new ReloadNewerCountTask(this, phoneNumber));
					}
					return;
				case ORDER_DESC:
					if (!secondaryCache.isPending()) {
						ThreadPools.getDbExecutor().execute(new ReloadNewerTask(this, phoneNumber));
					}
					if (!primaryCache.isPending()) {
						ThreadPools.getDbExecutor().execute(new ReloadOlderTask(this, phoneNumber));
					}
					return;
				default:
					return;
			}
		}
	}

	public final JSONObject getCachedResult(String phoneNumber, String key, long timestamp) {
		// The secondary map is tried first, then the primary. A miss in a map with a session key
		// blocks that key there, so later lookups return null and hasCached reports true. The
		// access is recorded whether or not a result was found.
		JSONObject ret = (JSONObject) secondaryCache.removeResult(key);
		if (ret == null) {
			ret = (JSONObject) primaryCache.removeResult(key);
		}
		recordAccess(phoneNumber, timestamp);
		return ret;
	}

	/**
	 * Does nothing when the secondary map already belongs to this phone. Otherwise it clears
	 * everything, takes the timestamp as the reference time and queues the secondary load. The
	 * primary load is queued only for a positive timestamp; with none, the primary map is marked
	 * pending so recordAccess queues no reloads for it.
	 */
	public final synchronized void switchPhone(String phoneNumber, long timestamp) {
		if (!secondaryCache.getSessionKey().equals(phoneNumber)) {
			clearAll();
			timeTracker.setPreviousTime(timestamp);
			ThreadPools.getCacheExecutor().execute(
					new LoadAfterTask(this, phoneNumber, timestamp));
			if (timestamp > 0) {
				ThreadPools.getCacheExecutor().execute(
						new LoadBeforeTask(this, phoneNumber, timestamp));
			} else {
				primaryCache.markPending();
			}
		}
	}

	public final boolean hasCached(String key) {
		// True only for keys that an earlier lookup missed in either map while that map had a
		// session key.
		return (secondaryCache.isBlocked(key)) || (primaryCache.isBlocked(key));
	}

	public final void clearAll() {
		// Also resets each map's session key, put count, blocked keys and pending flag. This
		// method is not synchronized itself, but switchPhone calls it while holding the instance
		// lock.
		primaryCache.invalidate();
		secondaryCache.invalidate();
		timeTracker.reset();
		updateCounter = 0;
	}

	/**
	 * Sorts each access time against a reference time: later times count as newer, equal or
	 * earlier ones as older. Reading the load order moves the reference to the latest access time.
	 */
	static final class CacheTimeTracker {
		private long previousTime;
		private long lastTime;
		/**
		 * Accesses at or before the reference time; only reset clears it.
		 */
		private int olderHits;
		/**
		 * Accesses after the reference time; cleared each time consumeNewerHits reads it.
		 */
		private int newerHits;

		public CacheTimeTracker() {
			previousTime = 0L;
			lastTime = 0L;
			olderHits = 0;
			newerHits = 0;
		}

		public final synchronized int getLoadOrder() {
			int order;
			// For example, reference 100 and last access 150 give ascending, while last access 80
			// or a reference of 0 gives descending. Either way, the reference becomes the last
			// access time.
			if ((previousTime > 0) && (lastTime > previousTime)) {
				order = ORDER_ASC;
				previousTime = lastTime;
			} else {
				order = ORDER_DESC;
				previousTime = lastTime;
			}
			return order;
		}

		public final synchronized void setPreviousTime(long time) {
		  this.previousTime = time;
		}

		public final synchronized int consumeNewerHits() {
			int count = newerHits;
			newerHits = 0;
			return count;
		}

		public final synchronized void recordTime(long time) {
			if (time > previousTime) {
				newerHits += 1;
			} else {
				olderHits += 1;
			}
			lastTime = time;
		}

		public final synchronized int getOlderHits() {
			return olderHits;
		}

		public final synchronized void reset() {
			previousTime = 0L;
			lastTime = 0L;
			olderHits = 0;
			newerHits = 0;
		}
	}

	/**
	 * The JVM builds the single instance when this class is first used, on the first getInstance
	 * call. Class initialisation runs once even with concurrent callers.
	 */
	static final class InstanceHolder {
		private static final SmsResultCache INSTANCE = new SmsResultCache();
	}

	/**
	 * A concurrent map from message keys to parse results, tied to one session key. It also keeps
	 * blocked keys, a pending flag, a stored timestamp and a put count that serves as the load
	 * offset.
	 */
	public static final class CacheMap extends ConcurrentHashMap {
		/**
		 * Keys looked up with no result while a session key was set; removeResult returns null for
		 * them.
		 */
		private Set<String> blockedIds = Collections.synchronizedSet(new HashSet<String>());
		private boolean invalid = false;
		/**
		 * When empty, removed results are not copied to a session cache and put keys are not
		 * rewritten.
		 */
		private String sessionKey = "";
		private boolean pending = false;
		private long timestamp = 0L;
		private int putCount = 0;

		/**
		 * Copies a removed result into the session's PerKeyCache under its msg_id. Nothing happens
		 * without a session key or a msg_id; a null result blocks the key instead.
		 */
		private synchronized void storeResult(Object key, JSONObject result) {
			if (TextUtils.isEmpty(sessionKey)) {
				return;
			} else if (result == null) {
				blockedIds.add((String) key);
				return;
			}
			String msgId = result.optString("msg_id");
			if (TextUtils.isEmpty(msgId)){
			    return;
			}
			PerKeyCache sessionCache = PerKeyCache.getOrCreate(sessionKey);
			// Unless need_parse_simple is set, a session_reuslt array is stored and the id leaves
			// activeKeys. Without the array, the id joins activeKeys and its merged config is
			// removed.
			if (!result.has("need_parse_simple")) {
				final JSONArray session_reuslt = (JSONArray) JsonUtil
						.getValueFromJsonObject(result, "session_reuslt");
				if (session_reuslt != null) {
					sessionCache.arrayCache.put(msgId, session_reuslt);
					sessionCache.activeKeys.remove(msgId);
				} else {
					sessionCache.activeKeys.add(msgId);
					sessionCache.mergedConfigs.remove(msgId);
				}
			}
			// Unless need_parse_bubble is set, a bubble_result is cached and the id leaves
			// syncedKeys. Without one, the id joins syncedKeys and its config is removed.
			if (!result.has("need_parse_bubble")) {
				final JSONObject bubble_result = (JSONObject) JsonUtil
						.getValueFromJsonObject(result, "bubble_result");
				if (bubble_result != null) {
					sessionCache.cachedConfigs.put(msgId, bubble_result);
					sessionCache.syncedKeys.remove(msgId);
				} else {
					sessionCache.syncedKeys.add(msgId);
					sessionCache.configs.remove(msgId);
				}
			}
			// The whole result goes into both the rule and node caches, whatever flags it carries.
			sessionCache.ruleCache.put(msgId, result);
			sessionCache.nodeCache.put(msgId, result);
		}

		private synchronized void setLoadingFinished(boolean finished) {
			pending = false;
		}

		private int getPutCount() {
			return putCount;
		}

		public final synchronized void setSessionKey(String key) {
			sessionKey = key;
			// An empty key leaves the invalid flag as it is; only a non-empty key clears it.
			if (!TextUtils.isEmpty(key)) {
				invalid = false;
			}
		}

		public final synchronized String getSessionKey() {
			return sessionKey;
		}

		public final synchronized boolean isInvalid() {
			return invalid;
		}

		public final boolean isBlocked(String key) {
			return blockedIds.contains(key);
		}

		public final synchronized void markPending() {
			pending = true;
		}

		public final synchronized JSONObject putResult(String id, JSONObject result) {
			// Every put is counted, even one that replaces an entry. With a session key and a
			// msg_num_md5 value, the key becomes the id built by getCacheId from the id, "_" and
			// the md5.
			putCount += 1;
			if (!TextUtils.isEmpty(sessionKey)) {
				String md5 = (String) JsonUtil.getValueFromJsonObject(result, "msg_num_md5");
				if (!StringUtils.isNull(id) && !StringUtils.isNull(md5)) {
					id = XyUtil.getCacheId(id, "_", md5);
				}
			}
			return (JSONObject) super.put(id, result);
		}

		public final synchronized boolean isPending() {
			return pending;
		}

		public final long getTimestamp() {
			return timestamp;
		}

		public final void setTimestamp(long time) {
			timestamp = time;
		}

		@Override
		public final boolean equals(Object o) {
			return super.equals(o);
		}

		public final synchronized JSONObject removeResult(Object key) {
			// The entry is removed even for a blocked key. A blocked key returns null and leaves
			// the session cache alone; any other key goes through storeResult.
			final JSONObject cacheletResult = (JSONObject) super.remove(key);
			if ((key != null) && isBlocked((String) key)) {
				return null;
			} else {
				storeResult(key, cacheletResult);
				return cacheletResult;
			}
		}

		public final void invalidate() {
			// setSessionKey("") below keeps the map marked invalid, because only a non-empty key
			// clears the flag.
			invalid = true;
			clear();
			setLoadingFinished(false);
			setSessionKey("");
			putCount = 0;
			blockedIds.clear();
		}

		@Override
		public final int hashCode() {
			return super.hashCode();
		}

		@Override
		public final Object put(Object k, Object v) {
			// Sends plain put calls through putResult, so counting and key rewriting apply. Keys
			// must be Strings and values JSONObjects, or the cast throws.
			return putResult((String) k, (JSONObject) v);
		}

		@Override
		public final Object remove(Object k) {
			// Plain remove calls also go through removeResult, so they copy results into the
			// session cache and block missed keys.
			return removeResult(k);
		}
	}
}
