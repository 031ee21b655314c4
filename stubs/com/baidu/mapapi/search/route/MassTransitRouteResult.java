/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TransitResultNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteResult extends SearchResult {
    private TransitResultNode origin;
    private TransitResultNode destination;
    private List<MassTransitRouteLine> routeLines;

    public TransitResultNode getOrigin() {
        return origin;
    }

    public TransitResultNode getDestination() {
        return destination;
    }

    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }

    void read(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject node = json.optJSONObject("origin");
        origin = node != null ? new TransitResultNode(node) : null;
        node = json.optJSONObject("destination");
        destination = node != null ? new TransitResultNode(node) : null;
        JSONArray routes = json.optJSONArray("routes");
        routeLines = new ArrayList<>();
        for (int i = 0; routes != null && i < routes.length(); i++) {
            routeLines.add(new MassTransitRouteLine(routes.optJSONObject(i)));
        }
    }
}
