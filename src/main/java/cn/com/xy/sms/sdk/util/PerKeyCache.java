/*
 * Keeps a static registry of cache instances, one per cache key, each holding many concurrent maps
 * and synchronized sets of JSON configs, rules, results and pending or loaded key markers. Static
 * helpers find or create an instance, then clear groups of its collections or remove one key from
 * them. Removal is exact on the config maps, a plain prefix match on the rule, result and pending
 * collections, and a "key_" prefix match on the extra, loading and loaded collections. Most
 * operations swallow any Throwable, so a failure ends that sweep silently. ConfigGuardedMap can
 * drop writes depending on a runtime SDK config value.
 */
package cn.com.xy.sms.sdk.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.com.xy.sms.sdk.service.urlpreview.UrlPreviewService;

public final class PerKeyCache {
    /**
     * Registry shared by all callers; each cache key maps to its own instance.
     */
    private static Map<String, PerKeyCache> instances = new ConcurrentHashMap<>();
    private Map<String, JSONObject> reservedConfigs;
    public final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /**
     * Writes through put or putAll here can be silently dropped; see ConfigGuardedMap.
     */
    public final ConfigGuardedMap<String, JSONObject> cachedConfigs = new ConfigGuardedMap<>();
    public final Set<String> syncedKeys = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> failedKeys = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, Map<String, Object>> paramsByKey = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> ruleCache = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> resultCache = new ConcurrentHashMap<>();
    public final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> pendingRequests = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, JSONObject> templateCache = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> extraCache;
    public final Set<String> loadingKeys;
    public final Set<String> loadedKeys;
    public final Map<String, JSONObject> nodeCache;
    public final Map<String, JSONObject> queryCache;
    public final Set<String> queryKeys;
    public final Map<String, JSONObject> mapCache;
    public final Set<String> mapKeys;
    public final Map<String, JSONObject> fallbackCache;
    public final Set<String> fallbackKeys;
    public final Map<String, JSONObject> sceneCache;
    public final Set<String> sceneQueue;
    public final Map<String, JSONObject> ruleConfigs;
    public final Set<String> ruleKeys;
    /**
     * The fields from here on are not final and may be replaced by other code.
     */
    public Map<String, JSONObject> mergedConfigs;
    public Map<String, JSONObject> defaultConfigs;
    public ConfigGuardedMap<String, JSONArray> arrayCache;
    public Set<String> activeKeys;
    public Set<String> expiredKeys;

    public PerKeyCache() {
        new ConcurrentHashMap<>();
        this.nodeCache = new ConcurrentHashMap<>();
        this.queryCache = new ConcurrentHashMap<>();
        this.queryKeys = Collections.synchronizedSet(new HashSet<>());
        this.mapCache = new ConcurrentHashMap<>();
        this.mapKeys = Collections.synchronizedSet(new HashSet<>());
        this.fallbackCache = new ConcurrentHashMap<>();
        this.fallbackKeys = Collections.synchronizedSet(new HashSet<>());
        this.sceneCache = new ConcurrentHashMap<>();
        this.sceneQueue = Collections.synchronizedSet(new HashSet<>());
        this.ruleConfigs = new ConcurrentHashMap<>();
        this.ruleKeys = Collections.synchronizedSet(new HashSet<>());
        this.mergedConfigs = new ConcurrentHashMap<>();
        this.defaultConfigs = new ConcurrentHashMap<>();
        this.arrayCache = new ConfigGuardedMap<>();
        this.activeKeys = Collections.synchronizedSet(new HashSet<>());
        this.expiredKeys = Collections.synchronizedSet(new HashSet<>());
        this.extraCache = new ConcurrentHashMap<>();
        this.loadingKeys = Collections.synchronizedSet(new HashSet<>());
        this.loadedKeys = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Only looks up and never creates, so this returns null for an unregistered key.
     */
    public static PerKeyCache getInstance(String cacheKey) {
        return instances.get(cacheKey);
    }

    /**
     * Clears only the rule, result and pending collections of each instance and keeps the
     * instances registered. An exception stops the loop, leaving later instances as they were.
     */
    public static void clearAllCaches() {
        try {
            Iterator<Map.Entry<String, PerKeyCache>> iterator = instances.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, PerKeyCache> entry = iterator.next();
                entry.getValue().ruleCache.clear();
                entry.getValue().resultCache.clear();
                entry.getValue().pendingKeys.clear();
                entry.getValue().pendingRequests.clear();
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * A null map is ignored and creates no instance. Otherwise the entries are merged into
     * mergedConfigs, registering a new instance if needed.
     */
    public static void putConfigs(String cacheKey, Map<String, JSONObject> configs) {
        if (configs != null) {
            getOrCreate(cacheKey).mergedConfigs.putAll(configs);
        }
    }

    /**
     * Does nothing when StringUtils.isNull reports the key, so an empty key cannot match every
     * entry.
     */
    private void removeMapKeysWithPrefix(Map<String, JSONObject> cache, String cacheKey) {
        if (!StringUtils.isNull(cacheKey)) {
            removeKeysWithPrefix(cache.keySet(), cacheKey);
        }
    }

    private void removeSetKeysWithPrefix(Set<String> cache, String cacheKey) {
        if (!StringUtils.isNull(cacheKey)) {
            removeKeysWithPrefix(cache, cacheKey);
        }
    }

    /**
     * Returns the registered instance, or makes and registers a new empty one, so the result is
     * never null.
     */
    public static PerKeyCache getOrCreate(String cacheKey) {
        PerKeyCache cache = getInstance(cacheKey);
        if (cache == null) {
            cache = new PerKeyCache();
            instances.put(cacheKey, cache);
        }

        return cache;
    }

    /**
     * Merges into the plain configs map, not the guarded cachedConfigs, so these writes are never
     * dropped by the config switch.
     */
    public static void putCachedConfigs(String cacheKey, Map<String, JSONObject> configs) {
        if (configs != null) {
            getOrCreate(cacheKey).configs.putAll(configs);
        }
    }

    /**
     * Matches on cacheKey + "_". With key "abc", "abc_1" is removed but "abc" and "abcd" stay.
     * Iterator.remove works on the backing collection, so removing from a map's key set also
     * removes the entry. Null keys are skipped by the inner loop.
     */
    private static void removeKeysWithPrefix(Set<String> cache, String cacheKey) {
        try {
            Iterator<String> iterator = cache.iterator();

            while(true) {
                String key;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    key = iterator.next();
                } while(StringUtils.isNull(key));

                if (key.startsWith(cacheKey + "_")) {
                    iterator.remove();
                }
            }
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Empties the instance with both clearAll and clearPrimary but leaves it registered. The URL
     * preview cleanup runs even when no instance exists.
     */
    public static void resetKey(String cacheKey) {
        PerKeyCache cache = getInstance(cacheKey);
        if (cache != null) {
            cache.clearAll();
            cache.clearPrimary();
        }

        UrlPreviewService.clearUnsupported();
    }

    /**
     * Applies the full per-key removal of removeKey to every registered instance.
     */
    public static void removeKeyEverywhere(String cacheKey) {
        try {
            Iterator<Map.Entry<String, PerKeyCache>> iterator = instances.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, PerKeyCache> entry = iterator.next();
                entry.getValue().removeKey(cacheKey);
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Clears each instance before dropping the registry, so callers still holding an instance see
     * it emptied. Primary and node caches are not cleared here. Exceptions are not caught.
     */
    public static void clearAllInstances() {
        Iterator<Map.Entry<String, PerKeyCache>> iterator = instances.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, PerKeyCache> entry = iterator.next();
            entry.getValue().clearAll();
        }

        instances.clear();
    }

    /**
     * Same four collections as clearAllCaches, but for one instance only; an unknown key does
     * nothing.
     */
    public static void clearRuleCaches(String cacheKey) {
        try {
            PerKeyCache cache = instances.get(cacheKey);
            if (cache != null) {
                cache.ruleCache.clear();
                cache.resultCache.clear();
                cache.pendingKeys.clear();
                cache.pendingRequests.clear();
            }
        } catch (Throwable e) {
            ;
        }

    }

    private void clearSecondaryCaches() {
        this.templateCache.clear();
        this.extraCache.clear();
        this.loadingKeys.clear();
        this.loadedKeys.clear();
    }

    /**
     * Narrower than removeKeyEverywhere: the synced, failed and expired keys, the pending sets and
     * the loading and loaded sets are left untouched.
     */
    public static void removeKeyFromRules(String cacheKey) {
        try {
            Iterator<Map.Entry<String, PerKeyCache>> iterator = instances.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, PerKeyCache> entry = iterator.next();
                entry.getValue().removeKeyFromCaches(cacheKey);
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * mergedConfigs loses only the exact key. The extra, loading and loaded collections lose every
     * "key_" entry.
     */
    private void removeKeyFromLoaded(String cacheKey) {
        this.mergedConfigs.remove(cacheKey);
        this.removeMapKeysWithPrefix(this.extraCache, cacheKey);
        this.removeSetKeysWithPrefix(this.loadingKeys, cacheKey);
        this.removeSetKeysWithPrefix(this.loadedKeys, cacheKey);
    }

    /**
     * Config maps lose the exact key, but ruleCache and resultCache use startsWith without "_", so
     * "abc" also removes "abcd_x". Removing while iterating is allowed because ConcurrentHashMap
     * iterators are weakly consistent.
     */
    private void removeKeyFromCaches(String cacheKey) {
        try {
            this.configs.remove(cacheKey);
            this.cachedConfigs.remove(cacheKey);
            this.mergedConfigs.remove(cacheKey);
            this.arrayCache.remove(cacheKey);
            this.defaultConfigs.remove(cacheKey);
            Iterator<Map.Entry<String, JSONObject>> iterator = this.ruleCache.entrySet().iterator();

            Map.Entry<String, JSONObject> entry;
            String entryKey;
            while(iterator.hasNext()) {
                entry = iterator.next();
                entryKey = entry.getKey();
                if (!StringUtils.isNull(entryKey) && entryKey.startsWith(cacheKey)) {
                    this.ruleCache.remove(entryKey);
                }
            }

            iterator = this.resultCache.entrySet().iterator();

            while(iterator.hasNext()) {
                entry = iterator.next();
                entryKey = entry.getKey();
                if (!StringUtils.isNull(entryKey) && entryKey.startsWith(cacheKey)) {
                    this.resultCache.remove(entryKey);
                }
            }

            this.queryCache.remove(cacheKey);
            this.templateCache.remove(cacheKey);
            this.extraCache.remove(cacheKey);
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Clears the collections that clearAll leaves alone: configs, cachedConfigs and the synced and
     * failed key sets.
     */
    public final void clearPrimary() {
        try {
            this.configs.clear();
            this.cachedConfigs.clear();
            this.syncedKeys.clear();
            this.failedKeys.clear();
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Clears node and query state, which neither clearAll nor clearPrimary touch.
     */
    public final void clearNodeCaches() {
        try {
            this.nodeCache.clear();
            this.queryCache.clear();
            this.queryKeys.clear();
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Leaves configs, cachedConfigs, syncedKeys, failedKeys and the node, query, map, fallback and
     * scene collections intact.
     */
    public final void clearAll() {
        try {
            this.mergedConfigs.clear();
            this.defaultConfigs.clear();
            this.arrayCache.clear();
            this.activeKeys.clear();
            this.expiredKeys.clear();
            this.ruleCache.clear();
            this.resultCache.clear();
            this.pendingKeys.clear();
            this.pendingRequests.clear();
            this.ruleKeys.clear();
            this.ruleConfigs.clear();
            this.clearSecondaryCaches();
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * First does the exact and prefix removal of removeKeyFromCaches. Then it drops the key from
     * the status sets, prefix-matches the pending sets, and last clears the "key_" entries of the
     * loaded collections.
     */
    public final void removeKey(String cacheKey) {
        try {
            this.removeKeyFromCaches(cacheKey);
            this.syncedKeys.remove(cacheKey);
            this.failedKeys.remove(cacheKey);
            this.expiredKeys.remove(cacheKey);
            Iterator<String> iterator = this.pendingKeys.iterator();

            String key;
            while(iterator.hasNext()) {
                key = iterator.next();
                if (!StringUtils.isNull(key) && key.startsWith(cacheKey)) {
                    iterator.remove();
                }
            }

            iterator = this.pendingRequests.iterator();

            while(iterator.hasNext()) {
                key = iterator.next();
                if (!StringUtils.isNull(key) && key.startsWith(cacheKey)) {
                    iterator.remove();
                }
            }

            this.removeKeyFromLoaded(cacheKey);
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * String here is a type parameter that hides java.lang.String inside this class.
     */
    public static final class ConfigGuardedMap<String, T> extends ConcurrentHashMap<String, T> {
        /**
         * Always stores, skipping the config check done by put.
         */
        public final T putRaw(String key, T value) {
            return super.put(key, value);
        }

        @Override
        public final T put(String key, T value) {
            // Reads the config on every call. If it equals "true" in any case, nothing is stored
            // and the given value is returned instead of the previous mapping.
            return !"true".equalsIgnoreCase(DuoquUtils.getSdkDoAction().getConfig(1808310953, null)) ? super.put(key, value) : value;
        }

        @Override
        public final void putAll(Map<? extends String, ? extends T> from) {
            // The same check drops the whole batch at once; no entry of it is stored.
            if (!"true".equalsIgnoreCase(DuoquUtils.getSdkDoAction().getConfig(1808310953, null))) {
                super.putAll(from);
            }

        }
    }
}
