/*
 * Carries out one station/city lookup: collects local entries through getLocalJsonArray, answers
 * directly when all are fresh, and otherwise either queries the server through queryNetWithTimeOut
 * or falls back to local data or an error when the network check fails.
 */
package cn.com.xy.sms.sdk.service.station;

import android.os.Process;

import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

final class StationQueryRunnable implements Runnable {
    private StationCityQuery owner;
    private boolean async;
    private JSONArray stations;
    private SdkCallBack callBack;
    private Map params;

    StationQueryRunnable(StationCityQuery owner, boolean async, JSONArray stations, SdkCallBack callBack, Map params) {
        this.owner = owner;
        this.async = async;
        this.stations = stations;
        this.callBack = callBack;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            if (async) {
                // Priority is lowered only when running on the executor, never on the caller's
                // thread.
                ThreadPools.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
            JSONArray allStationArray = new JSONArray();
            JSONArray needUpdateStationArray = new JSONArray();
            JSONArray unExpiredStationArray = new JSONArray();
            JSONArray serviceStationJSONArray = owner.getLocalJsonArray(stations, needUpdateStationArray, allStationArray, unExpiredStationArray);
            String url = "life/station/train";
            boolean checkOnlineNetWork = NetUtil.checkOnlineNetWork(url);
            JSONArray newServiceStationArray = null;
            if (serviceStationJSONArray != null && serviceStationJSONArray.length() > 0) {
                // Equal counts mean every requested entry was found and unexpired, so the reply
                // comes entirely from cache with no network call.
                if (stations.length() == unExpiredStationArray.length()) {
                    HashMap extendMap = new HashMap();
                    newServiceStationArray = owner.removeOtherFieldsAndMark(unExpiredStationArray, extendMap);
                    XyUtil.doXycallBackResult(callBack, StationCityQuery.getHasDataType(extendMap), newServiceStationArray, "ok");
                } else {
                    if (checkOnlineNetWork) {
                        // Passing true makes any network failure report code 1 with local data
                        // instead of -16.
                        owner.queryNetWithTimeOut(allStationArray, needUpdateStationArray, unExpiredStationArray, params, true, callBack);
                    } else {
                        // Offline with partial local data: code 1 with cached and raw request
                        // entries mixed.
                        newServiceStationArray = owner.removeOtherFields(allStationArray);
                        XyUtil.doXycallBackResult(callBack, 1, newServiceStationArray, "part_ok");
                    }
                }
            } else {
                if (checkOnlineNetWork) {
                    owner.queryNetWithTimeOut(allStationArray, needUpdateStationArray, unExpiredStationArray, params, false, callBack);
                } else {
                    // No local data and no network gives code -17.
                    XyUtil.doXycallBackResult(callBack, -17, null, "no network or enHance is close");
                }
            }
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callBack, -16, null, e.getMessage());
        }
    }
}
