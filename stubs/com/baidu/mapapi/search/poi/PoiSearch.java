/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.MapService;

import org.json.JSONObject;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        final OnGetPoiSearchResultListener to = listener;
        MapService.start(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = MapService.get("/place/v2/search",
                        "query", option.keyword, "region", option.city);
                PoiResult result = new PoiResult();
                if (MapService.read(result, answer)) {
                    result.read(answer);
                }
                if (to != null) {
                    to.onGetPoiResult(result);
                }
            }
        });
        // Always true here, even when the option lacks a keyword or city, while the SDK returns
        // false when it cannot start the search.
        return true;
    }
}
