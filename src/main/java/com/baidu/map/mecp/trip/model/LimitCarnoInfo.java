/*
 * Pairs a city id with a tail-number string; a plain mutable holder set by constructor or setters.
 * tailNum stays a string, so no numeric parsing or range check happens here.
 */
package com.baidu.map.mecp.trip.model;

/*********
 *
 *限行尾号信息
 */
public class LimitCarnoInfo {
    private int cityId;
    private String tailNum;

    public LimitCarnoInfo(){

    }

    public LimitCarnoInfo(int cityId,String tailNum){
        this.cityId = cityId;
        this.tailNum = tailNum;
    }

    public int getCityId() {
        return cityId;
    }

    public String getTailNum() {
        return tailNum;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setTailNum(String tailNum) {
        this.tailNum = tailNum;
    }
}
