/*
 * Callback for a scene config request. On a successful reply it either reissues the request
 * through the token refresh path, with itself as the callback, or parses the reply and passes the
 * scene rule to SceneconfigUtil. The pending records given at construction are released each time
 * execute finishes.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.PendingRecordStore;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.ResponseParser;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class SceneRequestCallback implements XyCallBack {
    private int sceneId;
    private String requestUrl;
    private String requestParams;
    private Map headers;
    private String tag;
    private List pendingItems;

    SceneRequestCallback(int sceneId, String requestUrl, String requestParams, Map headers, String tag, List pendingItems) {
        this.sceneId = sceneId;
        this.requestUrl = requestUrl;
        this.requestParams = requestParams;
        this.headers = headers;
        this.tag = tag;
        this.pendingItems = pendingItems;
    }

    @Override
    public final void execute(Object... results) {
        try {
            // Acts only on exactly two results whose first is "0". Any other shape is ignored,
            // though the pending items are still released.
            if (results != null && results.length == 2 && "0".equals(String.valueOf(results[0]))) {
                String response = results[1].toString();
                // When the code from NetUtil.getTokenFailedRstCode is "990008", the request is
                // sent again with the stored URL, params and headers, and this object is passed as
                // its callback.
                if ("990008".equals(String.valueOf(NetUtil.getTokenFailedRstCode(response)))) {
                    NetUtil.requestNewTokenAndPostRequestAgain(null, 0, this.sceneId, null, this.requestUrl, this.requestParams, 300000L, true, false, true, this.headers, this.tag, this, 0);
                } else {
                    JSONObject sceneRule = ResponseParser.parse(response);
                    SceneconfigUtil.handlerSceneRule(sceneRule, this.sceneId);
                }
            }
        } catch (Throwable e) {
        } finally {
            // Runs on every path, including errors and the retry branch.
            PendingRecordStore.release(this.pendingItems);
        }

    }
}
