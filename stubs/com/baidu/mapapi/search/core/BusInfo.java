/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.core;

public class BusInfo {
    private String name;
    private String departureStation;
    private String arriveStation;
    private String departureTime;
    private String arriveTime;
    private int stopNum;

    public String getName() {
        return name;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public int getStopNum() {
        return stopNum;
    }
}
