/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.search.core.MapService;

import org.json.JSONObject;

public class BusLineSearch {
    private OnGetBusLineSearchResultListener listener;

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(final BusLineSearchOption option) {
        final OnGetBusLineSearchResultListener to = listener;
        MapService.start(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = MapService.get("/busline/v1/detail",
                        "uid", option.uid, "region", option.city);
                BusLineResult result = new BusLineResult();
                if (MapService.read(result, answer)) {
                    result.read(answer.optJSONObject("result"));
                }
                if (to != null) {
                    to.onGetBusLineResult(result);
                }
            }
        });
        return true;
    }
}
