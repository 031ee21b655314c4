/*
 * Immutable record of a resident city's numeric code, weight and name. The constructor takes them
 * in the order code, weight, name.
 */
package com.baidu.map.mecp.trip.model;

/**
 * 常住城市
 */
public class ResidentCity {

    private final int cityCode;
    private final int weight;
    private final String cityName;

    public ResidentCity(int cityCode, int weight, String cityName) {
        this.cityCode = cityCode;
        this.weight = weight;
        this.cityName = cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public int getWeight() {
        return weight;
    }

    public String getCityName() {
        return cityName;
    }
}
