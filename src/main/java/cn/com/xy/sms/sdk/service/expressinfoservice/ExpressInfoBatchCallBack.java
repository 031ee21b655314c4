/*
 * Handles the reply to a background refresh of one express number. When the network call reports
 * result code 3, it parses the JSON reply and takes the first entry of its data array. If that
 * entry matches, it stores the entry in the shared per-key scene cache under the scene key, clears
 * that key from the pending queue and passes the entry to the caller's callback with code 1. Any
 * other result code is reported to the callback as -3.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExpressInfoBatchCallBack implements XyCallBack {
    private String expressNum;
    private PerKeyCache parseInfo;
    private String sceneKey;
    private SdkCallBack callBack;
    private String sourceId;

    ExpressInfoBatchCallBack(String expressNum, PerKeyCache parseInfo, String sceneKey, SdkCallBack callBack, String sourceId) {
        this.expressNum = expressNum;
        this.parseInfo = parseInfo;
        this.sceneKey = sceneKey;
        this.callBack = callBack;
        this.sourceId = sourceId;
    }

    @Override
    public final void execute(Object... params) {
        if (null != params && params.length > 0) {
            // params[0] is the result code; params[1] is read only on code 3, where it holds the
            // reply body.
            int resultCode = ((Integer) params[0]).intValue();
            if (3 == resultCode) {
                Object resultData = params[1];
                String jsonStr = resultData.toString();
                if (!StringUtils.isNull(jsonStr)) {
                    try {
                        JSONObject resultJson = new JSONObject(jsonStr);
                        JSONArray jsonArray = resultJson.optJSONArray("data");
                        JSONObject data = null;
                        if (jsonArray != null) {
                            data = jsonArray.optJSONObject(0);
                        }
                        // An entry is accepted when it carries a status field, or when its num
                        // field equals the queried number ignoring case; for example num "ab12"
                        // matches expressNum "AB12". Anything else is dropped without a callback,
                        // and parse errors are swallowed the same way.
                        if (data != null && (data.has("status") || data.has("num"))) {
                            String cacheKey = data.optString("num");
                            if (data.has("status") || this.expressNum.equalsIgnoreCase(cacheKey)) {
                                // Clears any pending mark for this key, then replaces the cached
                                // entry so later lookups return the refreshed data.
                                this.parseInfo.sceneQueue.remove(this.sceneKey);
                                this.parseInfo.sceneCache.put(this.sceneKey, data);
                                XyUtil.doXycallBackResult(this.callBack, 1, data, this.sourceId, 36);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            } else {
                XyUtil.doXycallBackResult(this.callBack, -3, " no data", this.sourceId, 36);
            }
        }
    }
}
