package com.meizu.assistant.api.module;

/**
 * One address input tip: place name, its district and its "lng,lat" location.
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
}
