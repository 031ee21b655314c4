/*
 * Plain holder of a parsed store record: scalar fields, lists of services, banners, names and
 * polygons, and a GeoConfig. polygons and polygon are separate fields of the same type. Every list
 * and the config stay null until parsing assigns them, so readers must check for null.
 */
package com.lorleza.geek.sdk.model;

import java.util.List;

/**
 * 门店（场景）信息，由服务端门店响应解析而来
 */
public class Scene {
    public String id;
    public String sceneId;
    public String sceneName;
    public int cellId;
    public String title;
    public String address;
    public String category;
    public String city;
    public long idLong;
    public String image;
    public long timestamp;
    public String subtitle;
    public String description;
    public String status;
    public String tag;
    public String quickappUrl;
    public String latitudeOffset;
    public String priority;
    public int level;
    public String phone;
    public String range;
    public int shopType;
    public int matchType;
    public boolean inBlacklist;
    public List<CellInfo4> subServices;
    public List<BannerInfo> banners;
    public List<String> wifiNames;
    public List<String> stationList;
    public List<String> stringList;
    public List<String> bluetoothList;
    public List<List<GeoPoint>> polygons;
    public List<List<GeoPoint>> polygon;
    public List<ShopRegion> fences;
    public GeoConfig config;
}
