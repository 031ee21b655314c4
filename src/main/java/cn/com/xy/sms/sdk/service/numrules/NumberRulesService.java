/*
 * Requests number-rule configuration from the "data/number/config" endpoint and merges concurrent
 * identical requests into one. queryNewNumRules builds a key from version, version code and
 * white-list flag. checkRepRequest queues the caller under that key in the shared pendingCallbacks
 * map and says whether a request is already in flight, in which case no new post is made. The
 * posted request carries a RepKeyTask whose result reaches dispatchResult, which removes the key's
 * queue and sends the status and JSON to every waiter still reachable.
 */
package cn.com.xy.sms.sdk.service.numrules;

import cn.com.xy.sms.sdk.net.HttpRequester;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.SdkCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NumberRulesService {

	/**
	 * Maps each request key to weak references of the callers waiting on it, and is guarded by
	 * synchronizing on the map itself; a waiter that has been garbage-collected is skipped at
	 * delivery.
	 */
	static Map<String, List<WeakReference>> pendingCallbacks = new HashMap<String, List<WeakReference>>();


    private static final String DEFAULT_VERSION = "0";

    private static final int ERROR_STATUS = -999;

    /**
     * Concatenates with no separator, e.g. version "1", code 20, flag 1 gives "1201".
     */
    private static String buildRepKey(String version, int versionCode, int isWhiteList) {
        try {
            return version + versionCode + isWhiteList;
        } catch (Throwable e) {
            new StringBuilder("NumberClassifyRulesService getRepKey error: ").append(e.getMessage());
            return null;
        }
    }

    /**
     * Every failure reaches the callback as -999 plus a JSON object {"status": reason}, so callers
     * tell reasons apart by the inner value (-3, -13, -14, -15 or -16 here); exceptions thrown by
     * the callback are swallowed.
     */
    private static void callBack(SdkCallBack sdkCallBack, int status) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            sdkCallBack.execute(ERROR_STATUS, jsonObject);
        } catch (Throwable e) {
            new StringBuilder("NumberClassifyRulesService callBack error: ").append(e.getMessage());
        }
    }

    public static void queryNewNumRules(String version, int versionCode, int isWhiteList, Map<String, String> map, SdkCallBack sdkCallBack) {
        String repKey;

        // With no callback there is nowhere to report to, so the call does nothing.
        if (sdkCallBack == null) {
            return;
        }

        try {
            // Posts only when NetUtil.isEnhance() and the network check for this endpoint both
            // return true; otherwise reports -13.
            if (NetUtil.isEnhance() && NetUtil.checkOnlineNetWork("data/number/config")) {
                if (StringUtils.isNull(version)) {
                    version = DEFAULT_VERSION;
                }

                repKey = buildRepKey(version, versionCode, isWhiteList);

                // True means the key was null (already reported as -3) or another caller with the
                // same key has posted, so this caller only waits in the queue.
                if (checkRepRequest(repKey, sdkCallBack)) {
                    return;
                }

                String requestContent = createRequestContent(version, versionCode, isWhiteList);

                if (StringUtils.isNull(requestContent)) {
                    callBack(sdkCallBack, -14);
                    return;
                }

                // RepKeyTask carries the key so the response can be routed back to everyone queued
                // under it.
                SdkCallBack callBack = new RepKeyTask(repKey, sdkCallBack);

                // Yields false only when the map holds callType "0"; a null map, a missing
                // callType or callType "1" all give true.
                boolean verified = shouldRequest(map);
                HttpRequester.post(verified, "data/number/config", requestContent, callBack);

                return;
            }

            callBack(sdkCallBack, -13);

            return;
        } catch (Throwable e) {
            // Any exception while preparing or posting is reported as -16.
            callBack(sdkCallBack, -16);
            new StringBuilder("NumberClassifyRulesService queryNewNumRules error: ").append(e.getMessage());
            return;
        }
    }

    private static boolean checkRepRequest(String repKey, SdkCallBack sdkCallBack) {
        // For a non-null key the caller is always appended, so the first caller, which goes on to
        // post, is also in the queue and is answered by dispatchResult like the rest.
        boolean exists = true;

        if (StringUtils.isNull(repKey)) {
            callBack(sdkCallBack, -3);
            return true;
        }

        try {
        	
        	// Checking and inserting under one lock keeps two concurrent first callers from both
        	// seeing no queue and both posting.
        	synchronized(pendingCallbacks){
        		
        		List list;
                if (pendingCallbacks.containsKey(repKey)) {
                    list = pendingCallbacks.get(repKey);
                } else {
                    exists = false;
                    list = new ArrayList();
                }

                list.add(new WeakReference(sdkCallBack));
                pendingCallbacks.put(repKey, list);
                return exists;
        	}
            
        } catch (Throwable e) {
            new StringBuilder("NumberClassifyRulesService checkRepRequest error: ").append(e.getMessage());
            return false;
        }
    }

    private static boolean shouldRequest(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (!map.containsKey("callType")) {
                return true;
            } else {
                String callType = (String) map.get("callType");
                return StringUtils.isNull(callType) ? true : !"0".equals(callType);
            }
        }

        return true;
    }

    /**
     * Builds a JSON body with keys ver, formatVer and isWhiteList; returns null on a JSON error so
     * the caller reports -14.
     */
    private static String createRequestContent(String version, int formatVer, int isWhiteList) {
        String content;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ver", version);
            jsonObject.put("formatVer", formatVer);
            jsonObject.put("isWhiteList", isWhiteList);
            content = jsonObject.toString();
        } catch (Throwable e) {
            content = null;
            new StringBuilder("NumberClassifyRulesService createRequestContent error: ").append(e.getMessage());
        }

        return content;
    }

    /**
     * Called through RepKeyTask with the response arguments. The queue is removed under the lock
     * before delivery, so later callers start a new request instead of joining a finished one.
     * sdkCallBack is used only when no queue exists for the key.
     */
    static void dispatchResult(SdkCallBack sdkCallBack, String repKey, Object... results) {
        List list;
        synchronized (pendingCallbacks) {
            list = pendingCallbacks.remove(repKey);
        }

        // results[0] is the status and results[1] the payload; a payload that is not a JSONObject,
        // such as a plain string, is wrapped as {"data": payload}, and a null payload leaves the
        // object empty.
        if (results != null && results.length > 1) {
            JSONObject jsonObject;
            if (results[1] == null || !(results[1] instanceof JSONObject)) {
                jsonObject = new JSONObject();

                try {
                    jsonObject.put("data", results[1]);
                } catch (Throwable throwable) {
                    // 忽略异常
                }
            } else {
                jsonObject = (JSONObject) results[1];
            }

            if (list == null) {
                sdkCallBack.execute((Integer) results[0], jsonObject);
                return;
            }

            // Each waiter gets the same status and the same JSONObject instance.
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                if (ref != null) {
                    SdkCallBack callBack = (SdkCallBack) ref.get();
                    if (callBack != null) {
                        callBack.execute((Integer) results[0], jsonObject);
                    }
                }
            }

            return;
        }

        // With fewer than two results, every queued waiter gets -15, or only the direct callback
        // when none are queued.
        if (list == null) {
            callBack(sdkCallBack, -15);
            return;
        }

        for (Object o : list) {
            SdkCallBack waiter = o == null ? null : (SdkCallBack) ((WeakReference) o).get();
            if (waiter != null) {
                callBack(waiter, -15);
            }
        }
    }

    /**
     * Base for callbacks that must carry the request key; its own execute does nothing, so
     * RepKeyTask overrides it.
     */
    static class RepKeyCallBack implements SdkCallBack {

        public String repKey = null;

        public RepKeyCallBack(String repKey) {
            this.repKey = repKey;
        }

        @Override
        public void execute(Object... args) {
        }
    }
}
