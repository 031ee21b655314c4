/*
 * Matches Wi-Fi scan results against cached AP data and starts fence discerning at most once. run
 * walks the results in order, normalizes each BSSID and looks up a site id by SSID and BSSID. A
 * site that is already resident, or missing from the fence cache, is only logged. The first site
 * that passes both checks ends the scan and calls startDiscern on the manager given at
 * construction; if none passes, a single summary line is logged instead.
 */
package com.lorleza.geek.sdk.scene;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.Iterator;
import java.util.List;

/**
 * Wi-Fi扫描结果检测任务
 */
final class ScanCheckTask implements Runnable {

    final FenceManager2 fenceManager;
    /**
     * Must hold ScanResult objects; any other element fails the cast in run.
     */
    final List scanResults;

    /**
     * Both references are kept as given; run is the only reader, so a null list fails there, not
     * here.
     */
    ScanCheckTask(FenceManager2 manager, List results) {
        this.fenceManager = manager;
        this.scanResults = results;
    }

    @Override
    public final void run() {
        FenceManager2 manager = fenceManager;
        List results = scanResults;
        // An empty list skips the loop, leaves matched false and logs only the no-AP summary.
        boolean matched = false;
        Iterator iterator = results.iterator();

        // Stops at the first AP whose site is fence-cached and not already resident, then calls
        // startDiscern once; resident, uncached or unknown APs are only logged.
        while(iterator.hasNext()) {
            Object next = iterator.next();
            ScanResult result = (ScanResult) next;
            String ssid = result.SSID;
            // Lookup form is lowercase with colons removed, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "aabbccddeeff".
            String bssid = result.BSSID.toLowerCase().replace(":", "");//转小写 去:
            int level = result.level;
            // An empty or null site means the AP is unknown to the cache.
            String siteFromBssid = ApDataManager.lookupApValue(ssid, bssid);

            if (!TextUtils.isEmpty(siteFromBssid)) {
                int messageId;
                Object[] args;
                // Residence is checked before the fence cache, so a resident site is skipped even
                // when it is cached.
                if (SceneManager.getInstance().hasScene(siteFromBssid)) {
                    messageId = R.string.geek_sdk_log_current_scene_resident_no_need_enter_shop;
                    args = new Object[] {
                            siteFromBssid
                    };
                } else if (FenceManager.getInstance().isFenceCached(siteFromBssid)) {
                    DebugLogBuffer.logFormatted(R.string.geek_sdk_log_current_ap_meet_fast_enter_shop_logic, new Object[]{ssid, bssid, level, siteFromBssid});
                    matched = true;
                    break;
                } else {
                    messageId = R.string.geek_sdk_log_no_in_fence_cache_not_to_enter_shop;
                    args = new Object[] {
                            siteFromBssid
                    };
                }

                DebugLogBuffer.logFormatted(messageId, args);
            } else {
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_no_ap_cache, new Object[] {
                        ssid, bssid, level
                });
            }
        }

        if (matched) {
            manager.startDiscern();
        } else {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_no_ap_meet_discern_condition);
        }

    }
}
