/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.MapService;

import org.json.JSONObject;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean masstransitSearch(final MassTransitRoutePlanOption option) {
        final OnGetRoutePlanResultListener to = listener;
        MapService.start(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = MapService.get("/direction/v2/transit",
                        "origin", latLng(option.from), "destination", latLng(option.to),
                        "coord_type", option.coordType, "page_size", option.pageSize);
                MassTransitRouteResult result = new MassTransitRouteResult();
                if (MapService.read(result, answer)) {
                    result.read(answer.optJSONObject("result"));
                }
                if (to != null) {
                    to.onGetMassTransitRouteResult(result);
                }
            }
        });
        // Always true here, whatever the option holds, while the SDK returns false when it cannot
        // start the search.
        return true;
    }

    /** The service takes "lat,lng". */
    private static String latLng(PlanNode node) {
        LatLng location = node != null ? node.location : null;
        return location != null ? location.latitude + "," + location.longitude : null;
    }
}
