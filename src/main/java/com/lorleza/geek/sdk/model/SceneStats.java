/*
 * Plain holder pairing a numeric time value with a list of location strings.
 */
package com.lorleza.geek.sdk.model;

import java.util.List;

/**
 * SSID 缓存中的一项：信号强度修正系数及其适用的 SSID 列表
 */
public class SceneStats {
    public double time;
    public List<String> locations;
}
