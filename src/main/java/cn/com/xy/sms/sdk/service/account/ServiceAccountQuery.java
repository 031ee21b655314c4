/*
 * Queries service-number data for phone numbers. It builds JSON requests and sends them through
 * HttpRequester to a default or a query endpoint; results go to an SdkCallBack and, through
 * dispatchCallback, to the SDK event hook. The entry points queryByNumber and queryServiceData
 * hand the work to task objects, which run on the account executor, or inline when the ASYNC param
 * is not true. Static fields hold shared query state: queryInProgress, which queryServiceNumbers
 * clears in query mode, and lastQueryTime. Result status 0 means success, and negative codes such
 * as -13, -16 and -17 mean failure.
 */
package cn.com.xy.sms.sdk.service.account;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.db.entity.pubinfo.SignItemDao;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.net.HttpRequester;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.AreaCodeResponseParser;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAccountQuery {
    /**
     * Pause after each batch in queryServiceNumbers, in milliseconds.
     */
    private static final long SLEEP_INTERVAL_MS = 3000;
    /**
     * Upper bound on items per request. Larger item arrays are split into successive batches of
     * this size.
     */
    private static int MAX_BATCH_SIZE = 20;
    private static int queryCount = 0;
    private static int SOURCE_DEFAULT = 1;
    private static String DEFAULT_AREA_CODE = "CN";
    private static String KEY_DEFAULT_TYPE = "DEFAULT_TYPE";
    private static String KEY_SERVICE_DATA = "SERVICE_DATA";
    private static String KEY_ASYNC = "ASYNC";
    private static String KEY_SERVICE_CALLBACK = "SERVICE_CALLBACK";
    private static String KEY_AREA_CODE = "areaCode";
    private static String KEY_DATAS = "datas";
    private static String KEY_BODY = "body";
    private static String KEY_SERVICE_NUMBERS = "serviceNumbers";
    private static String KEY_SIM_ICCID = "simIccid";
    private static String KEY_PHONE_NUM = "phoneNum";
    private static String KEY_CNUM = "cnum";
    private static String KEY_CODE = "code";
    private static String KEY_SIM_INDEX = "simIndex";
    private static String KEY_STATUS = "status";
    private static String KEY_DESC = "desc";
    private static String VALUE_OK = "ok";
    private static String VALUE_ZERO = "0";
    private static String KEY_MSG = "msg";
    private static String KEY_IS_BG_UPDATE = "isBgUpdate";
    
    /**
     * Cleared in the finally block of queryServiceNumbers when isQueryMode is true, so the flag
     * drops even after a failure.
     */
    static boolean queryInProgress = false;
    private static long lastQueryTime = 0;
    private static ServiceAccountQuery instance = null;
    
    /**
     * Creates the single instance on the first call, under the class monitor.
     */
    public static ServiceAccountQuery getInstance() {
        synchronized(ServiceAccountQuery.class) {
            if (instance == null) {
                instance = new ServiceAccountQuery();
            }
        }
        return instance;
    }
    
    /**
     * Builds {areaCode, datas} for a batch. The datas key is left out when buildItemArray returns
     * null, and a JSON error yields an empty string rather than null.
     */
    private String buildRequestJson(String defaultAreaCode, List<JSONObject> items) {
        String json = "";
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put(KEY_AREA_CODE, defaultAreaCode);
            JSONArray datas = buildItemArray(items);
            if (datas != null && datas.length() > 0) {
                requestJson.put(KEY_DATAS, datas);
            }
            json = requestJson.toString();
        } catch (Throwable e) {
        }
        return json;
    }
    
    /**
     * Picks the area code in this order: an explicit code param, then a lookup from cnum, SIM
     * index, ICCID and phone number, then CN; the result is upper-cased. A non-empty phoneNum
     * argument takes precedence over the phoneNum param, and a null argument falls back to the
     * param.
     */
    static String resolveAreaCode(String phoneNum, Map<String, String> params) {
        String cnum = StringUtils.getValueByKey(params, KEY_CNUM);
        String simIccid = StringUtils.getValueByKey(params, KEY_SIM_ICCID);
        String phoneNumber = phoneNum;
        if (StringUtils.isNull(phoneNumber)) {
            phoneNumber = StringUtils.getValueByKey(params, KEY_PHONE_NUM);
        }
        String areaCode = StringUtils.getValueByKey(params, KEY_CODE);
        int simIndex = PubInfoDao.parseSimIndex(StringUtils.getValueByKey(params, KEY_SIM_INDEX));
        if (StringUtils.isNull(areaCode)) {
            areaCode = IccidLocationUtil.getAreaCodeByCnumOrIccid(cnum, simIndex, simIccid, phoneNumber);
        }
        if (StringUtils.isNull(areaCode)) {
            areaCode = DEFAULT_AREA_CODE;
        }
        if (!StringUtils.isNull(areaCode)) {
            areaCode = areaCode.toUpperCase();
        }
        return areaCode;
    }
    
    /**
     * Same request shape as buildRequestJson, but for at most one item. A null item sends only the
     * area code, which is the request queryServiceNumbers makes when it has no items.
     */
    private String buildSingleRequestJson(String areaCode, JSONObject item) {
        String requestJsonStr = "";
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put(KEY_AREA_CODE, areaCode);
            if (item != null) {
                JSONArray datas = new JSONArray();
                JSONObject singleItem = buildItem(item);
                datas.put(singleItem);
                requestJson.put(KEY_DATAS, datas);
            }
            requestJsonStr = requestJson.toString();
        } catch (Throwable e) {
        }
        return requestJsonStr;
    }
    
    /**
     * Returns null, not an empty array, for a null or empty list or when building any item fails,
     * so the caller can leave out the datas key.
     */
    private JSONArray buildItemArray(List<JSONObject> items) {
        JSONArray arr = null;
        try {
            if (items != null && items.size() > 0) {
                arr = new JSONArray();
                for (int i = 0, size = items.size(); i < size; i++) {
                    JSONObject item = buildItem(items.get(i));
                    arr.put(item);
                }
            }
        } catch (Throwable e) {
            arr = null;
        }
        return arr;
    }
    
    /**
     * Extracts body.serviceNumbers from a result envelope. It returns null when the result, the
     * body or the array is absent.
     */
    public static JSONArray getServiceNumbers(JSONObject ret) {
        if (ret == null) {
            return null;
        }
        try {
            JSONObject body = ret.optJSONObject(KEY_BODY);
            if (body != null) {
                JSONArray serviceNumbers = body.optJSONArray(KEY_SERVICE_NUMBERS);
                return serviceNumbers;
            }
        } catch (Throwable e) {
        }
        return null;
    }
    
    /**
     * Builds the result envelope. Status and desc are always set, and body.serviceNumbers only
     * when the array is non-empty; e.g. buildResultArray(-13, msg, null) yields just status and
     * desc.
     */
    public static JSONObject buildResultArray(int statusCode, String errorMsg, JSONArray numbersArray) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(KEY_STATUS, statusCode);
            ret.put(KEY_DESC, errorMsg);
            if (numbersArray != null && numbersArray.length() > 0) {
                JSONObject body = new JSONObject();
                body.put(KEY_SERVICE_NUMBERS, numbersArray);
                ret.put(KEY_BODY, body);
            }
        } catch (Throwable e) {
        }
        return ret;
    }
    
    /**
     * Collects the non-null items of the two into body.serviceNumbers, and leaves out body when
     * both are null.
     */
    public static JSONObject buildResultPair(int statusCode, String errorMsg, JSONObject item1, JSONObject item2) {
        JSONObject ret = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            if (item1 != null) {
                arr.put(item1);
            }
            if (item2 != null) {
                arr.put(item2);
            }
            ret.put(KEY_STATUS, 0);
            ret.put(KEY_DESC, errorMsg);
            if (arr.length() > 0) {
                JSONObject body = new JSONObject();
                body.put(KEY_SERVICE_NUMBERS, arr);
                ret.put(KEY_BODY, body);
            }
        } catch (Throwable e) {
        }
        return ret;
    }
    
    /**
     * Builds a request item from raw values when no stored item is available, with version fixed
     * at 0.
     */
    private static JSONObject buildNumberItem(String phoneNum, String areaCode, String name) {
        JSONObject item = new JSONObject();
        try {
            item.put("number", phoneNum);
            item.put("sign", name);
            item.put("areaCode", areaCode);
            item.put("version", VALUE_ZERO);
        } catch (Throwable e) {
        }
        return item;
    }
    
    /**
     * Sends the service-number request. It stops early with -17 when the QUERY_ONLINE parameter is
     * 0, or with -13 when enhanced networking is off or the network check fails. With no items it
     * sends one area-code-only request, with one item one request, and with more items it sends
     * batches. Answers arrive through ResultCallback, not through this method.
     */
    void queryServiceNumbers(int requestType, String defaultAreaCode, JSONArray queryItems, boolean isBg, Map<String, String> params, boolean isQueryMode, SdkCallBack callback) {
        try {
            int queryOnline = SysParamEntityManager.getIntParam(Constant.getContext(), "QUERY_ONLINE");
            if (queryOnline == 0) {
                XyUtil.doXycallBackResult(callback, -17, buildResultArray(-17, " QUERY_ONLINE type is 0", null));
                return;
            }
            boolean useNet = NetUtil.isEnhance() && NetUtil.checkAccessNetWork(2);
            if (!useNet) {
                XyUtil.doXycallBackResult(callback, -13, buildResultArray(-13, "no network or enHance is close", null));
                return;
            }
            ThreadPools.nameCurrentThread("xy-service-account", 10);
            String requestJson;
            if (queryItems != null && queryItems.length() > 0) {
                if (queryItems.length() == 1) {
                    JSONObject item = queryItems.optJSONObject(0);
                    requestJson = buildSingleRequestJson(defaultAreaCode, item);
                    sendServiceRequest(requestType, requestJson, isBg, params, isQueryMode, callback);
                } else {
                    List<JSONObject> allItems = new ArrayList<JSONObject>();
                    for (int i = 0, len = queryItems.length(); i < len; i++) {
                        JSONObject item = queryItems.optJSONObject(i);
                        allItems.add(item);
                    }
                    // Send the items in batches, pausing between requests.
                    while (true) {
                        // Example: 45 items go out as 20, 20 and 5, with a three-second sleep
                        // after each batch, including the last.
                        int batchSize = allItems.size();
                        if (batchSize <= 0) break;
                        List<JSONObject> batch = new ArrayList<JSONObject>();
                        if (batchSize > MAX_BATCH_SIZE) {
                            batchSize = MAX_BATCH_SIZE;
                        }
                        // The batch is copied out of the subList view because allItems is modified
                        // next, which would invalidate the view. removeAll then drops those same
                        // objects from the remaining list.
                        batch.addAll(allItems.subList(0, batchSize));
                        requestJson = buildRequestJson(defaultAreaCode, batch);
                        sendServiceRequest(requestType, requestJson, isBg, params, isQueryMode, callback);
                        allItems.removeAll(batch);
                        try {
                            Thread.sleep(SLEEP_INTERVAL_MS);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } else {
                requestJson = buildSingleRequestJson(defaultAreaCode, (JSONObject)null);
                sendServiceRequest(requestType, requestJson, isBg, params, isQueryMode, callback);
            }
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, -16, buildResultArray(-16, e.getMessage(), null));
        } finally {
            // Clearing the flag in finally covers normal completion, the early -17 and -13
            // returns, and exceptions.
            if (isQueryMode) {
                queryInProgress = false;
            }
        }
    }
    
    /**
     * requestType 1 selects the default endpoint and any other value selects the query endpoint.
     * ResultCallback receives the response together with the original request context.
     */
    final void sendServiceRequest(int requestType, String requestJson, boolean isBg, Map<String, String> params, boolean isQueryMode, SdkCallBack callback) {
        try {
            String path = requestType == 1 ? "data/serviceNumber/default" : "data/serviceNumber/query";
            HttpRequester.sendRequest(isBg, path, requestJson, new ResultCallback(this, callback, requestType, params, isQueryMode));
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, -16, buildResultArray(-16, e.getMessage(), null));
        }
    }
    
    /**
     * Forwards a result to the SDK event hook unless the SERVICE_CALLBACK param is set to
     * something other than true; an absent param counts as true. The map carries eventId under
     * DEFAULT_TYPE and the result under SERVICE_DATA, plus isBgUpdate when isBg is true.
     */
    public static void dispatchCallback(int eventId, Map<String, String> params, Boolean isBg, JSONObject result) {
        if (result == null) {
            return;
        }
        try {
            String callback = StringUtils.getValueByKey(params, KEY_SERVICE_CALLBACK, "true");
            boolean hasCallback = "true".equalsIgnoreCase(callback);
            if (hasCallback) {
                Map<String, Object> cbParams = new HashMap<String, Object>();
                cbParams.put(KEY_DEFAULT_TYPE, eventId);
                cbParams.put(KEY_SERVICE_DATA, result);
                if (isBg) {
                    cbParams.put(KEY_IS_BG_UPDATE, "true");
                }
                DuoquUtils.getSdkDoAction().onEventCallback(2018071115, cbParams);
            }
        } catch (Throwable e) {
        }
    }
    
    public static void setLastQueryTime(long time) {
        lastQueryTime = time;
    }
    
    public static void setQueryInProgress(boolean inProgress) {
        queryInProgress = inProgress;
    }
    
    /**
     * Looks up a name first from a signature derived from the msg param, then from the latest
     * stored name for the number. Each hit passes through AreaCodeResponseParser.convert, and an
     * empty string means neither source had a name.
     */
    static String resolveNumName(String phoneNum, Map<String, String> params) {
        String fromBiz = phoneNum;
        if (StringUtils.isNull(fromBiz)) {
            fromBiz = StringUtils.getValueByKey(params, KEY_PHONE_NUM);
        }
        String msg = StringUtils.getValueByKey(params, KEY_MSG);
        String name = SignItemDao.getSign(DexUtil.getCorpArr(msg));
        if (!StringUtils.isNull(name)) {
            name = AreaCodeResponseParser.convert(name);
            return name;
        }
        name = NumNameManager.getLatestNumName(fromBiz);
        if (!StringUtils.isNull(name)) {
            name = AreaCodeResponseParser.convert(name);
            return name;
        }
        return "";
    }
    
    public static boolean isQueryInProgress() {
        return queryInProgress;
    }
    
    /**
     * An item counts as expired when it is null, when the forced-refresh cycle is 1, or when its
     * age since lastUpdateTime reaches the cycle for empty or non-empty entries, each cycle
     * defaulting to one hour. Example: an item updated exactly 3,600,000 ms ago is expired under
     * the defaults, because the test is >=; a missing lastUpdateTime reads as 0.
     */
    static boolean isCacheExpired(JSONObject item) {
        if (item == null) {
            return true;
        }
        long forceRefresh = DexUtil.getUpdateCycleByType(2018071801, 1L);
        boolean force = forceRefresh == 1;
        if (force) {
            return true;
        }
        long lastTime = item.optLong("lastUpdateTime");
        long defaultDuration = 3600000;
        boolean isEmpty = AccountServiceDao.isEmptyService(item);
        long duration = isEmpty ? DexUtil.getUpdateCycleByType(2018071803, defaultDuration) : DexUtil.getUpdateCycleByType(2018071802, defaultDuration);
        long now = System.currentTimeMillis();
        return now - lastTime >= duration;
    }
    
    public static long getLastQueryTime() {
        return lastQueryTime;
    }
    
    /**
     * Copies only the five request fields from a stored item. Version defaults to 0, and the other
     * missing fields become empty strings.
     */
    private static JSONObject buildItem(JSONObject sourceItem) {
        JSONObject item = new JSONObject();
        try {
            item.put("pubId", sourceItem.optString("pubId"));
            item.put("number", sourceItem.optString("number"));
            item.put("sign", sourceItem.optString("sign"));
            item.put(KEY_AREA_CODE, sourceItem.optString(KEY_AREA_CODE));
            item.put("version", sourceItem.optString("version", VALUE_ZERO));
        } catch (Throwable e) {
        }
        return item;
    }
    
    /**
     * Returns an item for the given area code, plus a second one for CN when the area code differs
     * from CN, ignoring case. A supplied stored item is reused; otherwise one is built from
     * number, area code and name. A null areaCode throws after the first put, leaving only the
     * primary item.
     */
    public final JSONArray buildItems(String phoneNum, String areaCode, String name, JSONObject primaryItem, JSONObject fallbackItem) {
        JSONArray arr = new JSONArray();
        try {
            JSONObject primaryJson = primaryItem != null ? buildItem(primaryItem) : buildNumberItem(phoneNum, areaCode, name);
            arr.put(primaryJson);
            if (!areaCode.equalsIgnoreCase(DEFAULT_AREA_CODE)) {
                JSONObject fallbackJson = fallbackItem != null ? buildItem(fallbackItem) : buildNumberItem(phoneNum, DEFAULT_AREA_CODE, name);
                arr.put(fallbackJson);
            }
        } catch (Throwable e) {
        }
        return arr;
    }
    
    /**
     * Queues an UpdateCheckTask on the account service executor and returns at once.
     */
    public final void queryInBackground(int requestType, Map<String, String> params) {
        ThreadPools.getAccountServiceExecutor().execute(new UpdateCheckTask(this, requestType, params));
    }
    
    /**
     * A mobile phone number is answered at once with -16. Any other number is looked up by
     * AccountQueryTask, inline or on the account executor according to ASYNC, and a background
     * check with request type 0 is queued either way.
     */
    public final void queryByNumber(String phoneNum, Map<String, String> params, SdkCallBack callback) {
        try {
            if (StringUtils.isPhoneNumber(phoneNum)) {
                XyUtil.doXycallBackResult(callback, -16, buildResultArray(-16, "cell-phone number has no data", null));
                return;
            }
            String async = StringUtils.getValueByKey(params, KEY_ASYNC, "true");
            boolean isAsync = "true".equalsIgnoreCase(async);
            AccountQueryTask task = new AccountQueryTask(this, isAsync, phoneNum, params, callback);
            if (isAsync) {
                ThreadPools.getAccountExecutor().execute(task);
            } else {
                task.run();
            }
            queryInBackground(0, params);
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, -16, buildResultArray(-16, e.getMessage(), null));
        }
    }
    
    /**
     * Handles ASYNC the same way as queryByNumber, but runs QueryTask and queues no background
     * check itself.
     */
    public final void queryServiceData(Map<String, String> params, SdkCallBack callback) {
        try {
            String async = StringUtils.getValueByKey(params, KEY_ASYNC, "true");
            boolean isAsync = "true".equalsIgnoreCase(async);
            QueryTask task = new QueryTask(this, isAsync, callback, params);
            if (isAsync) {
                ThreadPools.getAccountExecutor().execute(task);
            } else {
                task.run();
            }
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, -16, buildResultArray(-16, e.getMessage(), null));
        }
    }
}
