package com.xy.bizport.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * apk内缓存类
 */
public class PeriodMemoryCache<T> {
    /**
     * -1 means no size limit.
     */
    private int maxSize = -1;

    private long expireMillis = -1;

    private LinkedHashMap<String, CacheNode<T>> cache;

    public PeriodMemoryCache() {
        // Access order means iteration starts at the least recently used entry, and get moves an
        // entry to the end.
        cache = new LinkedHashMap<String, CacheNode<T>>(16, 0.75f, true);
    }

    public PeriodMemoryCache(int maxSize, long expireMills) {
        this();
        this.maxSize = maxSize;
        this.expireMillis = expireMills;
    }

    private void evictOldest() {
        // Evicts a tenth of maxSize, at least one. maxSize 50 removes 5 and maxSize 5 removes 1.
        int removeCount = Math.max(maxSize / 10, 1);
        Iterator<Map.Entry<String, CacheNode<T>>> iter = cache.entrySet().iterator();
        for (int i = 0; i < removeCount; i++) {
            iter.next();
            iter.remove();
        }
    }

    public T get(String key) {
        synchronized (this) {
            CacheNode<T> node = cache.get(key);

            if (node == null) {
                return null;
            }

            // Expired entries are removed only when read. Until then they still count toward
            // maxSize.
            if (node.expireAt != -1 && node.isExpired()) {
                cache.remove(key);
                return null;
            }

            return node.value;
        }
    }

    public void put(String key, T value) {
        this.putWithExpiry(key, value, this.expireMillis);
    }

    public synchronized void putWithExpiry(String key, T value, long expiryMillis) {
        // Eviction runs even when key is already present and would only be replaced.
        if ((maxSize != -1) && (cache.size() >= maxSize)) {
            evictOldest();
        }
        cache.put(key, new CacheNode<T>(value, expiryMillis));
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }

    public synchronized boolean contains(String key) {
        CacheNode<T> node = cache.get(key);
        return node != null && !node.isExpired();
    }

    public static class CacheNode<T> {
        public T value;
        public long expireAt;

        public CacheNode(T value, long expireMills) {
            this.value = value;
            // expireAt is an absolute epoch time in millis. -1 never expires.
            this.expireAt = expireMills != -1 ? System.currentTimeMillis() + expireMills : -1;
        }

        public boolean isExpired() {
            return this.expireAt != -1 && this.expireAt < System.currentTimeMillis();
        }
    }
}
