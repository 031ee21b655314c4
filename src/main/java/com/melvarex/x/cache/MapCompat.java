/*
 * Builds a Map, trying the support-library ArrayMap first and falling back, when that throws, to
 * the platform ArrayMap on API 19 and up or otherwise a HashMap; a capacity of -1 means no size
 * was asked for.
 */
package com.melvarex.x.cache;

import android.os.Build;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a map. Uses the support library ArrayMap first, then the platform
 * ArrayMap, then HashMap.
 */
public class MapCompat {
    public static Map createMap(Class key, Class value) {
        return createMapWithCapacity(key, value, -1);
    }

    public static Map createMapWithCapacity(Class key, Class value, int capacity) {
        try {
            // -1 selects the no-argument constructor; any other value is passed on as the initial
            // capacity.
            if (capacity != -1) {
                return new android.support.v4.util.ArrayMap<>(capacity);
            } else {
                return new android.support.v4.util.ArrayMap<>();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    return new ArrayMap(capacity);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return new HashMap(capacity);
                }
            } else {
                return new HashMap(capacity);
            }
        }
    }

}
