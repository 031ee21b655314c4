/*
 * Plain holder of one bssid and its signal level.
 */
package com.lorleza.geek.sdk.model;

/**
 * 定位请求中的一条附加扫描记录
 */
public class NeighborCell {
    public String bssid;
    public int level;
}
