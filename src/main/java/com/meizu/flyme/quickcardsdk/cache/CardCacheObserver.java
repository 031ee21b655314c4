/*
 * A process-wide singleton shared by the card cache handlers and keyed by cache key. For each key
 * it holds the listeners, a flag for a pending network request, a flag for a disk read, and an
 * exposure count. Handlers set the flags to avoid duplicate work; the handler that gets a result
 * calls notifyUpdate or notifyUpdateFor, which calls every listener for the key and then clears
 * the matching flag. Exposure counts are cached in memory and mirrored to ConfigLoader's default
 * store so they persist.
 */
package com.meizu.flyme.quickcardsdk.cache;

import android.text.TextUtils;

import com.meizu.flyme.quickcardsdk.internal.ConfigLoader;
import com.meizu.flyme.quickcardsdk.internal.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardCacheObserver {
    private static volatile CardCacheObserver sInstance;

    private CardCacheObserver() {}

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static CardCacheObserver getInstance() {
        if (sInstance == null) {
            synchronized (CardCacheObserver.class) {
                if (sInstance == null) {
                    sInstance = new CardCacheObserver();
                }
            }
        }
        return sInstance;
    }

    /**
     * Listeners per cache key in registration order; registering the same listener twice adds it
     * twice.
     */
    private Map<String, List<CardCacheListener>> observersByKey = new HashMap<>();//监听
    //是否请求过了，如果请求过，则说明网络上数据就不会再返回，只需要检测内存缓存的变化了
    private Map<String, Boolean> networkFlags = new HashMap<>();//网络加载过了
    private Map<String, Boolean> diskFlags = new HashMap<>();//本地缓存是否读取过了
    /**
     * In-memory copy of the exposure counts, filled lazily from ConfigLoader.
     */
    private Map<String, Integer> exposedCounts = new HashMap<>();//曝光描述

    /**
     * Listeners run synchronously on the caller's thread, then fromNetwork picks which flag to
     * clear: the network flag for a network reply, the disk flag for a disk hit. If no listener
     * was ever registered for the key it returns before clearing any flag.
     */
    public void notifyUpdate(String cacheKey, boolean fromNetwork) {
        List<CardCacheListener> observers = observersByKey.get(cacheKey);
        if (observers == null) {
            return;
        }
        Logger.debug("GameCacheObserver", "notifyUpdate---" + observers.size());
        for (CardCacheListener observer : observers) {
            observer.onCacheChanged();
        }
        if (fromNetwork) {
            networkFlags.put(cacheKey, false);
        } else {
            diskFlags.put(cacheKey, false);
        }
    }

    /**
     * Same as notifyUpdate, but hands errorMsg to each listener's onCacheChangedFor.
     */
    public void notifyUpdateFor(String cacheKey, final String errorMsg, boolean fromNetwork) {
        List<CardCacheListener> observers = observersByKey.get(cacheKey);
        if (observers == null) {
            return;
        }
        for (CardCacheListener observer : observers) {
            observer.onCacheChangedFor(errorMsg);
        }
        if (fromNetwork) {
            networkFlags.put(cacheKey, false);
        } else {
            diskFlags.put(cacheKey, false);
        }
    }

    public void registerObserver(String cacheKey, CardCacheListener observer) {
        // Seeds both flags with false the first time a key is seen; this runs before the null and
        // empty checks below.
        if (networkFlags.get(cacheKey) == null) {
            networkFlags.put(cacheKey, false);
        }
        if (diskFlags.get(cacheKey) == null) {
            diskFlags.put(cacheKey, false);
        }

        if (observer == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        List<CardCacheListener> observers = observersByKey.get(cacheKey);
        if (observers != null) {
            observers.add(observer);
        } else {
            observers = new ArrayList<>();
            observersByKey.put(cacheKey, observers);
            observers.add(observer);
        }
    }

    /**
     * Removes one occurrence. An emptied list stays in the map, so later notifications still reach
     * the flag-clearing step.
     */
    public void unregisterObserver(String cacheKey, CardCacheListener observer) {
        if (observer == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        List<CardCacheListener> observers = observersByKey.get(cacheKey);
        if (observers != null) {
            Logger.debug("GameCacheObserver", "unRegisterObserverListener---" + observers.size());
            observers.remove(observer);
        }
    }

    /**
     * A key with no entry reads as not requested.
     */
    public boolean isNetworkRequested(String cacheKey) {
        return networkFlags.get(cacheKey) == null ? false : networkFlags.get(cacheKey);
    }

    public boolean isDiskRequested(String cacheKey) {
        return diskFlags.get(cacheKey) == null ? false : diskFlags.get(cacheKey);
    }

    public void setNetworkRequested(String cacheKey, boolean isRequested) {
        networkFlags.put(cacheKey, isRequested);
    }

    public void setDiskRequested(String cacheKey, boolean isRequested) {
        diskFlags.put(cacheKey, isRequested);
    }

    /**
     * The first read for a key loads the stored value under key + "exposedCount", default 0; later
     * reads use memory.
     */
    public int getExposedCount(String cacheKey) {
        if (exposedCounts.get(cacheKey) == null) {
            int exposedCount = ConfigLoader.getInstance().getInt(ConfigLoader.getDefaultStore(), cacheKey + "exposedCount", 0);
            exposedCounts.put(cacheKey, exposedCount);
        }
        return exposedCounts.get(cacheKey);
    }

    /**
     * Writes through to both memory and the persisted store.
     */
    public void setExposedCount(String cacheKey, int count) {
        exposedCounts.put(cacheKey, count);
        ConfigLoader.getInstance().putInt(ConfigLoader.getDefaultStore(), cacheKey + "exposedCount", count);
    }

    /**
     * Implemented by CardCacheHandler: onCacheChanged follows a successful result or a fresh disk
     * hit, and onCacheChangedFor follows a network error.
     */
    public interface CardCacheListener {
        void onCacheChanged();
        void onCacheChangedFor(final String errorMsg);
    }

}
