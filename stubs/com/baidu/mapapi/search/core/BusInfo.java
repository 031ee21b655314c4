/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.core;

import org.json.JSONObject;

public class BusInfo {
    private String name;
    private String departureStation;
    private String arriveStation;
    private String departureTime;
    private String arriveTime;
    private int stopNum;

    /** From the "detail" of a bus step: its first and last times stand in the departure and arrival times. */
    public BusInfo(JSONObject json) {
        name = json.optString("name", null);
        departureStation = json.optString("on_station", null);
        arriveStation = json.optString("off_station", null);
        departureTime = json.optString("first_time", null);
        arriveTime = json.optString("last_time", null);
        stopNum = json.optInt("stop_num");
    }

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
