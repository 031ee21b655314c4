/*
 * Models one scenic point: an id, a name, a description, latitude and longitude as doubles, and
 * three action strings, all set together by the eight-argument constructor. Five URL fields sit
 * apart from these and are written only through setters, so a caller fills them after
 * construction. SceneryResponseParser.parseGetInfoResp builds instances through that constructor,
 * mapping JSON "y" to latitude and "x" to longitude.
 */
package com.baidu.map.mecp.scenery;

/***********
 *
 *
 * 景点信息数据模型
 */
public class SceneryPoi {
    private String uid;
    private String name;
    private String desc;
    private String arAction;
    private String routeAction;
    private double latitude;
    private double longitude;
    private String shootAction;

    /**
     * Neither constructor touches these URL fields, so each returns null from its getter until the
     * matching setSceneryXxxActionUrl call runs.
     */
    private String arActionUrl;
    private String routeActionUrl;
    private String shootActionUrl;
    private String poiDetailActionUrl;
    private String nearbyCateActionUrl;

    public SceneryPoi() {

    }

    /**
     * Latitude comes before longitude here. Swapping the two doubles still compiles but places the
     * point elsewhere.
     */
    public SceneryPoi(String uid,String name,String desc,String arAction, String routeAction,double latitude,double longitude,String shootAction) {
        this.uid=uid;
        this.name=name;
        this.desc=desc;
        this.arAction = arAction;
        this.routeAction = routeAction;
        this.latitude=latitude;
        this.longitude=longitude;
        this.shootAction=shootAction;
    }

    public String getArAction() {
        return arAction;
    }

    public String getDesc() {
        return desc;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getRouteAction() {
        return routeAction;
    }

    /**
     * The URL getters and setters add a "Scenery" prefix and an "Url" suffix that the fields lack.
     * For example, getSceneryArActionUrl returns arActionUrl, not the arAction string that
     * getArAction returns.
     */
    public String getSceneryArActionUrl() {
        return arActionUrl;
    }

    public String getSceneryNearbyCateActionUrl() {
        return nearbyCateActionUrl;
    }

    public String getSceneryPoiDetailActionUrl() {
        return poiDetailActionUrl;
    }

    public String getSceneryRouteActionUrl() {
        return routeActionUrl;
    }

    public String getSceneryShootActionUrl() {
        return shootActionUrl;
    }

    public String getShootAction() {
        return shootAction;
    }

    public String getUid() {
        return uid;
    }

    public void setSceneryArActionUrl(String url) {
        this.arActionUrl = url;
    }

    public void setSceneryNearbyCateActionUrl(String url) {
        this.nearbyCateActionUrl = url;
    }

    public void setSceneryPoiDetailActionUrl(String url) {
        this.poiDetailActionUrl = url;
    }

    public void setSceneryRouteActionUrl(String url) {
        this.routeActionUrl = url;
    }

    public void setSceneryShootActionUrl(String url) {
        this.shootActionUrl = url;
    }
}
