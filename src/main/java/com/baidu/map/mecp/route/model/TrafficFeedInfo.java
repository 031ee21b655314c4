/*
 * Immutable value object for one traffic event; every field is set in the constructor and only
 * read through getters.
 */
package com.baidu.map.mecp.route.model;

/**
 * 交通事件（专线）信息
 */
public class TrafficFeedInfo {

    private final int id;
    private final long releaseTime;
    private final long expire;
    private final String title;
    private final String url;
    private final String source;
    private final double latitude;
    private final double longitude;
    private final int distance;

    /**
     * Arguments run id, releaseTime, expire, title, url, source, latitude, longitude, distance.
     * Latitude comes before longitude here, the opposite of IndoorSearchPoi.
     */
    public TrafficFeedInfo(int id, long releaseTime, long expire, String title, String url,
            String source, double latitude, double longitude, int distance) {
        this.id = id;
        this.releaseTime = releaseTime;
        this.expire = expire;
        this.title = title;
        this.url = url;
        this.source = source;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public int getId() { return id; }
    public long getReleaseTime() { return releaseTime; }
    public long getExpire() { return expire; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getSource() { return source; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getDistance() { return distance; }
}
