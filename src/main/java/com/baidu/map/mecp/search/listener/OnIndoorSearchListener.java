/*
 * Callback that receives the IndoorSearchPoi list found by an indoor search.
 */
package com.baidu.map.mecp.search.listener;

import com.baidu.map.mecp.search.model.IndoorSearchPoi;

import java.util.List;

public interface OnIndoorSearchListener {

    void onGetIndoorSearchResult(List<IndoorSearchPoi> pois);
}
