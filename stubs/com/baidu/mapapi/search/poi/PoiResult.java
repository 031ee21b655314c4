/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
