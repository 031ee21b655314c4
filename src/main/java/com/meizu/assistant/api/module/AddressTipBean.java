/*
 * A bean with a no-argument constructor and getter and setter pairs, which lets fastjson write it
 * out and build it back. toString serializes through the getters. Under fastjson's default
 * settings, fields left null are omitted, so a bean holding only a name gives {"name":"..."}.
 */
package com.meizu.assistant.api.module;

import com.alibaba.fastjson.JSON;

/**
 * One address input tip: place name, its district and its "lng,lat" location. Its text form is the
 * JSON that DailyWaySetting stores and parses back.
 */
public class AddressTipBean {
    private String name;
    private String district;
    private String location;

    public AddressTipBean() {
    }

    public AddressTipBean(String name, String district, String location) {
        this.name = name;
        this.district = district;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
