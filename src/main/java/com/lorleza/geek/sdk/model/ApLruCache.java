/*
 * Exposes its map and list ends publicly. get only reads the map, returns null when the map is
 * null, and never reorders the list.
 */
package com.lorleza.geek.sdk.model;

import com.lorleza.geek.sdk.cache.CacheEntry;

import java.util.HashMap;

/**
 * 不需修正的 AP（按 bssid），链表记录使用顺序
 */
public class ApLruCache {
    public HashMap<String, CacheEntry> map = new HashMap<>();
    public CacheEntry head;
    public CacheEntry tail;

    public CacheEntry get(String key) {
        return map == null ? null : map.get(key);
    }
}
