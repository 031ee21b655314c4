/*
 * Holds the latest WiFi scan results in one shared static list.
 */
package com.lorleza.geek.sdk.scene;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近一次 WiFi 扫描结果
 */
public final class ScanCache {
    static final List<ScanResult> results = new ArrayList<>();

    private ScanCache() {
    }

    public static void release() {
        // The list itself is the lock, so other code touching results must synchronize on it too.
        synchronized (results) {
            results.clear();
        }
    }
}
