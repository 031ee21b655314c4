/*
 * Plain holder with public fields; cached and valid stay false until set.
 */
package com.lorleza.geek.sdk.model;

/**
 * AP 缓存中的一项（来自数据库或内存缓存）
 */
public class ApCacheEntry {
    public String ssid;
    public String bssid;
    public String key;
    public String secret;
    public String identifier;
    public String name;
    public String value;
    public String ratio;
    public boolean cached;
    public boolean valid;
}
