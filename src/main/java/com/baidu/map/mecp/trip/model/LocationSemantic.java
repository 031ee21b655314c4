/*
 * Describes the place a location resolved to: ids, name, coordinates, a numeric type, tags, phone,
 * city, a probability and a TripApi.PlaceType. The four-argument constructor sets only poiId,
 * name, type and tags. Everything else, including uid and location, comes from setters and
 * otherwise stays null, 0 or 0.0. LatLng is a small nested coordinate pair with public fields.
 */
package com.baidu.map.mecp.trip.model;

import com.baidu.map.mecp.trip.TripApi;

/*************
 *
 * 位置语义化数据信息描述
 *
 */
public class LocationSemantic {
    /**
     * uid and poiId are independent fields with their own accessors; neither is derived from the
     * other.
     */
    private String uid;
    private String poiId;
    private String name;
    private LatLng location;
    private int type;
    private String tags;
    private String phone;
    private int cityId;
    private String cityName;
    private double probability;
    /**
     * The accessors for this field keep the "m" prefix in their names, as getmPlaceType and
     * setmPlaceType.
     */
    private TripApi.PlaceType mPlaceType;

    public LocationSemantic(){

    }

    public LocationSemantic(String poiId,String name,int type,String tags){
        this.poiId = poiId;
        this.name = name;
        this.type = type;
        this.tags = tags;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoiId() {
        return poiId;
    }

    public double getProbability() {
        return probability;
    }

    public String getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public TripApi.PlaceType getmPlaceType() {
        return this.mPlaceType;
    }

    public void setmPlaceType(TripApi.PlaceType placeType) {
        this.mPlaceType = placeType;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class LatLng{
        public double latitude = 0.0;
        public double longitude = 0.0;
        /**
         * Latitude is the first argument, longitude the second. The fields are public and mutable,
         * so a LatLng shared by two LocationSemantic objects changes for both when either side
         * edits it.
         */
        public LatLng(double la, double lo) {
            latitude = la;
            longitude = lo;
        }
    }
}
