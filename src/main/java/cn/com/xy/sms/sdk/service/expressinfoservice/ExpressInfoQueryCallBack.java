/*
 * Handles the reply to the first network query for an express number. It clears the scene key from
 * the pending queue before anything else, so the key can be queried again whatever the outcome. It
 * then maps the request status: -6 becomes a -8 time-out result, any status other than 3 becomes
 * -3 no data, and status 3 has its JSON parsed. The first entry of the data array is cached under
 * the scene key and sent to the callback with code 1.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExpressInfoQueryCallBack implements XyCallBack {
    private PerKeyCache parseInfo;
    private String sceneKey;
    private SdkCallBack callBack;
    private String sourceId;

    ExpressInfoQueryCallBack(PerKeyCache parseInfo, String sceneKey, SdkCallBack callBack, String sourceId) {
        this.parseInfo = parseInfo;
        this.sceneKey = sceneKey;
        this.callBack = callBack;
        this.sourceId = sourceId;
    }

    @Override
    public final void execute(Object... params) {
        try {
            this.parseInfo.sceneQueue.remove(this.sceneKey);
            // Needs at least two params; with fewer, nothing is reported beyond clearing the
            // queue.
            if (null != params && params.length > 1) {
                int requestStatus = ((Integer) params[0]).intValue();
                if (-6 == requestStatus) {
                    XyUtil.doXycallBackResult(this.callBack, -8, "time out", this.sourceId, 36);
                } else if (3 != requestStatus) {
                    XyUtil.doXycallBackResult(this.callBack, -3, "no data", this.sourceId, 36);
                } else {
                    String resultJson = (String) params[1];
                    JSONObject json = new JSONObject(resultJson);
                    JSONArray dataArray = json.optJSONArray("data");
                    // A missing or empty data array ends here without any callback, while an empty
                    // or missing first entry is reported as -3.
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject responseJson = dataArray.optJSONObject(0);
                        if (responseJson == null || responseJson.length() == 0) {
                            XyUtil.doXycallBackResult(this.callBack, -3, "no data", this.sourceId, 36);
                            return;
                        }
                        this.parseInfo.sceneCache.put(this.sceneKey, responseJson);
                        XyUtil.doXycallBackResult(this.callBack, 1, responseJson, this.sourceId, 36);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
