/*
 * Keeps ApEntry values in a HashMap for lookup and a doubly linked list for recency. get moves a
 * hit to the head, and ensureCapacity drops nodes from the tail. insert only links a node at the
 * head and never adds it to entries, so callers must put the node in the map themselves. They call
 * ensureCapacity first to make room.
 */
package com.lorleza.geek.sdk.cache;

import com.lorleza.geek.sdk.model.ApEntry;

import java.util.HashMap;

/**
 * 修正过信号强度的 AP 缓存：链表头为最近使用，满时淘汰链表尾
 */
public class EntryCache {
    public int capacity = 1000;
    public final HashMap<String, CacheEntry> entries = new HashMap<>();
    private CacheEntry head;
    private CacheEntry tail;

    public synchronized ApEntry get(String key) {
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        touch(entry);
        return entry.value;
    }

    /** 满时移除最久未用的一项 */
    public synchronized void ensureCapacity() {
        // Loops while size is at or above capacity, so one more entry fits afterwards; with
        // capacity 1000 and 1000 entries, exactly one tail node is removed.
        while (entries.size() >= capacity && tail != null) {
            CacheEntry last = tail;
            unlink(last);
            entries.remove(last.key);
        }
    }

    public synchronized void insert(CacheEntry entry) {
        entry.prev = null;
        entry.next = head;
        if (head != null) {
            head.prev = entry;
        }
        head = entry;
        if (tail == null) {
            tail = entry;
        }
    }

    public synchronized void touch(CacheEntry entry) {
        // A node already at the head is left in place rather than unlinked and relinked.
        if (entry == head) {
            return;
        }
        unlink(entry);
        insert(entry);
    }

    private void unlink(CacheEntry entry) {
        if (entry.prev != null) {
            entry.prev.next = entry.next;
        } else if (head == entry) {
            head = entry.next;
        }
        if (entry.next != null) {
            entry.next.prev = entry.prev;
        } else if (tail == entry) {
            tail = entry.prev;
        }
        entry.prev = null;
        entry.next = null;
    }
}
