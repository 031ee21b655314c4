/*
 * Lazily created singleton holding the ScanManager list that EventBus2 iterates on each post.
 */
package com.lorleza.geek.sdk.event;

import com.lorleza.geek.sdk.scene.ScanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 变化的观察者（扫描管理器）登记表
 */
public final class WifiObserverRegistry {
    private static volatile WifiObserverRegistry instance;
    /**
     * Public and unguarded for adds; only removeObserver synchronizes, on the instance.
     */
    public List<ScanManager> observers = new ArrayList<>();

    private WifiObserverRegistry() {
    }

    public static WifiObserverRegistry getInstance() {
        if (instance == null) {
            synchronized (WifiObserverRegistry.class) {
                if (instance == null) {
                    instance = new WifiObserverRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void removeObserver(ScanManager observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            // Nulling the list first means any holder of the old instance sees no observers. The
            // next getInstance builds a fresh registry with an empty list.
            instance.observers = null;
            instance = null;
        }
    }
}
