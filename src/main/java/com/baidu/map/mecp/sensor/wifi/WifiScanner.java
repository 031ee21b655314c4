/*
 * Keeps one process-wide WifiManager handle. start takes it from the application context and
 * requests a scan, stop clears it, and getSnapshot wraps the latest scan results with the current
 * time. A snapshot taken before start or after stop is built from null results. isSimilar compares
 * two snapshots by their shared BSSIDs.
 */
package com.baidu.map.mecp.sensor.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.baidu.map.mecp.util.wifi.WifiList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts Wi-Fi scans while started and gives the latest results as a snapshot.
 */
public class WifiScanner {

    private static final WifiScanner INSTANCE = new WifiScanner();

    private WifiManager wifiManager;

    public static WifiScanner getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public void stop() {
        wifiManager = null;
    }

    public WifiList getSnapshot() {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        return new WifiList(results, System.currentTimeMillis());
    }

    /**
     * True when at least the given share of the access points of the larger snapshot are in both.
     */
    public static boolean isSimilar(WifiList a, WifiList b, float threshold) {
        // Two empty snapshots count as similar, but an empty one never matches a non-empty one.
        if (a.size() == 0 || b.size() == 0) {
            return a.size() == b.size();
        }
        Set<String> bssids = new HashSet<>();
        for (ScanResult r : a.scanResults) {
            bssids.add(r.BSSID);
        }
        int common = 0;
        for (ScanResult r : b.scanResults) {
            if (bssids.contains(r.BSSID)) {
                common++;
            }
        }
        // With sizes 10 and 8 and a threshold of 0.6, at least 6 of b's results must have a BSSID
        // seen in a.
        return common >= threshold * Math.max(a.size(), b.size());
    }
}
