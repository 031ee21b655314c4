/*
 * Stores values by string key in an access-ordered map, each wrapped in a CacheNode that holds an
 * absolute expiry time. When the map is at its cap, a put first evicts the least recently used
 * half. Expired entries are dropped only when get finds them. A maxSize or duration of -1 means no
 * cap or no expiry.
 */
package cn.com.xy.sms.sdk.service.notification;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache<T> {
    public static final int INFINITE = -1;
    public static final int INITIAL_CAPACITY = 16;
    public static final float LOAD_FACTOR = 0.75F;
    private LinkedHashMap<String, MemoryCache.CacheNode<T>> cacheMap;
    private int maxSize;
    private long duration;

    public MemoryCache() {
        this.maxSize = -1;
        this.duration = -1L;
        // With access order set to true, iteration starts at the least recently read or written
        // entry. This means get also changes the map, which is why reads are synchronized.
        this.cacheMap = new LinkedHashMap(16, 0.75F, true);
    }

    public MemoryCache(int maxSize) {
        this(maxSize, -1L);
    }

    public MemoryCache(int maxSize, long duration) {
        this();
        this.maxSize = maxSize;
        this.duration = duration;
    }

    private void releaseSpaces() {
        // Removes maxSize/2 entries, and at least one. With maxSize 20, a put into a full cache
        // first drops the 10 least recently used entries.
        int remove = Math.max(this.maxSize / 2, 1);
        Iterator iterator = this.cacheMap.entrySet().iterator();

        for(int i = 0; i < remove; ++i) {
            iterator.next();
            iterator.remove();
        }

    }

    public void clear() {
        if(this.cacheMap != null && this.cacheMap.size() > 0) {
            this.cacheMap.clear();
        }

    }

    public T get(String key) {
        synchronized(this) {
            cn.com.xy.sms.sdk.service.notification.MemoryCache.CacheNode obj = this.cacheMap.get(key);
            if(obj == null) {
                return null;
            } else if(obj.expiredAt != -1L && obj.expired()) {
                this.cacheMap.remove(key);
                return null;
            } else {
                return (T) obj.value;
            }
        }
    }

    public synchronized boolean has(String key) {
        MemoryCache.CacheNode cache = (CacheNode<T>) this.cacheMap.get(key);
        // Unlike get, this leaves an expired entry in the map and only reports it as absent.
        return cache != null && !cache.expired();
    }

    public void put(String key, T value) {
        this.put(key, value, this.duration);
    }

    public synchronized void put(String key, T value, long duration) {
        if(this.maxSize != -1 && this.cacheMap.size() >= this.maxSize) {
            this.releaseSpaces();
        }

        this.cacheMap.put(key, new MemoryCache.CacheNode(value, duration));
    }

    public int size() {
        return this.cacheMap.size();
    }

    public static class CacheNode<T> {
        public T value;
        public long expiredAt;

        public CacheNode(T value, long duration) {
            this.value = value;
            // Duration is relative: a 30000 ms duration set at time t expires once the clock
            // passes t + 30000, and -1 never expires.
            this.expiredAt = duration != -1L?System.currentTimeMillis() + duration:-1L;
        }

        public boolean expired() {
            return this.expiredAt != -1L && this.expiredAt < System.currentTimeMillis();
        }
    }
}
