/*
 * Holds one city's traffic-restriction data: a city id, a city name and a list of LimitData
 * entries, each with date, rule and area strings. Both classes are plain mutable holders. Values
 * come in through the all-fields constructor or the setters and are returned unchanged by the
 * getters, with no parsing or checks.
 */
package com.baidu.map.mecp.route.model;

import java.util.List;

/*********
 * 城市限行信息
 */
public class TrafficRestrictionInfo {
    private int cityId;
    private String cityName;
    /**
     * The list reference is stored and returned as given, so changes a caller makes through
     * getLimitData show up in this object. It stays null after the no-argument constructor until
     * setLimitData is called.
     */
    private List<LimitData> limitData;

    public TrafficRestrictionInfo(){

    }

    public TrafficRestrictionInfo(int cityId,String cityName,List<LimitData>limitData){
        this.cityId=cityId;
        this.cityName=cityName;
        this.limitData=limitData;
    }

    public int getCityId() {
        return cityId;
    }

    public List<LimitData> getLimitData() {
        return limitData;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLimitData(List<LimitData> limitData) {
        this.limitData = limitData;
    }

    /************
     *
     * 城市限行日期信息元素描述
     *
     */
    public static class LimitData{
        /**
         * All three fields are free-form strings kept exactly as set; no date format or rule
         * syntax is checked here.
         */
        private String date;
        private String rule;
        private String area;

        public LimitData(){

        }

        public LimitData(String date, String rule,String area){
            this.date = date;
            this.rule = rule;
            this.area = area;
        }

        public String getArea() {
            return area;
        }

        public String getDate() {
            return date;
        }

        public String getRule() {
            return rule;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

    }
}
