/*
 * Coordinates the local scene cache. start() and applyConfig ask GeekCore for a city's cache
 * configuration, and pause() and resume() gate a restart. clearCache empties the SSID cache and
 * releases the cache manager. FingerprintTask walks the latest WiFi scan and reports the first
 * access point found in the local AP data as the scene result. Otherwise it reports an empty-list
 * code or a no-data code.
 */
package com.lorleza.geek.sdk.scene;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorleza.geek.sdk.BaseGeekCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * 本地缓存的维护：加载、暂停、清除，以及按 WiFi 指纹查场景；记录附近 POI 查询的状态。
 */
public final class CacheStore {
    private static volatile CacheStore instance;
    public long lastReportTime;
    public volatile boolean reporting;
    private volatile boolean paused;

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    /** 清除本地的 AP 缓存 */
    public static void clearCache() {
        SsidCacheManager.getInstance().resetCache();
        SsidCacheManager.getInstance().clearEntries();
        CacheManager.InstanceHolder.INSTANCE.release();
    }

    /** 按服务端下发的城市请求缓存配置 */
    public void applyConfig(JSONObject json) {
        // A null json falls back to city 0; a json without cityId uses the current city from
        // ApDataManager.
        int cityId = json == null ? 0 : json.optInt("cityId", ApDataManager.getCityId());
        GeekCore.getInstance().requestConfig(cityId);
    }

    /** 加载当前城市的缓存配置 */
    public void start() {
        // Clearing paused here means a later resume() does nothing until pause() is called again.
        paused = false;
        GeekCore.getInstance().requestConfig(ApDataManager.getCityId());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Restarts only if pause() was called since the last start(); otherwise this is a no-op.
        if (paused) {
            start();
        }
    }

    public static synchronized void release() {
        instance = null;
    }

    /** 用最近一次 WiFi 扫描在本地 AP 缓存中查场景，结果以 111 事件回调 */
    public static final class FingerprintTask implements Runnable {
        private final CacheStore store;

        public FingerprintTask(CacheStore store) {
            this.store = store;
        }

        @Override
        public void run() {
            GeekCore core = GeekCore.getInstance();
            List<ScanResult> results = WifiScanner.getInstance().getScanResults();
            // No scan results at all is reported with its own code, distinct from results that
            // match nothing.
            if (results == null || results.isEmpty()) {
                core.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FINGERPRINT,
                        BaseGeekCallback.GET_SCENE_RESULT_AP_LIST_EMPTY);
                return;
            }
            for (ScanResult result : results) {
                // Entries without a BSSID cannot be looked up and are skipped.
                if (result.BSSID == null) {
                    continue;
                }
                // Lowercased with colons removed before lookup, e.g. AA:BB:CC:11:22:33 becomes
                // aabbcc112233.
                String bssid = result.BSSID.toLowerCase().replace(":", "");
                String site = ApDataManager.lookupApValue(result.SSID, bssid);
                if (!TextUtils.isEmpty(site)) {
                    // The first hit in scan order wins; later access points are not checked.
                    core.postResult(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FINGERPRINT, site);
                    return;
                }
            }
            // Reached only when every access point with a BSSID missed the lookup.
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FINGERPRINT,
                    BaseGeekCallback.GET_SCENE_RESULT_DATA_EMPTY);
        }
    }
}
