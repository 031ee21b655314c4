/*
 * Callback with no arguments, invoked when WiFi scan results arrive.
 */
package com.lorleza.geek.sdk.event;

/**
 * WiFi 扫描结果到达的监听
 */
public interface ScanListener {
    void onScanResults();
}
