/*
 * Keeps values in memory under string keys with an optional size limit and per-entry lifetime in
 * milliseconds, where -1 means unlimited. The map is access-ordered, so reads move entries toward
 * the end and eviction takes the least recently used from the front. Expired entries are dropped
 * lazily by get, not by a timer.
 */
package cn.com.xy.sms.base.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PeriodMemoryCache<T> {
    public static final int INITIAL_CAPACITY = 16;
    public static final float LOAD_FACTOR = 0.75f;
    public static final int INFINITE = -1;

    private int maxSize = INFINITE;
    private long duration = INFINITE;
    private LinkedHashMap<String, CacheNode<T>> cacheMap;

    public PeriodMemoryCache() {
        this.maxSize = INFINITE;
        this.duration = INFINITE;
        cacheMap = new LinkedHashMap<String, CacheNode<T>>(INITIAL_CAPACITY, LOAD_FACTOR, true);
    }

    public PeriodMemoryCache(int maxSize) {
        this(maxSize, INFINITE);
    }

    public PeriodMemoryCache(int maxSize, long duration) {
        this();
        this.maxSize = maxSize;
        this.duration = duration;
    }

    private void releaseSpaces() {
        // Drops a tenth of maxSize, at least one: a limit of 50 frees 5 slots, a limit of 5 frees
        // 1.
        int count = Math.max(maxSize / 10, 1);
        Iterator<Map.Entry<String, CacheNode<T>>> it = cacheMap.entrySet().iterator();
        for ( int i = 0; i < count; i++ ) {
            it.next();
            it.remove();
        }
    }

    public T get(String key) {
        synchronized (this) {
            CacheNode<T> node = cacheMap.get(key);
            if ( node == null ) {
                return null;
            }

            if ( node.expiredAt != INFINITE && node.expired() ) {
                cacheMap.remove(key);
                return null;
            }

            return node.value;
        }
    }

    public boolean has(String key) {
        synchronized (this) {
            CacheNode<T> node = cacheMap.get(key);
            // Unlike get, an expired entry is reported absent but left in the map.
            return ((node != null) && (!node.expired()));
        }
    }

    public void put(String key, T value) {
        put(key, value, duration);
    }

    /**
     * The size check runs before the insert, so replacing an existing key in a full cache still
     * evicts entries.
     */
    public synchronized void put(String key, T value, long duration) {
        if ( (maxSize != INFINITE) && (cacheMap.size() >= maxSize)) {
            releaseSpaces();
        }
        cacheMap.put(key, new CacheNode<T>(value, duration));
    }

    public synchronized void remove(String key) {
        cacheMap.remove(key);
    }

    public static class CacheNode<T> {
        public long expiredAt;
        public T value;

        public CacheNode(T value, long duration) {
            this.value = value;
            // With duration 60000 written at time T, expiredAt is T+60000; the entry counts as
            // expired once the clock passes that.
            this.expiredAt = (duration != INFINITE) ? System.currentTimeMillis() + duration : INFINITE;
        }

        public boolean expired() {
            return ((expiredAt != INFINITE) && (expiredAt < System.currentTimeMillis()));
        }
    }
}
