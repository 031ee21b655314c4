/*
 * Updates FenceManager2's shared fence state from each location fix, working directly on its
 * counters, intervals and collections. A failed fix is retried at the manager's current interval
 * up to twice; after that all fences are dropped and locating stops. A received fix is converted,
 * tested against every fence polygon, and tested again after subtracting the offset in
 * SceneManager.wifiState when one exists; near fences are marked in fenceStates and far ones
 * unmarked. The recent-distance window then sets waitInterval. When no fence is near, the listener
 * either schedules a Wi-Fi scan or, when there are no scan results, removes resident AP-matched
 * scenes as left.
 */
package com.lorleza.geek.sdk.scene;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.location.LocationManager;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.model.Scene;
import com.lorleza.geek.sdk.util.CoordinateConverter;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用以检测用户所在场景的位置监听器
 */
final class LocationCheckListener extends LocationManager.LocationListener {

    final FenceManager2 fenceManager;

    LocationCheckListener(FenceManager2 manager) {
        this.fenceManager = manager;
    }

    @Override
    public final void onLocationFailed() {
        FenceManager2 manager = this.fenceManager;
        ++manager.retryCount;
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_location_retry_times, new Object[]{manager.retryCount});
        // retryCount counts consecutive failures and is reset by any fix. Counts 1 and 2 retry,
        // and the third failure clears fenceStates and fences, restores BASE_VALUE and stops
        // locating.
        if (manager.retryCount <= 2) {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_location_retry_failed_twice_use_gps);
            LocationManager.getInstance().requestLocation(manager.locationInterval);
        } else {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_retry_much_time_leave_shop);
            manager.fenceStates.clear();
            manager.fences.clear();
            manager.locationInterval = Config.BASE_VALUE;
            FenceManager2.stopLocating();
        }

    }

    @Override
    public final void onLocationReceived(Location location) {
        FenceManager2 manager = this.fenceManager;
        manager.retryCount = 0;

        // 坐标转换
        double[] converted = CoordinateConverter.convert(location.getLongitude(), location.getLatitude());

        GeoPoint point = new GeoPoint(converted[1], converted[0]);
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_location_success, new Object[]{point.longitude, point.latitude});
        Iterator iterator = manager.fences.iterator();
        boolean inFence = false;
        while (iterator.hasNext()) {
            Scene scene = (Scene) iterator.next();
            FenceManager.getInstance();
            boolean near = FenceManager.isNearFence(point, scene.polygon);
            DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_check, new Object[]{scene.sceneName, near});
            // With an offset present, the point minus that offset is tested again, and that second
            // result replaces the first, so only the corrected test decides the scene's state.
            GeoPoint offset = SceneManager.getInstance().wifiState;
            if (offset != null) {
                double latOffset = point.latitude - offset.latitude;
                double lonOffset = point.longitude - offset.longitude;
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_location_success_correct, new Object[]{lonOffset, latOffset});
                FenceManager.getInstance();
                GeoPoint correctedPoint = new GeoPoint(latOffset, lonOffset);
                near = FenceManager.isNearFence(correctedPoint, scene.polygon);
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_check_correct, new Object[]{scene.sceneName, near});
            } else {
                DebugLogBuffer.log("偏移量为空，不需要修正围栏经纬度");
            }

            // A far fence loses its state and clears the whole distance window, which also forces
            // the default waitInterval below. A near fence is stored with false, because
            // isNotInFence reads only whether the key exists.
            if (!near) {
                manager.fenceStates.remove(scene.sceneId);
                manager.recentDistances.clear();
                manager.waitInterval = Config.WAIT_INTERVAL;
            } else {
                manager.fenceStates.put(scene.sceneId, false);
                inFence = true;
            }
        }

        // With five or more entries, more than three distances under 50 (four or more) lengthen
        // the wait to WAIT_INTERVAL * WAIT_FACTOR. Example: 10, 20, 60, 30, 40 has four under 50
        // and lengthens it, while 10, 60, 70, 30, 40 has only three and keeps WAIT_INTERVAL.
        if (manager.recentDistances != null && manager.recentDistances.size() >= 5) {
            int nearCount = 0;

            for (Iterator distanceIterator = manager.recentDistances.iterator(); distanceIterator.hasNext(); ) {
                Float boxedDistance = (Float) distanceIterator.next();
                float distance = boxedDistance;
                if (distance < 50.0F) {
                    ++nearCount;
                }
            }

            if (nearCount > 3) {
                manager.waitInterval = Config.WAIT_INTERVAL * Config.WAIT_FACTOR;
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_change_fence_location_gap, new Object[]{manager.waitInterval});
            } else {
                manager.waitInterval = Config.WAIT_INTERVAL;
            }
        } else {
            manager.waitInterval = Config.WAIT_INTERVAL;
        }

        // No fence is near, so the interval returns to BASE_VALUE, and any existing Wi-Fi scan
        // results defer the leave decision to a quick scan.
        if (!inFence) {
            manager.locationInterval = Config.BASE_VALUE;
            List<ScanResult> scanResults = WifiScanner.getInstance().getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                DebugLogBuffer.logResource(R.string.geek_sdk_log_no_scene_in_fence_scan_wifi);
                WifiScanner.getInstance().scheduleQuickScan("没有在围栏中的场景,扫描wifi");
            } else {
                DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_leave_and_no_wifi_leave_shop);
                ArrayList<String> leftSceneIds = new ArrayList<>();
                // Without scan results, a scene counts as left only when SceneManager holds it as
                // resident and ApMatcher accepts its matchType. It is removed through the iterator
                // so the list can shrink while being walked, and then SceneManager's removal and
                // leaving steps run for it.
                Iterator sceneIterator = manager.fences.iterator();

                while (sceneIterator.hasNext()) {
                    Scene leftScene = (Scene) sceneIterator.next();
                    SceneManager sceneManager = SceneManager.getInstance();
                    String sceneId = leftScene.sceneId;
                    boolean resident;
                    if (sceneManager.residentScenes != null) {
                        resident = sceneManager.residentScenes.containsKey(sceneId);
                    } else {
                        resident = false;
                    }

                    if (resident && ApMatcher.getInstance().matches(leftScene.matchType)) {
                        leftSceneIds.add(leftScene.sceneId);
                        sceneIterator.remove();
                        SceneManager.getInstance().removeScene(leftScene.sceneId);
                        SceneManager.getInstance().onRemoveScene(leftScene.sceneId);
                        SceneManager.getInstance().removeClassScene(leftScene.sceneId);
                        SceneManager.getInstance().markSceneLeft(leftScene.sceneId);
                        SceneManager.getInstance().markLeaving(leftScene.sceneId);
                    }
                }

                // One onWifiRemoved call covers every scene that left on this fix, together with
                // the cleared local status, and movement tracking then restarts; nothing runs when
                // no scene qualified.
                if (!leftSceneIds.isEmpty()) {
                    String status = SceneManager.clearStatus(SceneManager.getInstance().localState);
                    SceneManager.getInstance().onWifiRemoved(leftSceneIds, status, true);
                    MovementChecker.getInstance().resetState();
                }
            }
        }

    }
}
