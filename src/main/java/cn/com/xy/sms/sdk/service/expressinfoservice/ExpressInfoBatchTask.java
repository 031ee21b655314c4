/*
 * Wraps one background refresh of an express number as a Runnable so
 * ExpressInfoService.updateExpressInfo can hand it to the network thread pool; run forwards the
 * stored request id, number, cache, scene key, callback and headers to ExpressInfoNetBatch.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

final class ExpressInfoBatchTask implements Runnable {
    private String requestId;
    private String expressNum;
    private PerKeyCache parseInfo;
    private String sceneKey;
    private SdkCallBack callBack;
    private Map headers;

    ExpressInfoBatchTask(String requestId, String expressNum, PerKeyCache parseInfo, String sceneKey, SdkCallBack callBack, Map headers) {
        this.requestId = requestId;
        this.expressNum = expressNum;
        this.parseInfo = parseInfo;
        this.sceneKey = sceneKey;
        this.callBack = callBack;
        this.headers = headers;
    }

    @Override
    public final void run() {
        try {
            // Errors are caught here so a failed refresh ends quietly on the pool thread.
            ExpressInfoService.ExpressInfoNetBatch(this.requestId, this.expressNum, this.parseInfo, this.sceneKey, this.callBack, this.headers);
        } catch (Throwable e) {
        }
    }
}
