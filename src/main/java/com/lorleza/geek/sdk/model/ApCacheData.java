/*
 * Plain holder of public fields with no behaviour; numbers default to 0 and strings to null until
 * set.
 */
package com.lorleza.geek.sdk.model;

/**
 * 服务端下发的一份缓存文件描述（WiFi/GPS/LBS/围栏/基站/蓝牙），及下载后的内容
 */
public class ApCacheData {
    public int cityId;
    public String ssid;
    public int cellType;
    public String url;
    public String encryptKey;
    public String md5;
    public String version;
    public int priority;
    public int status;
    public String remark;
    public int level;
    public long time;
    public String updateTime;
    public int index;
    public String content;
}
