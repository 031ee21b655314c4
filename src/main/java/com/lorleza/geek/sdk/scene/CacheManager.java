/*
 * Keeps one shared set of AP caches: a memory cache read by BSSID, a negative cache, an entry
 * cache written by SSID, and an LRU store. initialize calls release and then rebuilds all four
 * caches and sets their capacities. putEntry updates the entry cache in place. clearCaches and
 * release only drop references, so getEntry returns null until initialize runs again.
 */
package com.lorleza.geek.sdk.scene;

import com.lorleza.geek.sdk.model.ApCacheEntry;
import com.lorleza.geek.sdk.model.ApEntry;
import com.lorleza.geek.sdk.model.ApLruCache;
import com.lorleza.geek.sdk.cache.CacheEntry;
import com.lorleza.geek.sdk.cache.EntryCache;
import com.lorleza.geek.sdk.model.MemoryApCache;
import com.lorleza.geek.sdk.model.NegativeApCache;

public final class CacheManager {

	static final class InstanceHolder {
		/**
		 * Built once, on the first use of InstanceHolder, because the JVM initializes the nested
		 * class lazily and thread-safely.
		 */
		static final CacheManager INSTANCE = new CacheManager();
	}

	MemoryApCache primaryCache;
	NegativeApCache secondaryCache;
	EntryCache entryCache;
	ApLruCache store;

	/**
	 * 私有构造函数
	 */
	private CacheManager() {
		// 缓存的空间
		this.primaryCache = new MemoryApCache();
		this.secondaryCache = new NegativeApCache();
		this.entryCache = new EntryCache();
		this.store = new ApLruCache();
	}

	/**
	 * 从缓存中得到AP缓存的入口
	 * 
	 * @param bssid
	 *            网络接入点的BSSID
	 * @return AP缓存的入口
	 */
	public final ApCacheEntry getEntry(String bssid) {
		// After clearCaches or release the memory cache is null, so lookups return null instead of
		// throwing until initialize recreates it.
		if (null != this.primaryCache) {
			return this.primaryCache.get(bssid);
		}

		return null;
	}

	/**
	 * 缓存管理器初始化
	 */
	public final void initialize() {
		// Releasing first means each call starts from four new, empty caches rather than keeping
		// old contents.
		release();

		if (null == primaryCache) {
			primaryCache = new MemoryApCache();
		}

		if (null == secondaryCache) {
			secondaryCache = new NegativeApCache();
		}

		if (null == this.entryCache) {
			this.entryCache = new EntryCache();
		}

		if (null == this.store) {
			this.store = new ApLruCache();
		}

		// 设置两个缓存的容量
		this.primaryCache.capacity = 10000;
		this.entryCache.capacity = 10000;
	}

	/**
	 * 向缓存中存入一个AP缓存的入口
	 * 
	 * @param ssid
	 *            网络接入点的SSID
	 * @param entry
	 *            AP缓存的入口
	 */
	public final void putEntry(String ssid, ApEntry entry) {
		if (null == this.entryCache) {
			this.entryCache = new EntryCache();
		}

		EntryCache cache = this.entryCache;
		try {
			// Room is made before the lookup and insert; which entries ensureCapacity removes is
			// decided inside EntryCache.
			cache.ensureCapacity();

			// An existing key keeps its node and only gets the new value and a touch; a new key is
			// both inserted and indexed in entries, so later lookups by SSID can find it.
			CacheEntry cacheEntry = cache.entries.get(ssid);
			if (cacheEntry == null) {
				CacheEntry newEntry = new CacheEntry(ssid, entry);
				cache.insert(newEntry);
				cache.entries.put(ssid, newEntry);
			} else {
				cacheEntry.value = entry;
				cache.touch(cacheEntry);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance();
			ErrorReporter.report(e);
		}
	}

	/**
	 * 清理缓存空间和负缓存空间
	 */
	public final void clearCaches() {
		if (null != this.primaryCache) {
			// Only the memory and negative caches are dropped here; the entry cache and store stay
			// until release.
			this.primaryCache = null;
		}

		if (null != this.secondaryCache) {
			this.secondaryCache = null;
		}
	}

	/**
	 * 清理所有的缓存空间
	 */
	public final void release() {
		try {
			clearCaches();

			if (null != this.entryCache) {
				this.entryCache = null;
			}

			if (null != this.store) {
				this.store = null;
			}
		} catch (Exception e) {
			ErrorReporter.getInstance();
			ErrorReporter.report(e);
		}
	}
}
