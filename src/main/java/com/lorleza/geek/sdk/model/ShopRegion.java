/*
 * One boundary point of a shop, with latitude and longitude kept as strings.
 */
package com.lorleza.geek.sdk.model;

/**
 * 门店围栏的一个坐标点
 */
public class ShopRegion {
    public String lat;
    public String lng;
}
