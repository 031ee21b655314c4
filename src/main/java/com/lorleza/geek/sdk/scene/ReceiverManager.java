/*
 * Registers, at most once, a receiver for screen-on and user-present broadcasts. When listening is
 * on and ScanManager allows foreground scans, the receiver asks WifiScanner for a quick scan.
 * register needs enabled set beforehand. stopListening only mutes the receiver, and a later
 * register call unmutes it without registering again.
 */
package com.lorleza.geek.sdk.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 亮屏 / 解锁时（配置允许的话）立即扫描一次 WiFi。
 */
public final class ReceiverManager {
    private static volatile ReceiverManager instance;
    public final Object lock = new Object();
    public Context context;
    public BroadcastReceiver receiver;
    public volatile boolean registered;
    public volatile boolean enabled;
    private volatile boolean listening;

    private ReceiverManager() {
    }

    public static ReceiverManager getInstance() {
        if (instance == null) {
            synchronized (ReceiverManager.class) {
                if (instance == null) {
                    instance = new ReceiverManager();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        // Nothing happens unless enabled was set first and a context is given.
        if (!enabled || context == null) {
            return;
        }
        synchronized (lock) {
            // Set before the registered check so a repeat call re-arms a receiver muted by
            // stopListening.
            listening = true;
            if (registered) {
                return;
            }
            // The application context is kept so the receiver is not tied to whatever component
            // was passed in.
            this.context = context.getApplicationContext();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Both conditions are read when a broadcast arrives, so changing them takes
                    // effect without re-registering.
                    if (listening && ScanManager.getInstance().foregroundScan) {
                        WifiScanner.getInstance().scheduleQuickScan("screen on");
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            this.context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void stopListening() {
        listening = false;
    }
}
