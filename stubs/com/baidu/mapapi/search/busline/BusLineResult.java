/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult extends SearchResult {
    private List<BusStation> stations;

    public List<BusStation> getStations() {
        return stations;
    }

    /** The line's stations in order, each by its name. */
    void read(JSONObject json) {
        stations = new ArrayList<>();
        JSONArray list = json != null ? json.optJSONArray("stations") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            BusStation station = new BusStation();
            station.title = list.optJSONObject(i).optString("name", null);
            stations.add(station);
        }
    }

    /**
     * Stations carry only a title here, while the SDK's bus stations also have a location and uid.
     */
    public static class BusStation {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
