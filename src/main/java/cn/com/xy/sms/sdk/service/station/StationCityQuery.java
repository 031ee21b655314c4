/*
 * Answers lookups for a list of station/city pairs by combining a 12-entry in-memory LruCache, a
 * local database read through StationCityCache, and a network request to "life/station/train".
 * queryStationCity hands the work to StationQueryRunnable, which calls getLocalJsonArray to split
 * the request into fresh entries, entries to refresh and the full list. When a refresh is needed,
 * queryNetWithTimeOut runs requestStations through StationQueryCallable on a separate executor and
 * waits a bounded time for the map that StationResultCallback fills. A successful reply is merged
 * with the fresh cached entries, and any failure falls back to what was found locally. Before
 * delivery the internal timestamp field is stripped from each entry.
 */
package cn.com.xy.sms.sdk.service.station;

import android.util.LruCache;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.StationCityCache;
import cn.com.xy.sms.sdk.net.HttpRequester;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationCityQuery {

    private static String asyncKey = "ASYNC";
    private static String statusKey = "status";
    private static String descKey = "desc";
    private static String okValue = "ok";
    private static String partOkValue = "part_ok";
    private static String stationKey = "station";
    private static String cityKey = "city";
    private static String stationListKey = "stationList";
    private static String bodyKey = "body";
    private static String timeOutValue = "TIME_OUT";
    /**
     * Timestamp stamped on cached entries when they were fetched; getLocalJsonArray reads it for
     * expiry and removeOtherFields strips it from everything handed to callers.
     */
    private static String lastUpdateTimeKey = "local_db_last_U_time";

    /**
     * These four keys must match the literal keys StationResultCallback writes, because
     * queryNetWithTimeOut reads them back with unchecked casts.
     */
    private static String resultServerCodeKey = "result_sever_code";
    private static String resultCodeKey = "result_code";
    private static String resultDescKey = "result_desc";
    private static String resultDataKey = "result_data";
    private static String newCityKey = "newcity";


    /**
     * removeOtherFieldsAndMark stores 0 here when every entry has data, DATA_TYPE_PARTIAL when
     * some do, DATA_TYPE_NONE when none do.
     */
    private static String hasDataTypeKey = "KEY_HAS_DATA_TYPE";
    @SuppressWarnings("unused")
    private static int lastResultState = 0;
    private static int DATA_TYPE_PARTIAL = 1;
    private static int DATA_TYPE_NONE = 2;

    /**
     * Online config keys; the defaults used with them are 5000 ms for the timeout and 604800000 ms
     * (seven days) for the refresh cycle.
     */
    private static String timeOutConfigKey = "query_station_city_time_out";
    private static String cycleConfigKey = "query_station_city_cycle";

    private static StationCityQuery instance;
    /**
     * Static, so all instances and threads share it; filled on database hits in getLocalJsonArray
     * and by StationResultCallback after each network reply.
     */
    private static LruCache<String, JSONObject> stationCache = new LruCache<String, JSONObject>(12);

    /**
     * Returns the stored marker, or 0 when the map is null or lacks the key, which happens when
     * removeOtherFieldsAndMark got an empty array; the value becomes the callback's result code.
     */
    static int getHasDataType(HashMap resultMap) {
        try {
            if (resultMap == null) {
                return 0;
            }
            if (!resultMap.containsKey(hasDataTypeKey)) {
                return 0;
            }
            return (Integer) resultMap.get(hasDataTypeKey);
        } catch (Throwable e) {
            new StringBuilder("getHasDataType err:").append(e);
        }
        return 0;
    }

    /**
     * 获取实例
     *
     * @return StationCityQuery
     */
    public static StationCityQuery getInstance() {
        // Created lazily under the class lock; StationQueryCallable reaches requestStations
        // through this shared instance.
        synchronized (StationCityQuery.class) {
            if (instance == null) {
                instance = new StationCityQuery();
            }
        }
        return instance;
    }

    /**
     * 构建cache key
     *
     * @return String
     */
    public static String buildCacheKey(String station, String city) {
        StringBuffer sb = new StringBuffer();
        // A part for which StringUtils.isNull holds becomes empty, so station "X" with such a city
        // yields "X_"; StationResultCallback must build keys the same way for its cache entries to
        // be found.
        sb.append(StringUtils.isNull(station) ? "" : station).append("_")
                .append(StringUtils.isNull(city) ? "" : city);
        return sb.toString();
    }

    /**
     * 删除自定义字段
     *
     * @return JSONArray
     */
    JSONArray removeOtherFields(JSONArray bodyArray) {
        // Null or empty input gives null rather than an empty array; elements that are not JSON
        // objects are dropped from the copy.
        if (bodyArray != null && bodyArray.length() > 0) {
            JSONArray tempArray = new JSONArray();
            try {
                int arraySize = bodyArray.length();
                for (int i = 0; i < arraySize; i++) {
                    JSONObject bodyJson = bodyArray.optJSONObject(i);
                    // The key match is case-insensitive, so any capitalisation of the timestamp
                    // field is removed.
                    JSONObject copy = copyJsonObjectExcept(bodyJson, lastUpdateTimeKey);
                    if (copy != null) {
                        tempArray.put(copy);
                    }
                }
            } catch (Throwable e) {
                new StringBuilder("removeOtherFiled err:").append(e);
            }
            return tempArray;
        }
        return null;

    }

    /**
     * Same copying as removeOtherFields, but also counts entries with a non-empty "newcity" and
     * records the result in resultMap; on empty input nothing is recorded.
     */
    JSONArray removeOtherFieldsAndMark(JSONArray bodyArray, HashMap resultMap) {
        if (bodyArray != null && bodyArray.length() > 0) {
            JSONArray tempArray = new JSONArray();
            try {
                int typeInt = 0;
                int arraySize = bodyArray.length();
                int hasDataCount = 0;
                for (int i = 0; i < arraySize; i++) {
                    JSONObject bodyJson = bodyArray.optJSONObject(i);
                    if (isHasData(bodyJson)) {
                        hasDataCount++;
                    }
                    JSONObject copy = copyJsonObjectExcept(bodyJson, lastUpdateTimeKey);
                    if (copy != null) {
                        tempArray.put(copy);
                    }
                }
                // Example: 3 entries with 2 carrying "newcity" give PARTIAL (1); 3 of 3 leaves
                // typeInt at 0; non-object elements count toward arraySize but never as having
                // data.
                if (hasDataCount == 0) {
                    typeInt = DATA_TYPE_NONE;
                } else if (hasDataCount != arraySize) {
                    typeInt = DATA_TYPE_PARTIAL;
                }
                if (resultMap != null) {
                    resultMap.put(hasDataTypeKey, typeInt);
                }
            } catch (Throwable e) {
                new StringBuilder("removeOtherFiled err:").append(e);
            }
            return tempArray;
        }
        return null;
    }

    /**
     * 合并
     *
     * @return JSONArray
     */
    private static JSONArray mergeJsonArrays(JSONArray array1, JSONArray array2) {
        // Entries of array1 come first, then array2, so fresh cached entries precede server
        // results in the merged reply.
        JSONArray jsonArray = new JSONArray();
        try {
            if (array1 != null && array1.length() >= 0) {
                int arraySize = array1.length();
                for (int i = 0; i < arraySize; i++) {
                    jsonArray.put(array1.optJSONObject(i));
                }
            }
            if (array2 != null && array2.length() >= 0) {
                int arraySize = array2.length();
                for (int i = 0; i < arraySize; i++) {
                    jsonArray.put(array2.optJSONObject(i));
                }
            }
        } catch (Throwable e) {
            new StringBuilder("mergeJSONArray err:").append(e);
        }
        return jsonArray;
    }

    /**
     * Wraps requestStations so queryNetWithTimeOut can submit it to an executor and bound the wait
     * with Future.get.
     */
    public static final class StationQueryCallable implements Callable {
        private JSONArray stationArray;

        public StationQueryCallable(JSONArray stationArray) {
            this.stationArray = stationArray;
        }

        private Map getStations() {
            return StationCityQuery.getInstance().requestStations(stationArray);
        }

        @Override
        public final Object call() {
            return getStations();
        }
    }

    /**
     * 获取本地数据
     *
     * @return JSONArray
     */
    final JSONArray getLocalJsonArray(JSONArray requestStationArray, JSONArray needUpdateStationArray,
                                      JSONArray allStationArray, JSONArray unExpiredStationArray) {
        // The three output arrays are filled in place: needUpdate receives the raw request objects
        // to send to the server, unExpired receives fresh cached entries, all receives one item
        // per request in order.
        if (requestStationArray == null || requestStationArray.length() <= 0) {
            return null;
        }
        JSONArray localStationArray = new JSONArray();
        String station = null;
        String city = null;
        JSONObject stationObject = null;
        try {
            // The refresh cycle comes from online config, defaulting to seven days in
            // milliseconds.
            long expiredCycleTime = OnlineConfigManager.getLong(StationCityQuery.cycleConfigKey, 604800000l);
            long currentTime = System.currentTimeMillis();

            int stationArraySize = requestStationArray.length();
            for (int i = 0; i < stationArraySize; i++) {
                stationObject = requestStationArray.optJSONObject(i);
                // An element that is not a JSON object makes this throw; the catch then ends the
                // loop, leaving the arrays with only the earlier entries.
                station = stationObject.optString(stationKey);
                city = stationObject.optString(cityKey);
                // Memory first, then the database; a database hit is copied into the LruCache so
                // the next lookup skips the database.
                JSONObject cacheStation = stationCache.get(buildCacheKey(station, city));
                if (cacheStation == null) {
                    cacheStation = StationCityCache.queryStationCity(station, city);
                    if (cacheStation != null) {
                        stationCache.put(buildCacheKey(station, city), cacheStation);
                    }
                }
                // The returned array collects only local hits, so the caller can tell from its
                // length whether anything was found locally.
                if (cacheStation != null) {
                    localStationArray.put(cacheStation);
                    long lastUpdateTime = cacheStation.optLong(lastUpdateTimeKey);
                    boolean expired = isExpired(expiredCycleTime, currentTime, lastUpdateTime);
                    // An expired entry is still returned locally and kept in allStationArray as a
                    // fallback, but the request object is queued for refresh.
                    if (expired) {
                        needUpdateStationArray.put(stationObject);
                    } else {
                        unExpiredStationArray.put(cacheStation);
                    }
                    allStationArray.put(cacheStation);
                } else {
                    // With no local entry, the raw request object stands in within
                    // allStationArray, so fallback replies still carry one item per request.
                    needUpdateStationArray.put(stationObject);
                    allStationArray.put(stationObject);
                }
            }
        } catch (Throwable e) {
            new StringBuilder("getLocalJSONArray err:").append(e);
        }
        return localStationArray;
    }

    // 拷贝JSON对象
    // 排除key
    private static JSONObject copyJsonObjectExcept(JSONObject oldObject, String exceptKey) {
        // Returns null only for null input; if copying throws, the partly filled copy is returned.
        if (oldObject == null)
            return null;
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            for (Iterator<String> iter = oldObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                if (!key.equalsIgnoreCase(exceptKey)) {
                    obj.put(key, oldObject.get(key));
                }
            }
        } catch (Throwable e) {
            new StringBuilder("copyJsonObject err:").append(e);
        }
        return obj;
    }

    /**
     * 加入缓存
     *
     * @return void
     */
    public static void putCache(String key, JSONObject obj) {
        // Null or empty keys and null objects are ignored so they never occupy an LRU slot.
        if (StringUtils.isNull(key) || obj == null) {
            return;
        }
        stationCache.put(key, obj);
    }

    private void notifyResult(Map resultMap, JSONArray allStationArray, JSONArray unExpiredStationArray, boolean isLocalTotal,
                              XyCallBack callBack) {
        int callBackResult = (isLocalTotal ? 1 : -16);
        try {
            if (resultMap != null && resultMap.size() > 0) {
                int result_code = (Integer) resultMap.get(resultCodeKey);
                String result_desc = (String) resultMap.get(resultDescKey);
                JSONArray result_data = (JSONArray) resultMap.get(resultDataKey);
                int result_sever_code = (Integer) resultMap.get(resultServerCodeKey);
                if (result_code == 0) {
                    HashMap extendMap = new HashMap();
                    JSONArray mergeJSONArray = mergeJsonArrays(unExpiredStationArray, result_data);
                    mergeJSONArray = removeOtherFieldsAndMark(mergeJSONArray, extendMap);
                    XyUtil.doXycallBackResult(callBack, getHasDataType(extendMap), mergeJSONArray, okValue + ", server status " + result_sever_code + " desc " + result_desc);
                } else {
                    JSONArray servicetationJSONArray = removeOtherFields(allStationArray);
                    XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue + ", server status " + result_sever_code + " desc " + result_desc);
                }
            } else {
                JSONArray servicetationJSONArray = removeOtherFields(allStationArray);
                XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue);
            }
        } catch (Throwable e) {
            JSONArray servicetationJSONArray = removeOtherFields(allStationArray);
            XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue + ", " + e.getMessage());
        }

    }

    void queryNetWithTimeOut(JSONArray allStationArray, JSONArray needUpdateStationArray,
                             JSONArray unExpiredStationArray, Map<String, String> params, boolean isLocalTotal, SdkCallBack callBack) {
        StationQueryCallable callable = new StationQueryCallable(needUpdateStationArray);
        JSONArray servicetationJSONArray = null;
        // Fallback code: 1 when some local data was found, -16 when nothing was.
        int callBackResult = (isLocalTotal ? 1 : -16);
        long timeOut = -1L;
        Map resultMap;
        try {
            // A "TIME_OUT" parameter overrides the timeout; an unparsable value is ignored and
            // leaves -1.
            if (params != null && params.containsKey(timeOutValue)) {
                timeOut = Long.parseLong(params.get(timeOutValue));
            }
        } catch (Exception e1) {
        }
        // A missing or non-positive value falls back to online config, and a non-positive config
        // value falls back again to 5000 ms.
        if (timeOut <= 0l) {
            timeOut = OnlineConfigManager.getLong(StationCityQuery.timeOutConfigKey, 5000l);
            if (timeOut <= 0l) {
                timeOut = 5000l;
            }
        }
        try {
            // If the executor hands back no Future, the caller gets the local fallback straight
            // away.
            Future<Map> submit = ThreadPools.getStationCityAsyncExecutor().submit(callable);
            if (submit == null) {
                servicetationJSONArray = removeOtherFields(allStationArray);
                XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue);
            } else {
                // A TimeoutException or any failure of the task lands in the outer catch and
                // yields the local fallback.
                resultMap = submit.get(timeOut, TimeUnit.MILLISECONDS);
                try {
                    if (resultMap != null && resultMap.size() > 0) {
                        // A missing key makes these casts throw, which the inner catch turns into
                        // the fallback with the exception message.
                        int result_code = (Integer) resultMap.get(resultCodeKey);
                        String result_desc = (String) resultMap.get(resultDescKey);
                        JSONArray result_data = (JSONArray) resultMap.get(resultDataKey);
                        int result_sever_code = (Integer) resultMap.get(resultServerCodeKey);
                        // On success the fresh cached entries are merged with server data and the
                        // code reports whether all (0), some (1) or none (2) carry "newcity"; a
                        // null result_data leaves only the cached entries.
                        if (result_code == 0) {
                            HashMap extendMap = new HashMap();
                            JSONArray mergeJSONArray = mergeJsonArrays(unExpiredStationArray, result_data);
                            mergeJSONArray = removeOtherFieldsAndMark(mergeJSONArray, extendMap);
                            XyUtil.doXycallBackResult(callBack, getHasDataType(extendMap), mergeJSONArray, okValue + ", server status " + result_sever_code + " desc " + result_desc);
                        } else {
                            // On a non-zero result code the reply is built from allStationArray,
                            // including expired entries and raw request objects.
                            servicetationJSONArray = removeOtherFields(allStationArray);
                            XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue + ", server status " + result_sever_code + " desc " + result_desc);
                        }
                    } else {
                        servicetationJSONArray = removeOtherFields(allStationArray);
                        XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue);
                    }
                } catch (Throwable e) {
                    servicetationJSONArray = removeOtherFields(allStationArray);
                    XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue + ", " + e.getMessage());
                }
            }
        } catch (Throwable e) {
            // Reached on timeout, interruption or executor failure; the local data is delivered
            // with "part_ok".
            servicetationJSONArray = removeOtherFields(allStationArray);
            XyUtil.doXycallBackResult(callBack, callBackResult, servicetationJSONArray, partOkValue);
            new StringBuilder(" queryNetWithTimeOut query Time OUT").append(e);
        }
    }

    // 判断缓存是否过期
    // cycle
    // 当前时间
    // 上次更新时间
    private static boolean isExpired(long expiredCycleTime, long currentTime, long lastUpdateTime) {
        // An entry without a timestamp (optLong gives 0) never expires; with a 604800000 ms cycle,
        // an entry updated 700000000 ms ago is expired.
        return lastUpdateTime != 0 && currentTime - lastUpdateTime >= expiredCycleTime;
    }

    // 判断是否有数据
    private static boolean isHasData(JSONObject object) {
        if (object != null) {
            try {
                // True only when "newcity" is present and its string value passes
                // StringUtils.isNull as non-empty.
                if (!object.has(newCityKey)) {
                    return false;
                }
                String newCity = object.optString(newCityKey);
                return !StringUtils.isNull(newCity);
            } catch (Throwable e) {
                new StringBuilder("isHasData err:").append(e);
            }
        }
        return false;
    }

    private static String buildRequestBody(JSONArray params) {
        try {
            JSONObject json = new JSONObject();
            // Produces {"stationList":[...]}, or "{}" when there are no stations; any exception
            // yields an empty string body.
            if (params != null && params.length() > 0) {
                json.put(stationListKey, (params));
            }
            return json.toString();
        } catch (Throwable e) {
            new StringBuilder("getRequestBody err:").append(e);
            return "";
        }
    }

    static JSONArray extractBodyArray(JSONObject responseJson) {
        if (responseJson == null) {
            return null;
        }
        try {
            // Returns the "body" array of the response, or null when it is absent or not an array.
            return responseJson.optJSONArray(bodyKey);
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    // 请求网络，返回结果Map
    private Map requestStations(JSONArray stationArray) {
        try {
            // The map is filled by StationResultCallback; a thrown exception returns null, which
            // queryNetWithTimeOut treats as a failed request.
            HashMap resultMap = new HashMap();
            StationResultCallback callback = new StationResultCallback(this, resultMap);
            HttpRequester.sendRequest(false, "life/station/train", buildRequestBody(stationArray), callback);
            return resultMap;
        } catch (Throwable e) {
            return null;
        }
    }

    public final void queryStationCity(final JSONArray requestStationArray, final Map<String, String> params,
                                       final SdkCallBack internalCallback) {
        try {
            // An empty list is rejected at once with code -16 and never reaches the runnable.
            if (requestStationArray == null || requestStationArray.length() <= 0) {
                XyUtil.doXycallBackResult(internalCallback, -16, null, "stationList has no data");
                return;
            }
            // Only a value equal to "true" ignoring case runs the lookup on the station-city
            // executor; any other value runs it on the caller's thread, blocking it for up to the
            // network timeout.
            String asyncValue = StringUtils.getValueByKey(params, asyncKey, "true");
            boolean asyncServiceRun = "true".equalsIgnoreCase(asyncValue);
            Runnable runnable = new StationQueryRunnable(this, asyncServiceRun, requestStationArray, internalCallback, params);
            if (asyncServiceRun) {
                ThreadPools.getServiceStationCityExecutor().execute(runnable);
            } else {
                runnable.run();
            }
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(internalCallback, -16, null, e.getMessage());
        }
    }
}
