/*
 * Tracks whether scene scanning runs and owns the broadcast receiver tied to it. When the receiver
 * fires, it clears stopped and calls onWifiChanged. onWifiChanged asks WifiScanner for a quick
 * scan only while started and not paused. stopScan clears started and unregisters the receiver
 * under lock; release() does the same and then drops the singleton.
 */
package com.lorleza.geek.sdk.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleza.geek.sdk.util.DebugLogBuffer;

/**
 * 场景扫描的状态：扫描开关、WiFi 变化时重新扫描。
 */
public final class ScanManager {
    private static volatile ScanManager instance;
    public final Object lock = new Object();
    public volatile boolean started;
    public volatile boolean receiverRegistered;
    public ScanReceiver receiver;
    public volatile boolean foregroundScan;
    public volatile boolean paused;
    /** 已发起扫描、等待结果 */
    public volatile boolean stopped;
    public volatile boolean wifiCallbackEnabled;

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /** WiFi 连接变化：扫描中则重新扫描 */
    public void onWifiChanged() {
        // Both flags are checked, so a stopped or paused scan ignores WiFi changes.
        if (started && !paused) {
            WifiScanner.getInstance().scheduleQuickScan("wifi changed");
        }
    }

    public void stopScan() {
        synchronized (lock) {
            started = false;
            // Skipped when nothing is registered, so calling stopScan twice is harmless.
            if (receiverRegistered && receiver != null) {
                Context context = GeekCore.getInstance().context;
                try {
                    if (context != null) {
                        context.unregisterReceiver(receiver);
                    }
                } catch (Exception e) {
                    // Unregister errors are only reported; stopping continues.
                    ErrorReporter.report(e);
                }
                // Cleared even when unregistering threw or the context was null, so later calls
                // treat the receiver as gone.
                receiverRegistered = false;
            }
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.stopScan();
            instance = null;
        }
    }

    /** 扫描相关广播 */
    public final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogBuffer.log("scan receiver " + (intent == null ? null : intent.getAction()));
            // As an inner class it updates the outer manager's stopped flag before triggering the
            // rescan check.
            stopped = false;
            onWifiChanged();
        }
    }
}
