/*
 * A DiskBasedCache subclass that changes no storage behaviour; getEntry simply forwards to the
 * inherited get, which returns null on a miss.
 */
package com.meizu.assistant.tools;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The Volley disk cache of the shared request queue; getEntry lets a caller read a cached
 * answer by its cache key without a request.
 */
public class AssistantDiskCache extends DiskBasedCache {

    public AssistantDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public Cache.Entry getEntry(String key) {
        return get(key);
    }
}
