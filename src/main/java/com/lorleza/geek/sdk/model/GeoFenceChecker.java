/*
 * Holds a coordinate pair and provides a static great-circle distance in metres.
 */
package com.lorleza.geek.sdk.model;

/**
 * 围栏距离计算用的坐标点
 */
public class GeoFenceChecker {
    private static final double EARTH_RADIUS = 6378137.0;
    public double longitude;
    public double latitude;

    /**
     * Longitude comes first here, unlike GeoPoint.
     */
    public GeoFenceChecker(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /** 两点间的球面距离（米） */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine form with the WGS-84 equatorial radius: points 0.001 degrees of latitude apart
        // give 1.745e-5 rad times 6378137, about 111 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
