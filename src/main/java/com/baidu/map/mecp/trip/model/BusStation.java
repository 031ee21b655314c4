/*
 * Mutable bean for a bus station: name, coordinates, distance, serving lines, province, city, area
 * and uid, all set through setters without validation. Numbers default to 0 and references to null
 * until set.
 */
package com.baidu.map.mecp.trip.model;

import java.util.List;

/**
 * 公交站点
 */
public class BusStation {

    private String name;
    private double latitude;
    private double longitude;
    private int distance;
    private List<String> busLines;
    private String province;
    private String city;
    private String area;
    private String uid;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    /**
     * Returns the stored list itself, so a caller's changes appear in this object.
     */
    public List<String> getBusLines() { return busLines; }
    public void setBusLines(List<String> busLines) { this.busLines = busLines; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
