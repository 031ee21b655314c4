/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.BusInfo;

import java.util.List;

public class MassTransitRouteLine {
    private int distance;
    private int duration;
    private String arriveTime;
    private double price;
    private List<List<TransitStep>> newSteps;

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
