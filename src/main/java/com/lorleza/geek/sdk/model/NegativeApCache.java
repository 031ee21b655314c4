/*
 * Synchronized map with no size limit or eviction, so entries stay until the object is discarded.
 */
package com.lorleza.geek.sdk.model;

import java.util.HashMap;

/**
 * 已查过但不在缓存中的 AP，避免重复查库
 */
public class NegativeApCache {
    private final HashMap<String, ApCacheEntry> map = new HashMap<>();

    public synchronized ApCacheEntry get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, ApCacheEntry entry) {
        map.put(key, entry);
    }
}
