/*
 * Callback with one method per route query; each receives a state code plus either traffic feeds
 * or a supported flag.
 */
package com.baidu.map.mecp.route.listener;

import com.baidu.map.mecp.route.model.TrafficFeedInfo;

import java.util.List;

public interface OnGetRouteResultListener {

    void onGetTrafficFeedsResult(int state, List<TrafficFeedInfo> trafficFeeds);

    void onGetRealTimeBusResult(int state, int supported);

    void onRealTimeBusArrivalResult(int state, int supported);
}
