/*
 * Callback that receives a state code and the city's LimitCarnoInfo.
 */
package com.baidu.map.mecp.route.listener;

import com.baidu.map.mecp.trip.model.LimitCarnoInfo;

public interface OnGetCityLimitCarnoListener {

    void onGetCityLimitCarnoResult(int state, LimitCarnoInfo limitInfo);
}
