/*
 * Keeps shop-presence state and emits the enter and leave events. Shops arrive through
 * reportLocation, which posts coordinates and passes the parsed shops to enterScenes, or through
 * direct enterScenes calls. enterScenes stores them in residentScenes, makes the first one current
 * and posts the resident-shop event. Leaving goes through markLeaving, removeScenes and
 * onWifiRemoved, which posts the ids. State changes are synchronized on the instance, while event
 * posts run outside that lock.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorleza.geek.sdk.BaseGeekCallback;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.data.AbstractHttpTask;
import com.lorleza.geek.sdk.data.HttpClientManager;
import com.lorleza.geek.sdk.data.ShopJsonCodec;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.model.ScanConfig;
import com.lorleza.geek.sdk.model.Scene;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驻店状态：当前所在门店、驻留的门店，进店（102）与离店（103）的通知。
 */
public final class SceneManager {
    private static volatile SceneManager instance;

    /** 驻留中的门店，按 sceneId */
    public final Map<String, Scene> residentScenes = new HashMap<>();
    /** 识别出但尚未确认的门店 */
    public final List<Scene> userScenes = new ArrayList<>();
    /** 各 bssid 连续出现的次数 */
    public final Map<String, Integer> countMap = new HashMap<>();
    /** countMap 中达到此次数的 AP 视为稳定 */
    public int errorCode = 3;
    /**
     * The first shop of the latest enterScenes call; cleared by onRemoveScene on a matching id, by
     * clearCurrentScene and by resetEnterShopData.
     */
    public Scene currentScene;
    public GeoPoint wifiState = new GeoPoint();
    public String localState;
    /**
     * Ids added by markLeaving; entering that shop again removes its id.
     */
    private final List<String> leavingScenes = new ArrayList<>();
    private List<ScanConfig> scanConfigs;

    public volatile boolean enableCheck;
    public volatile boolean scanning;
    public volatile boolean locating;
    public volatile boolean enabled;
    public volatile boolean foreground;
    public volatile boolean hasShopEntered;
    public volatile boolean isScanning;
    public volatile boolean checkingLeave;
    public volatile boolean networkChanged;

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** 开始一轮扫描时清空计数 */
    public static void onScanStarted() {
        // Not synchronized, unlike clearCandidates, which also empties countMap.
        getInstance().countMap.clear();
    }

    public static String clearStatus(String status) {
        // Null becomes an empty string; any other value is returned unchanged.
        return status == null ? "" : status;
    }

    public synchronized boolean hasScene(String sceneId) {
        // A null or empty id is never resident.
        return !TextUtils.isEmpty(sceneId) && residentScenes.containsKey(sceneId);
    }

    /** 最近一次 WiFi 扫描的结果，最多 max 条 */
    public List<ScanResult> getScanResults(int max) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            // Without a context, or when the system returns no list, an empty immutable list is
            // returned.
            return Collections.emptyList();
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        if (results == null) {
            return Collections.emptyList();
        }
        // max must not be negative; when trimming, the result is a subList view of the system
        // list, e.g. 30 results with max 20 gives the first 20.
        return results.size() > max ? results.subList(0, max) : results;
    }

    public List<ScanConfig> fillMissingTimestamps(Context context, List<ScanConfig> configs) {
        // Returns the given list itself, or a new empty list for null.
        return configs != null ? configs : new ArrayList<ScanConfig>();
    }

    public void applyScanConfig(List<ScanConfig> configs) {
        scanConfigs = configs;
    }

    /** 以坐标向服务端查询所在门店，查到即进店 */
    public void reportLocation(double lat, double lon) {
        // The builder takes longitude before latitude, the reverse of this method's parameters.
        String body = ShopJsonCodec.buildLocationRequest(null, null, null, GeekCore.getInstance().appKey,
                lon, lat, null, null);
        HttpClientManager.enqueueRequest(ConfigFetcher.buildUrl(Config.locatePath), body,
                new AbstractHttpTask.ResultListener() {
                    @Override
                    public void onSuccess(String resultJson) {
                        ShopJsonCodec.ParseResult result = ShopJsonCodec.parseShopResponse(resultJson);
                        // Every shop in the response is entered; a null or empty list leaves state
                        // unchanged.
                        enterScenes(result.shops);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only reported; presence state stays as it was.
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /** 进入门店：记为驻留并通知 102 */
    public void enterScenes(List<Scene> scenes) {
        // Null or empty input changes nothing and posts no event.
        if (scenes == null || scenes.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (Scene scene : scenes) {
                // Falls back to id and title so the map key and the event payload have values.
                if (scene.sceneId == null) {
                    scene.sceneId = scene.id;
                }
                if (scene.sceneName == null) {
                    scene.sceneName = scene.title;
                }
                // Keyed by sceneId, so entering the same shop twice replaces the earlier entry
                // instead of adding one.
                residentScenes.put(scene.sceneId, scene);
                // Re-entering cancels a pending leave for that shop.
                leavingScenes.remove(scene.sceneId);
            }
            // The first shop in input order becomes current, even if it was already resident.
            currentScene = scenes.get(0);
        }
        // Done after the lock is released, so posting the callback does not hold the manager.
        JSONArray shops = ShopJsonCodec.serializeShops(scenes);
        // An empty serialization skips the event, but the shops stay recorded.
        if (shops.length() == 0) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put(Constants.KEY_CODE, 1);
            // data is the shop array as a JSON string, not a nested array.
            payload.put(Constants.KEY_DATA, shops.toString());
            GeekCore.getInstance().postCallback(BaseGeekCallback.EVENT_SDK_RESIDENT_SHOP, payload);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public synchronized void removeScene(String sceneId) {
        residentScenes.remove(sceneId);
    }

    public synchronized void onRemoveScene(String sceneId) {
        // Only clears the current shop when its id matches.
        if (currentScene != null && TextUtils.equals(currentScene.sceneId, sceneId)) {
            currentScene = null;
        }
    }

    public synchronized void removeClassScene(String sceneId) {
        // Walks backward so removing an element does not skip the next; every entry with that id
        // goes.
        for (int i = userScenes.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(userScenes.get(i).sceneId, sceneId)) {
                userScenes.remove(i);
            }
        }
    }

    public synchronized void markSceneLeft(String sceneId) {
        DebugLogBuffer.log("leave " + sceneId);
    }

    public synchronized void markLeaving(String sceneId) {
        // Kept free of duplicates, so marking the same shop twice stores it once.
        if (!leavingScenes.contains(sceneId)) {
            leavingScenes.add(sceneId);
        }
    }

    public synchronized void removeScenes(List<String> sceneIds) {
        // The synchronized helpers re-enter the lock already held here; a null list throws.
        for (String id : sceneIds) {
            removeScene(id);
            removeClassScene(id);
        }
    }

    public synchronized void clearCurrentScene() {
        currentScene = null;
    }

    public synchronized void clearCandidates() {
        userScenes.clear();
        countMap.clear();
    }

    public synchronized void resetState(boolean clearLeaving) {
        localState = null;
        // Pass true to also forget pending leaves; localState is cleared either way.
        if (clearLeaving) {
            leavingScenes.clear();
        }
    }

    public synchronized void resetEnterShopData() {
        // Unlike clearCandidates, countMap is left untouched.
        residentScenes.clear();
        userScenes.clear();
        currentScene = null;
        leavingScenes.clear();
    }

    /** 离店：通知 103，data 为离开的门店 id */
    public void onWifiRemoved(List<String> sceneIds, String status, boolean notify) {
        // With notify false or no ids, nothing is posted.
        if (!notify || sceneIds == null || sceneIds.isEmpty()) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put(Constants.KEY_CODE, 1);
            // Example: ids s1 and s2 give data ["s1","s2"] as a string.
            payload.put(Constants.KEY_DATA, new JSONArray(sceneIds).toString());
            GeekCore.getInstance().postCallback(BaseGeekCallback.EVENT_SDK_LEAVE_SHOP, payload);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /** 驻留门店，随定位请求上报 */
    public synchronized JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        // HashMap order is unspecified, so the array order can differ between calls.
        for (String id : residentScenes.keySet()) {
            array.put(id);
        }
        return array;
    }

    /** 开始扫描场景：立即扫描一次 WiFi */
    public void startScanThread() {
        // Delegates to WifiScanner, tagging the request with the caller name for its logs.
        WifiScanner.getInstance().scanImmediately("startScanThread");
    }
}
