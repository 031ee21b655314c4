/*
 * Plain holder; startTime and endTime stay 0 until assigned.
 */
package com.lorleza.geek.sdk.model;

/**
 * 一个 AP：定位请求中的扫描项，或一次 WiFi 连接的起止时间
 */
public class ApInfo {
    public String name;
    public int value;
    public String mac;
    public int type;
    public String extra;
    public String ssid;
    public String bssid;
    public long startTime;
    public long endTime;
}
