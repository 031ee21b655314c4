/*
 * Value type stored in EntryCache nodes; adjusted defaults to false.
 */
package com.lorleza.geek.sdk.model;

/**
 * 按 SSID 缓存修正过信号强度的 AP
 */
public class ApEntry {
    public String ssid;
    public String bssid;
    public String levelRatio;
    public boolean adjusted;
}
