/*
 * Holds the endpoints of a taxi query. from and to each set a latitude-longitude pair and return
 * this for chaining, as in new TaxiInfoOption().from(a, b).to(c, d). Coordinates never set stay
 * 0.0.
 */
package com.baidu.map.mecp.trip.model;

/**
 * 打车查询的起点与终点（GCJ02）
 */
public class TaxiInfoOption {

    public double fromLatitude;
    public double fromLongitude;
    public double toLatitude;
    public double toLongitude;

    public TaxiInfoOption from(double latitude, double longitude) {
        this.fromLatitude = latitude;
        this.fromLongitude = longitude;
        return this;
    }

    public TaxiInfoOption to(double latitude, double longitude) {
        this.toLatitude = latitude;
        this.toLongitude = longitude;
        return this;
    }
}
