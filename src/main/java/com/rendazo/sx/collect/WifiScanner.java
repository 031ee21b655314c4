/*
 * Wraps WifiManager to turn Wi-Fi scan results into a short, sorted list of SceneSignal entries.
 * The list goes to a subclass through onScanResult, or onScanFailed is called when location
 * permission is missing on runtime-permission devices. startScan triggers a platform scan and
 * resets the counter; requestScan then reads the latest results into scanResults, and
 * buildWifiList sorts and filters them. release drops the context and cached results but keeps the
 * WifiManager.
 */
package com.rendazo.sx.collect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rendazo.sx.SdkLog;
import com.rendazo.sx.model.SceneSignal;
import com.rendazo.sx.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class WifiScanner {
    private Context context;
    private WifiManager wifiManager;
    private List<ScanResult> scanResults;
    /**
     * Counts requestScan calls since the last startScan. It starts at 6, so a requestScan made
     * before any startScan still reads results.
     */
    private int scanCounter = 6;

    public WifiScanner(Context context) {
        this.context = context;
        initWifiManager();
    }

    private void initWifiManager() {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns an empty list when no results are cached or the cache is empty. Otherwise it sorts a
     * copy strongest first, with the connected access point pinned at the front. It then keeps at
     * most the first 15 sorted entries whose level is at least -80 dBm, with colons stripped from
     * each BSSID.
     */
    private List<SceneSignal> buildWifiList() {
        SdkLog.logInfo("get wifi list");
        List<SceneSignal> beaconList = new ArrayList<>();
        List<ScanResult> scanlist = new ArrayList<>();
        if (scanResults != null) {
            if (scanResults.isEmpty()) {
                return beaconList;
            }
            scanlist.addAll(scanResults);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bssid = null;
            boolean onType = false;
            if (wifiInfo != null && (bssid = wifiInfo.getBSSID()) != null) {
                onType = true;
            }
            // Sort by signal strength, keeping the connected access point first
            int scanlistlen = scanlist.size();
            // Swap sort: position i keeps the connected BSSID if it already holds it, takes it
            // from j when found there, or otherwise takes any stronger j. For example, levels A
            // -70, B -50, C -60 with C connected end as C, B, A.
            for (int i = 0; i < scanlistlen - 1; i++) {
                for (int j = i + 1; j < scanlistlen; j++) {
                    ScanResult scan1 = scanlist.get(i);
                    ScanResult scan2 = scanlist.get(j);
                    String s1 = scan1.BSSID;
                    String s2 = scan2.BSSID;
                    boolean flag = false;
                    if (onType) {
                        if (s1.equals(bssid)) {
                            continue;
                        }

                        if (s2.equals(bssid)) {
                            flag = true;
                        } else {
                            if (scan1.level < scan2.level) {
                                flag = true;
                            }
                        }
                    } else {
                        if (scan1.level < scan2.level) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        scanlist.set(i, scan2);
                        scanlist.set(j, scan1);
                    }
                }

            }
            // beaconCount counts examined entries starting from 1, so the limit 0 + 15 stops after
            // the fifteenth entry, even if some were dropped for a weak signal.
            int beaconCount = 1;
            int maxbeacoff = 0;
            int strongbeacoff = -80;
            int ScanSize = 15;
            for (Iterator<ScanResult> iterator = scanlist.iterator(); iterator.hasNext(); ) {
                ScanResult result = iterator.next();
                if (beaconCount > maxbeacoff + ScanSize) {
                    return beaconList;
                }
                if (result != null) {
                    if (result.level >= strongbeacoff) {
                        SceneSignal temp = new SceneSignal();
                        temp.setBssid(result.BSSID.replace(":", ""));
                        temp.setSsid(result.SSID);
                        temp.setRssi(result.level);
                        beaconList.add(temp);
                    }
                }
                beaconCount++;
            }
        }
        return beaconList;
    }

    /**
     * Increments the counter; once it reaches minCount, it reads the platform's cached results and
     * passes the built list to onScanResult. On runtime-permission devices without location
     * permission, it calls onScanFailed and stops. Below minCount it asks for a fresh platform
     * scan instead. Exceptions are swallowed, so no callback fires for them.
     */
    public void requestScan() {
        try {
            scanCounter++;
            int minCount = 1;
            if (scanCounter >= minCount) {
                if (PermissionUtils.supportsRuntimePermissions(context)) {
                    if (!PermissionUtils.hasLocationPermission(context)) {
                        onScanFailed();
                        SdkLog.logError("you should apply relative permission first");
                        return;
                    }
                    scanResults = wifiManager.getScanResults();
                    onScanResult(buildWifiList());
                } else {
                    scanResults = wifiManager.getScanResults();
                    onScanResult(buildWifiList());
                }

            } else {
                wifiManager.startScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onScanResult(List<SceneSignal> sceneSignals);

    public abstract void onScanFailed();

    /**
     * Only when Wi-Fi is enabled does this reset the counter and ask the platform to scan;
     * otherwise it only logs.
     */
    public void startScan() {
        try {
            String log = "wifi disable, no scan wifi list";
            if (wifiManager.isWifiEnabled()) {
                scanCounter = 0;
                wifiManager.startScan();
                log = "start scan wifi list";
            }
            SdkLog.logInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        scanResults = null;
        context = null;
    }
}
