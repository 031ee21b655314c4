/*
 * Computes great-circle distances in metres with the haversine formula, either from numeric
 * coordinates or from "lon,lat" strings, and compares a distance against a limit.
 */
package com.meizu.assistant.tools;

import android.text.TextUtils;

public class GeoUtils {

    private static double toRadians(double num) {
        return num * Math.PI / 180;
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Equatorial Earth radius in metres (WGS 84), so the result is in metres; e.g. (0,0) to
        // (0,1) gives 111319.4908.
        double R = 6378137;
        double a1 = toRadians(lat1);
        double a2 = toRadians(lat2);
        double b1 = toRadians(lon1);
        double b2 = toRadians(lon2);
        double s = 0;
        double d = a1 - a2;
        double b = b1 - b2;
        s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(d / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * R;
        // Rounds to four decimal places, a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.00;
        return s;
    }

    /**
     * get distance from pos2 -> pos1
     *
     * @param pos1
     * @param pos2
     *                  eg. 120.1,36.2 lon,lat
     */
    public static double distanceBetweenStrings(String pos1, String pos2) {
        // Empty input, or an empty latitude or longitude part below, yields 0.0, the same value as
        // for two identical points.
        if (TextUtils.isEmpty(pos1) || TextUtils.isEmpty(pos2)) {
            return 0.0;
        }

        double lat1 = 0;
        double lon1 = 0;
        double lat2 = 0;
        double lon2 = 0;

        String[] coords = pos1.split(",");
        // Strings are longitude first: for "120.1,36.2" coords[0] is longitude 120.1 and coords[1]
        // is latitude 36.2.
        String sLat1 = coords[1];
        String sLon1 = coords[0];
        if (TextUtils.isEmpty(sLat1) || TextUtils.isEmpty(sLon1)) {
            return 0.0;
        }

        coords = pos2.split(",");
        String sLat2 = coords[1];
        String sLon2 = coords[0];
        if (TextUtils.isEmpty(sLat2) || TextUtils.isEmpty(sLon2)) {
            return 0.0;
        }
        lat1 = Double.valueOf(sLat1);
        lon1 = Double.valueOf(sLon1);
        lat2 = Double.valueOf(sLat2);
        lon2 = Double.valueOf(sLon2);

        return distance(lat1, lon1, lat2, lon2);
    }

    /**
     * @param distance max distance
     * @return whether distance from (lat1,lon1) to (lat2,lon2) over max distance
     */
    public static boolean exceedsDistance(double lat1, double lon1, double lat2, double lon2, double distance) {
        // Strictly greater: a rounded distance equal to the limit does not count as exceeding it.
        if (GeoUtils.distance(lat1, lon1, lat2, lon2) > distance) {
            return true;
        } else {
            return false;
        }
    }
}
