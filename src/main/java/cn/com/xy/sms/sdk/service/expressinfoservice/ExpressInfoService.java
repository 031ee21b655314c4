/*
 * Looks up express delivery information for a number found in a message, keyed by request id plus
 * number in a per-name PerKeyCache. getExpressInfoData answers from the scene cache when it can
 * and then asks for a throttled refresh. Otherwise it marks the key as pending and queues an
 * ExpressInfoQueryTask, which calls requestExpressInfo and lets ExpressInfoQueryCallBack fill the
 * cache. Refreshes go through updateExpressInfo, ExpressInfoBatchTask and ExpressInfoNetBatch to
 * the express2 service. Both network paths record the time of their last request in
 * LATEST_UPDATE_LONG, which updateExpressInfo reads to skip a refresh when that request was under
 * a minute ago.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressInfoService {
	
	/**
	 * Time in milliseconds of the most recent express request, written under the class lock by
	 * both network paths; 0 means none yet, so the first refresh is not held back.
	 */
	private static long LATEST_UPDATE_LONG = 0L;
	/**
	 * One minute in milliseconds: the minimum gap between the last request and a new refresh.
	 */
	private static final long CYCLE_LONG = 1 * 60000L;
	private static final String TAG = "ExpressInfoService";
	
	public static void ExpressInfoNetBatch(
            String sourceId, String expressNum, PerKeyCache parseInfo,
            String sceneKey, SdkCallBack callBack,
            Map<String, String> headers) {
        if (!StringUtils.isNull(expressNum))
            try {
                // The body wraps the number in a one-element data array, for example
                // {"data":["AB12"]}.
                String reqData = getExpressInfoReq(expressNum);
                if (!StringUtils.isNull(reqData)) {
                    // Lets NetUtil obtain a new token first if it needs one, before the express2
                    // call.
                    NetUtil.requestNewTokenIfNeed(null);
                    XyCallBack xyRequestCallBack = new ExpressInfoBatchCallBack(expressNum,
                            parseInfo, sceneKey, callBack, sourceId);
                    NetUtil.executeServiceHttpRequest("express2", reqData,
                            headers, xyRequestCallBack);
                }
            } catch (Throwable e) {

            } finally {
                // Stamped in finally, so a failed request or one skipped for an empty body still
                // restarts the one-minute wait.
                synchronized(ExpressInfoService.class) {
                    LATEST_UPDATE_LONG = System.currentTimeMillis();
                }
            }

    }
    
    public static void executeRunnable( Runnable r){
    	ThreadPools.netWebExecutor.execute(r);
    }
    
    /**
     * Result codes sent to callBack: -6 for a missing argument, 0 with cached data, -7 while a
     * query for the same key is pending, -2 when a new query is queued, and -4 when scrolling, in
     * which case nothing is fetched.
     */
    public static void getExpressInfoData(String requestId, String fromName, String expressNum,
            Map<String, String> headers, SdkCallBack callBack,
            boolean isScrolling) {
        try {
            if (StringUtils.isNull(requestId) || StringUtils.isNull(fromName)
                    || StringUtils.isNull(expressNum)) {
                XyUtil.doXycallBackResult(callBack,
                        -6,
                        "param error", requestId,
                        36);
                return;
            }
            // Request id and number are joined without a separator, for example "r1" + "AB12"
            // gives "r1AB12".
            String sceneKey = requestId + expressNum;
            PerKeyCache parseInfo = PerKeyCache.getOrCreate(fromName);
            JSONObject json = parseInfo.sceneCache.get(sceneKey);
            if (null != json) {
                // answer from the cache, then refresh it in the background
                XyUtil.doXycallBackResult(callBack, 0, json,
                        requestId, 36);
                // The cached answer goes out first with code 0; a refresh may later deliver code 1
                // to the same callback.
                updateExpressInfo(requestId, expressNum, parseInfo, sceneKey, callBack, headers);
                return;
            }
            if (parseInfo.sceneQueue.contains(sceneKey)) {
                XyUtil.doXycallBackResult(callBack,
                        -7,
                        "in queue", requestId,
                        36);
                return;
            }
            if (!isScrolling) {
                // The key is marked pending before the task is queued, so repeated calls get -7
                // until ExpressInfoQueryCallBack removes it.
                parseInfo.sceneQueue.add(sceneKey);
                XyUtil.doXycallBackResult(callBack,
                        -2,
                        "need parse", requestId,
                        36);
                ThreadPools.getMsgUrlPoolExecutor().execute(
                        new ExpressInfoQueryTask(requestId, expressNum, parseInfo,
                                sceneKey, callBack, headers));
                return;
            }
            XyUtil.doXycallBackResult(callBack,
                    -4,
                    "is scrolling", requestId,
                    36);
            return;
        } catch (Throwable e) {
        }
    }

    /**
     * Returns an empty string if building the JSON fails, which ExpressInfoNetBatch treats as
     * nothing to send.
     */
    public static String getExpressInfoReq(String params) {
        String reqData = "";
        try {
            JSONArray reqDatas;
            JSONObject param = new JSONObject();
            reqDatas = new JSONArray();
            reqDatas.put(params);
            param.put("data", reqDatas);
            reqData = param.toString();
        } catch (Exception e) {

        }
        return reqData;
    }

    static void requestExpressInfo(String sourceId, String expressNum,
            PerKeyCache parseInfo, String sceneKey, SdkCallBack callBack,
            Map<String, String> headers) {
        try {
            XyCallBack xyRequestCallBack = new ExpressInfoQueryCallBack(parseInfo,
                    sceneKey, callBack, sourceId);
            // The body is {"num":..., "sign":...}, with sign taken from the sign header or set to
            // an empty string when that header is empty or missing.
            String appKey = headers.get("sign");
            JSONObject params = new JSONObject();
            params.put("num", expressNum);
            if (!StringUtils.isNull(appKey)) {
                params.put("sign", appKey);
            } else {
                params.put("sign", "");
            }
            NetUtil.executeServiceHttpRequest("life/express/query", params
                    .toString(), headers, xyRequestCallBack);
        }
        catch (Throwable e) {
        }
        finally {
            synchronized(ExpressInfoService.class) {
                LATEST_UPDATE_LONG = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Synchronized on the class, the same lock that guards writes to LATEST_UPDATE_LONG. For
     * example, with the last request at time t, a call at t + 30000 ms schedules nothing, while a
     * call at t + 60000 ms queues a refresh task.
     */
    public static synchronized void updateExpressInfo(
            String sourceId, String expressNum, PerKeyCache parseInfo,
            String sceneKey, SdkCallBack callBack, Map<String, String> headers) {
        long time = System.currentTimeMillis();
        // refresh from the network at most once per cycle
        if (time < (LATEST_UPDATE_LONG + CYCLE_LONG))
            return;
        Runnable r = new ExpressInfoBatchTask(sourceId, expressNum, parseInfo, sceneKey,
                callBack, headers);
        executeRunnable(r);
    }

}
