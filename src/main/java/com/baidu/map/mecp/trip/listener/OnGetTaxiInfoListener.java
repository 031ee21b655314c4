/*
 * Callback for TripApi.getTaxiInfo; HTTP failures arrive as state 1 with a null TaxiInfo.
 */
package com.baidu.map.mecp.trip.listener;

import com.baidu.map.mecp.trip.model.TaxiInfo;

public interface OnGetTaxiInfoListener {

    /**
     * @param state 0 成功，其它为失败
     */
    void onGetTaxiInfoResult(int state, TaxiInfo taxiInfo);
}
