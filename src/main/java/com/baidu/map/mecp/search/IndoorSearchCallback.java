/*
 * Receives the HTTP outcome of an indoor search request sent by SearchApi and passes it to the
 * listener currently registered on that SearchApi. On failure the listener gets an empty list; on
 * success it gets the list from JsonResponseParser.parseIndoorSearchPois.
 */
package com.baidu.map.mecp.search;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.search.model.IndoorSearchPoi;
import com.baidu.map.mecp.util.JsonResponseParser;
import com.baidu.map.mecp.util.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 室内搜索接口回调
 */
class IndoorSearchCallback extends HttpClient.ProtoResultCallback {

    /**
     * The listener is read through this reference on each callback rather than captured up front.
     * A listener set after the request was sent still gets the result; a null listener means the
     * result is dropped.
     */
    final SearchApi searchApi;

    IndoorSearchCallback(SearchApi searchApi) {
        this.searchApi = searchApi;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        Log2.log("get indoor search fail");
        if (searchApi.indoorSearchListener != null) {
            // A failed request and an empty result both reach the listener as an empty list, so
            // this call alone does not tell them apart.
            searchApi.indoorSearchListener.onGetIndoorSearchResult(new ArrayList<IndoorSearchPoi>());
        }
    }

    @Override
    public void onSuccess(String rspData) {
        Log2.log(rspData);
        List<IndoorSearchPoi> indoorSearchPois = JsonResponseParser.parseIndoorSearchPois(rspData);
        if (searchApi.indoorSearchListener != null) {
            searchApi.indoorSearchListener.onGetIndoorSearchResult(indoorSearchPois);
        }
    }
}
