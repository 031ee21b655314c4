/*
 * Callback that receives a state code and the restrictions split into hit and not-hit lists.
 */
package com.baidu.map.mecp.route.listener;

import com.baidu.map.mecp.route.model.TrafficRestrictionInfo;

import java.util.List;

public interface OnGetTrafficRestrictionListener {

    void onGetTrafficRestrictionResult(int state, List<TrafficRestrictionInfo> hitRestrictions,
            List<TrafficRestrictionInfo> unHitRestrictions);
}
