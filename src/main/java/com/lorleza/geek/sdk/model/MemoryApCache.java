/*
 * Bounded map whose eviction comes from LinkedHashMap in access order; get and put are
 * synchronized on the instance.
 */
package com.lorleza.geek.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 命中的 AP 缓存项，按最近使用淘汰，容量为 capacity
 */
public class MemoryApCache {
    public int capacity = 1000;
    private final LinkedHashMap<String, ApCacheEntry> map = new LinkedHashMap<String, ApCacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ApCacheEntry> eldest) {
            // Checked after each put. Once size passes capacity, the least recently accessed entry
            // is removed, so 1001 puts of new keys leave 1000.
            return size() > capacity;
        }
    };

    public synchronized ApCacheEntry get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, ApCacheEntry entry) {
        map.put(key, entry);
    }
}
