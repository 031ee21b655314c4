/*
 * Plain holder of a coordinate and a match result. The two-argument constructor takes latitude
 * first, the opposite of GeoFenceChecker, and matched defaults to false.
 */
package com.lorleza.geek.sdk.model;

/**
 * 经纬度坐标点，也用作围栏识别的结果
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public boolean matched;
    public String name;
    public String poiId;
    public String areaId;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
