/*
 * Runs the first network query for an express number on a pool thread, queued by
 * ExpressInfoService.getExpressInfoData after it marks the scene key as pending;
 * ExpressInfoQueryCallBack handles the reply.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

final class ExpressInfoQueryTask implements Runnable {
    private String requestId;
    private String expressNum;
    private PerKeyCache parseInfo;
    private String sceneKey;
    private SdkCallBack callBack;
    private Map headers;

    ExpressInfoQueryTask(String requestId, String expressNum, PerKeyCache parseInfo, String sceneKey, SdkCallBack callBack, Map headers) {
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
            // Sets this thread's priority to 10 through ThreadPools before starting the request;
            // any error is swallowed.
            ThreadPools.setThreadPriority(10);
            ExpressInfoService.requestExpressInfo(this.requestId, this.expressNum, this.parseInfo, this.sceneKey, this.callBack, this.headers);
        } catch (Throwable e) {
        }
    }
}
