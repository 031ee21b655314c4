/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    void read(JSONObject json) {
        allPoi = new ArrayList<>();
        JSONArray results = json.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject place = results.optJSONObject(i);
            PoiInfo info = new PoiInfo();
            info.uid = place.optString("uid", null);
            info.address = place.optString("address", null);
            info.phoneNum = place.optString("telephone", null);
            allPoi.add(info);
        }
    }
}
