/*
 * Memory-bounded cache of BitmapDrawables keyed by string, evicting least recently used entries
 * first. A synchronized, access-ordered LinkedHashMap holds the entries. currentSize is the sum of
 * their bitmap byte sizes. When an insertion pushes that sum past maxSize, entries are removed
 * from the eldest end until it fits again.
 */
package cn.com.xy.sms.sdk.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

 public final class MemoryCache {
    private static final String TAG = "MemoryCache";
    private Map cache;
    private long currentSize;
    private long maxSize;

    public MemoryCache() {
        // Access order true makes each get or put move the entry to the end, so iteration starts
        // at the least recently used entry.
        this.cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
        this.currentSize = 0L;
        this.maxSize = 1000000L;
        // This is the limit that takes effect, one tenth of the maximum heap; a 256 MB heap gives
        // 26843545 bytes, about 25.6 MB.
        this.maxSize = Runtime.getRuntime().maxMemory() / 10L;
        StringBuilder builder = new StringBuilder("MemoryCache will use up to ");
        double max = (double)this.maxSize;
        builder.append(max / 1024.0D / 1024.0D).append("MB");
    }

    private static long sizeOf(BitmapDrawable drawable) {
        if(drawable == null) {
            return 0L;
        } else {
            Bitmap bitmap = drawable.getBitmap();
            // The size is bytes per row times rows; for example, a 100x50 ARGB_8888 bitmap is 400
            // * 50 = 20000 bytes. A null drawable or bitmap counts as zero.
            return bitmap == null?0L:(long)(bitmap.getRowBytes() * bitmap.getHeight());
        }
    }

    private BitmapDrawable get(String key) {
        try {
            BitmapDrawable drawable;
            // A key mapped to null and a missing key both yield null. On this access-ordered map,
            // get also marks the entry as most recently used.
            if(!this.cache.containsKey(key)) {
                drawable = null;
            } else {
                drawable = (BitmapDrawable)this.cache.get(key);
            }

            return drawable;
        } catch (NullPointerException e) {
            return null;
        }
    }

    private void trimToSize() {
        // Eviction walks from the least recently used entry, subtracting each entry's size and
        // removing it. It stops as soon as the total is at or below maxSize.
        if(this.currentSize > this.maxSize) {
            Iterator iterator = this.cache.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                this.currentSize -= sizeOf((BitmapDrawable)entry.getValue());
                iterator.remove();
                if(this.currentSize <= this.maxSize) {
                    break;
                }
            }
        }

    }

    private void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        StringBuilder builder = new StringBuilder("MemoryCache will use up to ");
        double max = (double)this.maxSize;
        builder.append(max / 1024.0D / 1024.0D).append("MB");
    }

    private void put(String key, BitmapDrawable drawable) {
        try {
            if(this.cache.containsKey(key)) {
                // When a key is replaced, the old bitmap's size is subtracted first so it is not
                // counted twice.
                this.currentSize -= sizeOf((BitmapDrawable)this.cache.get(key));
            }

            this.cache.put(key, drawable);
            this.currentSize += sizeOf(drawable);
            // The new entry is last in iteration order, so it is evicted only if removing every
            // older entry still leaves the total above maxSize.
            if(this.currentSize > this.maxSize) {
                Iterator iterator = this.cache.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    this.currentSize -= sizeOf((BitmapDrawable)entry.getValue());
                    iterator.remove();
                    if(this.currentSize <= this.maxSize) {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ;
        }

    }

    private void clear() {
        this.cache.clear();
    }
}
