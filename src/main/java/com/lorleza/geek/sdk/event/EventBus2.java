/*
 * Lazily created singleton that, on post, calls onWifiChanged on every ScanManager registered in
 * WifiObserverRegistry.
 */
package com.lorleza.geek.sdk.event;

import com.lorleza.geek.sdk.scene.ScanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 连接变化的分发：通知登记的观察者
 */
public final class EventBus2 {
    private static volatile EventBus2 instance;

    private EventBus2() {
    }

    public static EventBus2 getInstance() {
        if (instance == null) {
            synchronized (EventBus2.class) {
                if (instance == null) {
                    instance = new EventBus2();
                }
            }
        }
        return instance;
    }

    public void post() {
        WifiObserverRegistry registry = WifiObserverRegistry.getInstance();
        List<ScanManager> observers = registry.observers;
        // WifiObserverRegistry.release sets observers to null before dropping the instance, so a
        // post running at the same time can see null.
        if (observers == null) {
            return;
        }
        // Iterating a copy lets an observer remove itself during the callback without a
        // ConcurrentModificationException.
        for (ScanManager observer : new ArrayList<>(observers)) {
            observer.onWifiChanged();
        }
    }

    public static synchronized void release() {
        instance = null;
    }
}
