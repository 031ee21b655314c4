/*
 * Mutable holder for a city's numeric id, name and instruction text, filled either by the
 * three-argument constructor or by the setters. SceneryResponseParser uses the setters and leaves
 * name and instruction null when the reply has no description.
 */
package com.baidu.map.mecp.scenery.model;

/*******
 *
 * 景点城市数据信息描述类
 *
 */
public class CityInfo {

    private int cityId;
    private String cityName;
    private String cityInstruction;

    public CityInfo() {

    }

    public CityInfo(int cityId,String cityName,String cityInstruction) {
        this.cityId=cityId;
        this.cityName=cityName;
        this.cityInstruction=cityInstruction;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The accessors call it "instruction" while the field is named cityInstruction.
     */
    public String getInstruction() {
        return cityInstruction;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setInstruction(String cityInstruction) {
        this.cityInstruction = cityInstruction;
    }
}
