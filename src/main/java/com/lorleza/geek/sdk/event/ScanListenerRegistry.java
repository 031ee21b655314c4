/*
 * Eagerly created singleton exposing a public mutable listener list. It adds no locking, so
 * callers that add or iterate concurrently must synchronize themselves.
 */
package com.lorleza.geek.sdk.event;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 扫描结果监听的登记表
 */
public final class ScanListenerRegistry {
    private static final ScanListenerRegistry INSTANCE = new ScanListenerRegistry();
    public List<ScanListener> listeners = new ArrayList<>();

    private ScanListenerRegistry() {
    }

    public static ScanListenerRegistry getInstance() {
        return INSTANCE;
    }
}
