/*
 * Converts coordinates between WGS84, GCJ02 and BD09 with closed-form formulas. Each public method
 * goes through delta, which computes the GCJ02 offset for a point. BD09 input is first turned into
 * a GCJ02 point by a polar adjustment and then handled as GCJ02. Argument order differs: convert
 * takes longitude first, while the other two take latitude first.
 */
package com.lorleza.geek.sdk.util;

/**
 * 坐标系转换：WGS84、GCJ02（国测局）与 BD09（百度）。
 */
public final class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateConverter() {
    }

    /** WGS84 → GCJ02，参数与结果均为 [经度, 纬度] */
    public static double[] convert(double lng, double lat) {
        double[] d = delta(lat, lng);
        // delta returns latitude first, so the indices swap to give a longitude-first result.
        return new double[]{lng + d[1], lat + d[0]};
    }

    /** GCJ02 → WGS84，参数与结果均为 [纬度, 经度] */
    public static double[] gcj02ToWgs84(double lat, double lng) {
        double[] d = delta(lat, lng);
        // The offset is computed at the GCJ02 point itself, not at the unknown WGS84 one, so this
        // only approximately undoes convert.
        return new double[]{lat - d[0], lng - d[1]};
    }

    /** BD09 → WGS84，参数与结果均为 [纬度, 经度] */
    public static double[] bd09ToWgs84(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // After the fixed shift is removed, the radius and angle are adjusted by small sine and
        // cosine terms scaled by X_PI, and the GCJ02 point is rebuilt from them.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return gcj02ToWgs84(z * Math.sin(theta), z * Math.cos(theta));
    }

    /** GCJ02 相对 WGS84 的偏移 [纬度差, 经度差] */
    private static double[] delta(double lat, double lng) {
        // Both transforms take the point's offset from longitude 105, latitude 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets are divided by latitude-dependent factors built from A and EE, and the
        // 180/π factor gives the result in degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
