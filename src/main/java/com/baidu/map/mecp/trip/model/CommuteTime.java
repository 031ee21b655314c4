/*
 * Immutable pair of a commute time and its weight, both fixed at construction.
 */
package com.baidu.map.mecp.trip.model;

/**
 * 通勤时长（分钟）及其权重
 */
public class CommuteTime {

    private final int time;
    private final int weight;

    public CommuteTime(int time, int weight) {
        this.time = time;
        this.weight = weight;
    }

    public int getTime() {
        return time;
    }

    public int getWeight() {
        return weight;
    }
}
