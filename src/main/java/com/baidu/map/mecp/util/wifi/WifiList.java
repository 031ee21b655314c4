/*
 * Holds one Wi-Fi scan and formats its leading entries as a compact string. The constructor stores
 * the list and scan time, then sorts the list in place, strongest first. This lets formatTopBssids
 * treat the first entries as the strongest.
 */
package com.baidu.map.mecp.util.wifi;

import android.net.wifi.ScanResult;

import com.baidu.map.mecp.util.Log2;

import java.util.List;
import java.util.Locale;

public class WifiList {

    private static float levelWeight = 0.75f;
    /**
     * The number of leading entries that formatDefault considers.
     */
    private static int maxCount = 15;

    public List<ScanResult> scanResults = null;
    private long scanTime = 0;
    private long createTime = 0;
    private boolean sorted = false;

    public WifiList(List<ScanResult> value, long time) {
        scanTime = time;
        this.scanResults = value;
        createTime = System.currentTimeMillis();
        sortByLevel();
    }

    /**
     * Bubble sort on level, descending, swapping inside the caller's list. It stops early after a
     * pass with no swap.
     */
    private void sortByLevel() {  //sort by level, strongest first

        if (size() < 1)
            return;

        boolean change = true;
        for (int i = scanResults.size() - 1; i >= 1 && change; i--) {
            change = false;
            for (int j = 0; j < i; j++) {
                if (scanResults.get(j).level < scanResults.get(j + 1).level) {
                    ScanResult n = scanResults.get(j + 1);
                    scanResults.set(j + 1, scanResults.get(j));
                    scanResults.set(j, n);
                    change = true;

                }
            }
        }
    }

    public int size() {
        if (scanResults == null) {
            Log2.log(" WifiList wifiList = null");
            return 0;
        }
        Log2.log(" WifiList wifiList size = " + scanResults.size());
        return scanResults.size();
    }

    /**
     * Walks the first top entries, or fewer if the list is shorter. It skips entries with level 0
     * or a null BSSID, so fewer than top may appear. Each kept entry becomes its BSSID without
     * colons, then the absolute level between semicolons, and entries are joined by "|". For
     * example, 00:11:22:33:44:55 at -40 gives 001122334455;40;. Returns null if the list is null
     * or empty, or if nothing was kept.
     */
    public String formatTopBssids(int top) {
        if (size() < 1)
            return null;

        StringBuffer wf = new StringBuffer(512);
        int n = scanResults.size();
        top = n > top ? top : n;

        boolean first = true;
        for (int i = 0; i < top; i++) {
            if (scanResults.get(i).level == 0 || scanResults.get(i).BSSID == null) {
                continue;
            }

            if (!first) {
                wf.append("|");
            } else {
                first = false;
            }

            wf.append(scanResults.get(i).BSSID.replace(":", ""));

            int level = scanResults.get(i).level;
            if (level < 0) {
                level = -level;
            }
            wf.append(String.format(Locale.CHINA, ";%d;", level));

        }
        Log2.log(" wf = " + wf.toString());
        return first ? null : wf.toString();
    }


    public String formatDefault() {
        // Any exception while formatting is printed and turned into null.
        try {
            return formatTopBssids(maxCount);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }
}
