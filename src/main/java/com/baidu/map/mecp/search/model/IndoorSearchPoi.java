/*
 * Immutable result of an indoor search; coordinates are kept as strings and distance as an int,
 * all fixed in the constructor.
 */
package com.baidu.map.mecp.search.model;

/**
 * 室内搜索结果
 */
public class IndoorSearchPoi {

    private final String address;
    private final String floor;
    private final String name;
    private final String phone;
    private final String longitude;
    private final String latitude;
    private final String tag;
    private final String uid;
    private final int distance;

    /**
     * Longitude comes before latitude in these arguments, the opposite of TrafficFeedInfo, so
     * positional calls must follow this order.
     */
    public IndoorSearchPoi(String address, String floor, String name, String phone,
            String longitude, String latitude, String tag, String uid, int distance) {
        this.address = address;
        this.floor = floor;
        this.name = name;
        this.phone = phone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.tag = tag;
        this.uid = uid;
        this.distance = distance;
    }

    public String getAddress() { return address; }
    public String getFloor() { return floor; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getLongitude() { return longitude; }
    public String getLatitude() { return latitude; }
    public String getTag() { return tag; }
    public String getUid() { return uid; }
    public int getDistance() { return distance; }
}
