/*
 * Mutable taxi query result filled through setters. duration and price default to 0, and
 * receiveDuration keeps its -1 default until setReceiveDuration is called.
 */
package com.baidu.map.mecp.trip.model;

/**
 * 打车信息：行程时长（秒）、价格、接驾时长（-1 表示无）
 */
public class TaxiInfo {

    private int duration;
    private int price;
    private int receiveDuration = -1;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getReceiveDuration() {
        return receiveDuration;
    }

    public void setReceiveDuration(int receiveDuration) {
        this.receiveDuration = receiveDuration;
    }
}
