/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TransitResultNode;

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
}
