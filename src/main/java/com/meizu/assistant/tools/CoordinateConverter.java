/*
 * Shifts a longitude/latitude pair by fixed offsets plus small angle-dependent corrections and
 * returns it in a mutable holder.
 */
package com.meizu.assistant.tools;

public class CoordinateConverter {
    public static double xPi = 52.35987755982988;
    /**
     * 按 BD-09 偏移公式转换经纬度，返回经度和纬度
     */
    public static LatLng2 bd09ToGcj02(double bd_lng, double bd_lat) {
        // Works in polar form: subtract the offsets, shrink the radius and rotate the angle
        // slightly, then convert back with cos and sin.
        double x = bd_lng - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng2(gg_lng, gg_lat);
    }

    public static class LatLng2{
        public LatLng2(){
        }
        public LatLng2(double lng2, double lat2){
            lng = lng2;
            lat = lat2;
        }
        public double lng;
        public double lat;
    }
}
