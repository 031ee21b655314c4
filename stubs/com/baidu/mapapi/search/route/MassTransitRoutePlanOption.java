/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.route;

public class MassTransitRoutePlanOption {
    String coordType;
    int pageSize;
    PlanNode from;
    PlanNode to;

    public MassTransitRoutePlanOption coordType(String coordType) {
        this.coordType = coordType;
        return this;
    }

    public MassTransitRoutePlanOption pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public MassTransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public MassTransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
