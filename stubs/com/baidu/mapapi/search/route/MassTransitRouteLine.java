/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.BusInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteLine {
    private int distance;
    private int duration;
    private String arriveTime;
    private double price;
    private List<List<TransitStep>> newSteps;

    /** A route of the answer: its steps, each a list of steps to choose from. */
    MassTransitRouteLine(JSONObject json) {
        distance = json.optInt("distance");
        duration = json.optInt("duration");
        arriveTime = json.optString("arrive_time", null);
        price = json.optDouble("price", 0);
        newSteps = new ArrayList<>();
        JSONArray steps = json.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            List<TransitStep> choices = new ArrayList<>();
            JSONArray step = steps.optJSONArray(i);
            for (int j = 0; step != null && j < step.length(); j++) {
                choices.add(new TransitStep(step.optJSONObject(j)));
            }
            newSteps.add(choices);
        }
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public double getPrice() {
        return price;
    }

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
    }

    public static class TransitStep {
        private int distance;
        private int duration;
        private StepVehicleInfoType vehileType;
        private BusInfo busInfo;

        TransitStep(JSONObject json) {
            distance = json.optInt("distance");
            duration = json.optInt("duration");
            JSONObject vehicle = json.optJSONObject("vehicle_info");
            int type = vehicle != null ? vehicle.optInt("type") : 0;
            for (StepVehicleInfoType t : StepVehicleInfoType.values()) {
                if (t.getInt() == type) {
                    vehileType = t;
                }
            }
            JSONObject detail = vehicle != null ? vehicle.optJSONObject("detail") : null;
            if (vehileType == StepVehicleInfoType.ESTEP_BUS && detail != null) {
                busInfo = new BusInfo(detail);
            }
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public StepVehicleInfoType getVehileType() {
            return vehileType;
        }

        public BusInfo getBusInfo() {
            return busInfo;
        }

        public enum StepVehicleInfoType {
            ESTEP_TRAIN(1), ESTEP_PLANE(2), ESTEP_BUS(3), ESTEP_DRIVING(4), ESTEP_WALK(5), ESTEP_COACH(6);

            private final int value;

            StepVehicleInfoType(int value) {
                this.value = value;
            }

            public int getInt() {
                return value;
            }
        }
    }
}
