/*
 * Node of a doubly linked list. prev and next are package-private, so only code in the cache
 * package relinks nodes.
 */
package com.lorleza.geek.sdk.cache;

import com.lorleza.geek.sdk.model.ApEntry;

/**
 * EntryCache 链表中的一个节点
 */
public class CacheEntry {
    public final String key;
    public ApEntry value;
    CacheEntry prev;
    CacheEntry next;

    public CacheEntry(String key, ApEntry value) {
        this.key = key;
        this.value = value;
    }
}
