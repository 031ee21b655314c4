/*
 * Resolves link previews for URLs found in messages and reports each outcome to a callback as a
 * numeric status. parseUrlPreviewData first answers from errorCache or the 50-entry entityCache.
 * If nothing usable is cached, or the entry is older than its update cycle, it records msgId+delay
 * in parsingKeys and queues a ParseTask. handleEngineResult runs the preview engine through
 * parseUrlFromEngine, stores the outcome in entityCache and the database, and notifies the
 * callback. A "private_ui_cache_data" flag in the extra-parameter map says whether a cached result
 * was already delivered, and that silences later status callbacks; scheduleUrlIdent and
 * requestUrlPreview share a ten-minute throttle on "urlIdent2" service requests through
 * lastRequestTime.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import android.content.ContentValues;
import android.util.LruCache;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.ParseItemManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.DataRecord;
import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.ChannelFeatureGate;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;
import cn.com.xy.sms.util.UUIDUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UrlPreviewService {
	private static final String TAG = "UrlPreviewService";
    /**
     * Maps a url to the error JSON from its last failed parse. handleEngineResult fills it, and a
     * successful parse removes the entry again. parseUrlPreviewData answers from it before looking
     * at anything else.
     */
    static final Map<String, JSONObject> errorCache = new HashMap<>();
    /**
     * Holds the last parse record per url. When it grows past 50 entries, the least recently used
     * one is dropped. Records with negative codes are kept here too, but they are never written to
     * the database.
     */
    static LruCache<String, DataRecord> entityCache = new LruCache<>(50);
    /**
     * Keys (msgId + delay) of parses that have been queued. A second request with the same key
     * gets -101 instead of another task.
     */
    static ConcurrentLinkedQueue<String> parsingKeys = new ConcurrentLinkedQueue<>();
    /**
     * Urls flagged by markUnsupported. Each one is refused with -1 "unsupport url" until
     * clearUnsupported runs.
     */
    private static ConcurrentLinkedQueue<String> unsupportedUrls = new ConcurrentLinkedQueue<>();

    /**
     * Status codes passed to callbacks. Several share a value: CODE_NONE and CODE_ERROR are both
     * -1, CODE_CACHE_HIT and CODE_SUCCESS are 0, and CODE_CALLBACK_RESULT and CODE_NET_OK are 1.
     */
    private static final int CODE_NONE = -1;
    private static final int CODE_NEED_NET = -2;
    private static final int CODE_NET_UNAVAILABLE = -3;
    private static final int CODE_OFFLINE_CACHED = -99;
    private static final int CODE_CALLBACK_RESULT = 1;
    private static final int CODE_CACHE_HIT = 0;
    private static final int CODE_PARSE_ERROR = -102;
    private static final int CODE_PARSE_IN_PROGRESS = -101;
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NET_OK = 1;
    private static final int CODE_ERROR = -1;

    /**
     * An engine code in the half-open range [10, 20), or exactly 2, makes parseUrlFromEngine check
     * the network before using the result. For example, 15 is checked but 20 is not.
     */
    private static final int ENGINE_CODE_RANGE_START = 10;
    private static final int ENGINE_CODE_RETRY_START = 10;
    private static final int ENGINE_CODE_NET = 11;
    private static final int ENGINE_CODE_RANGE_END = 20;
    private static final int ENGINE_CODE_RETRY = 2;

    private static final String NET_WORK_ERROR_KEY = "net_work_error";
    private static final String CODE_KEY = "code";
    /**
     * Extra-parameter key set to "true" when a cached result has already reached the caller, so
     * later failures and status callbacks stay silent.
     */
    private static final String PRIVATE_CACHE_KEY = "private_ui_cache_data";
    
    /**
     * 600000 ms is ten minutes between "urlIdent2" requests made through scheduleUrlIdent.
     */
    private static final long THROTTLE_MS = 600000L;
    /**
     * Read and written only while holding the UrlPreviewService class lock.
     */
    private static long lastRequestTime;

    public static void clearUnsupported() {
        unsupportedUrls.clear();
    }

    public static void clearErrorCache() {
        errorCache.clear();
    }

    /**
     * Runs a CallBackTask carrying the given code on numberQueryExecutor and returns at once.
     */
    public static void startBackgroundTask(int code) {
        ThreadPools.numberQueryExecutor.execute(new CallBackTask(code));
    }

    /**
     * Sends every url packed into urlString as one "urlIdent2" request. The response goes to a
     * BatchUrlCallBack that holds the cache, key, callback and request id. Any exception is
     * swallowed, so on failure no callback is made from here.
     */
    static void requestBatchUrls(String requestId, String urlString, PerKeyCache cache, String cacheKey,
                                         SdkCallBack callback) {
        try {
            BatchUrlCallBack batchCallback = new BatchUrlCallBack(cache, urlString, cacheKey, callback, requestId);
            JSONObject json = new JSONObject();
            // "a_ARR_b" splits into ["a", "b"], which becomes {"urls":["a","b"]}.
            String[] urls = urlString.split("_ARR_");
            JSONArray array = new JSONArray();
            if (urls != null) {
                for (String url : urls) {
                    array.put(url);
                }
            }
            json.put("urls", array);
            NetUtil.executeServiceHttpRequest("urlIdent2", json.toString(), null, batchCallback);
        } catch (Throwable e) {
        }
    }

    // With checkMobile set, a wifi type of 1 leaves the state at 0
    private static int getNetworkState(boolean checkMobile) {
        // Result is 1 when the first checkNetWork probe returns 0. It is -1 when that probe fails
        // and the second one also returns non-zero. Otherwise it stays 0.
        int state = CODE_SUCCESS;
        if (!checkMobile || DuoquUtils.getSdkDoAction().getWifiType(Constant.getContext()) != 1) {
            if (XyUtil.checkNetWork(Constant.getContext(), 1) == 0) {
                state = CODE_NET_OK;
            } else if (XyUtil.checkNetWork(Constant.getContext(), 0) != 0) {
                state = CODE_ERROR;
            }
        }
        // Without checkMobile, the result is -1 whenever NetUtil.isEnhance() is false, whatever
        // the probes said.
        if (!checkMobile && !NetUtil.isEnhance()) {
            return CODE_ERROR;
        }
        return state;
    }

    /**
     * Takes the code from the JSON "code" field. org.json's optInt gives 0 when the field is
     * absent, and a 0 code passes the persistence check in handleEngineResult. A null data leaves
     * both data and code unset, while the date and url are always filled.
     */
    private static DataRecord buildCacheEntity(JSONObject data, String url) {
        DataRecord entity = new DataRecord();
        if (data != null) {
            entity.setData(data.toString());
            entity.setCode(data.optInt(CODE_KEY));
        }
        entity.setDate(System.currentTimeMillis());
        entity.setUrl(url);
        return entity;
    }

    /**
     * Builds the fallback result used when no network is available. The code is stored as a
     * string, for example "-2", and the domain falls back to "get domain error" when the url
     * cannot be parsed.
     */
    private static Map<String, Object> buildErrorResult(String url, int errorCode) {
        String domain = "get domain error";
        try {
            String fullUrl = !url.startsWith("http") ? "http://" + url : url;
            URL parsedUrl = new URL(fullUrl);
            domain = parsedUrl.getHost();
        } catch (MalformedURLException e) {
        }

        Map<String, Object> result = new HashMap<>();
        result.put(CODE_KEY, String.valueOf(errorCode));
        result.put("message", "net unavailable");
        result.put("url", url);
        result.put("domain", domain);
        return result;
    }

    /**
     * Returns null when anything throws. It returns a map holding only net_work_error="true" when
     * a code that needs the network meets a network state of -1. Otherwise it returns whatever
     * handerUrlValueMap produced.
     */
    private static Map<String, Object> parseUrlFromEngine(String msgId, String url, Map<String, String> extParams) {
        try {
            // Defaults are added only for keys the caller did not set. A non-null map passed in is
            // changed in place.
            if (extParams == null) {
                extParams = new HashMap<>();
            }
            if (!extParams.containsKey("OPEN_RP")) {
                extParams.put("OPEN_RP", "true");
            }
            if (!extParams.containsKey("OPEN_BW")) {
                extParams.put("OPEN_BW", "true");
            }
            if (!extParams.containsKey("CHECKSDKERROR")) {
                extParams.put("CHECKSDKERROR", "false");
            }

            new StringBuilder("parseUrlFromEngine url = ").append(url).append(" extend :").append(extParams);

            // A missing or code-less engine result skips the network check and goes straight to
            // handerUrlValueMap.
            Map<String, Object> engineResult = DexUtil.parseUrlPreview(url, extParams);
            if (engineResult != null && engineResult.containsKey(CODE_KEY)) {
                int resultCode = Integer.parseInt(engineResult.get(CODE_KEY).toString());
                new StringBuilder("code:").append(resultCode).append(" url:").append(url);

                if ((resultCode >= ENGINE_CODE_RANGE_START && resultCode < ENGINE_CODE_RANGE_END) || resultCode == ENGINE_CODE_RETRY) {
                    // Passes true, so the check follows the checkMobile rules of getNetworkState.
                    int netWorkState = getNetworkState(true);
                    new StringBuilder("code:").append(resultCode).append(" netWork :").append(netWorkState).append(" url:").append(url);
                    if (netWorkState == CODE_ERROR) {
                        Map<String, Object> errorResult = new HashMap<>();
                        errorResult.put(NET_WORK_ERROR_KEY, Boolean.TRUE.toString());
                        return errorResult;
                    }
                }
            }

            Map<String, Object> processedResult = DexUtil.handerUrlValueMap(engineResult);
            // Only a non-empty result without a network error is logged. A logging failure is
            // caught, so the result is still returned.
            if (processedResult != null && processedResult.size() > 0 && !processedResult.containsKey(NET_WORK_ERROR_KEY)) {
                try {
                    ConversationManager.saveLogInfo(UUIDUtils.uniqId(), msgId,
                            SysParamEntityManager.getShortChannel(), "02", "URL_PREVIEW_PARSE",
                            processedResult);
                } catch (Throwable e) {
                    new StringBuilder("UrlPreviewService parseUrlFromEngine saveLog error:").append(e);
                }
            }
            return processedResult;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Passes a null map, so only the three default engine flags are sent.
     */
    private static Map<String, Object> parseUrlFromEngineNoExtra(String msgId, String url, boolean checkMobile) {
        return parseUrlFromEngine(msgId, url, null);
    }

    /**
     * Reads the stored record for url through UrlPreviewManager.queryValidData. It returns null
     * for an empty msgId or url, for a missing row, for empty data, and for data that is not valid
     * JSON. msgId is only checked for emptiness.
     */
    static JSONObject getCachedResult(String msgId, String url) {
        if (StringUtils.isNull(msgId)) {
            return null;
        }
        if (StringUtils.isNull(url)) {
            return null;
        }
        DataRecord entity = (DataRecord) UrlPreviewManager.getInstance().queryValidData("url=?", new String[]{url});

        if (entity == null || StringUtils.isNull(entity.getData())) {
            return null;
        }
        try {
            return new JSONObject(entity.getData());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds a fresh JSONObject from the record's data and adds the message fields to it, so the
     * stored record is not changed. If the record or its data is null or not valid JSON, the
     * caller gets -102 instead.
     */
    static void notifyCallBack(int code, String msgId, String extra1, String extra2, long delay, XyCallBack callback, DataRecord entity) {
        try {
            String data = entity.getData();
            JSONObject result = new JSONObject(data);
            result.put("msgId", msgId);
            result.put("phoneNum", extra1);
            result.put("smsRecvTime", delay);
            result.put("smsContent", extra2);
            XyUtil.doXycallBackResult(callback, code, result, msgId, 24);
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, CODE_PARSE_ERROR, " dealCallBack error", msgId, 24);
        }
    }

    /**
     * Runs one engine parse for url and settles the result: it caches it, delivers it and persists
     * it, or reports a failure. cachedEntity is the record that was already delivered, if any.
     * When a cached result exists and the parse fails, the caller hears nothing more.
     */
    static void handleEngineResult(DataRecord cachedEntity, String msgId, String extra1, String extra2, String url, long delay, boolean checkMobile, XyCallBack callback, Map<String, String> extParams) {
    	new StringBuilder("msgId = ").append(msgId).append(" parse from engine :").append(url);
        int resultMode = CODE_CALLBACK_RESULT;
        // Mode 0 means parseUrlPreviewData already delivered a cached result, so failures are not
        // reported.
        if (extParams != null && "true".equalsIgnoreCase(extParams.get(PRIVATE_CACHE_KEY))) {
            resultMode = CODE_CACHE_HIT;
        }

        int netWorkState = getNetworkState(checkMobile);
        Map<String, Object> navResult = null;
        // With checkMobile and a state of -1, the engine is skipped and a code -2 result is built
        // instead.
        if (checkMobile) {
            if (netWorkState == CODE_ERROR) {
                navResult = buildErrorResult(url, CODE_NEED_NET);
            } else {
                navResult = parseUrlFromEngine(extra1, url, extParams);
            }
        } else {
            if (netWorkState != CODE_NET_OK) {
                // Without checkMobile and with any state other than 1, an existing cached entity
                // ends the call quietly, so the caller keeps its old result.
                if (cachedEntity != null) {
                    return;
                }
                navResult = buildErrorResult(url, CODE_ERROR);
            } else {
                navResult = parseUrlFromEngine(extra1, url, extParams);
            }
        }

        // Error maps from buildErrorResult are non-empty and lack net_work_error, so they take
        // this branch as well. They are cached and delivered with status 1, but their code of -1
        // or -2 keeps them out of the database.
        if (navResult != null && navResult.size() > 0 && !navResult.containsKey(NET_WORK_ERROR_KEY)) {
            JSONObject resultJson = new JSONObject(navResult);
            if (extParams != null) {
                extParams.get(PRIVATE_CACHE_KEY);
            }
            DataRecord newEntity = buildCacheEntity(resultJson, url);
            // Updates memory before the callback, so a request arriving during the callback
            // already sees the new record.
            entityCache.put(url, newEntity);
            errorCache.remove(url);

            // The result is delivered only when nothing was shown before or its JSON text differs
            // from the cached data. This avoids repeating an identical result.
            if (cachedEntity == null || !resultJson.toString().equals(cachedEntity.getData())) {
            	new StringBuilder("msgId = ").append(msgId).append(" return result:").append(newEntity.getData());
                notifyCallBack(CODE_CALLBACK_RESULT, msgId, extra1, extra2, delay, callback, newEntity);
            }

            if (newEntity.getCode() != CODE_ERROR && newEntity.getCode() != CODE_NEED_NET) {
            	new StringBuilder("msgId = ").append(msgId).append(" save result:").append(newEntity.getData());
                UrlPreviewManager manager = UrlPreviewManager.getInstance();
                ContentValues values = newEntity.toContentValues();
                manager.updateOrInsert("url=?", new String[]{url}, values);
            }
            return;
        }

        // When the engine asked for a network that is down, the caller gets a -2 error result with
        // status -99. That JSON is also kept in errorCache, so later calls for this url are
        // answered from it. Any other failure, including a null engine result, clears the entry
        // and reports -102.
        if (resultMode != 0) {
            if (navResult != null && navResult.containsKey(NET_WORK_ERROR_KEY)) {
                Map<String, Object> errorResult = buildErrorResult(url, CODE_NEED_NET);
                JSONObject errorJson = new JSONObject(errorResult);
                DataRecord errorEntity = buildCacheEntity(errorJson, url);
                notifyCallBack(CODE_OFFLINE_CACHED, msgId, extra1, extra2, delay, callback, errorEntity);
                errorCache.put(url, errorJson);
            } else {
                errorCache.remove(url);
                XyUtil.doXycallBackResult(callback, CODE_PARSE_ERROR, " parseUrlPreview error", msgId, 24);
            }
        }
    }

    private static void postTask(Runnable task) {
        ThreadPools.netWebExecutor.execute(task);
    }

    // True when every bit of mask is set in flags
    private static boolean hasFlag(long mask, long flags) {
        return (flags & mask) == mask;
    }

    private static boolean isUnsupported(String url) {
        // ConcurrentLinkedQueue.contains scans the whole queue, so the cost grows with the number
        // of flagged urls.
        return unsupportedUrls.contains(url);
    }

    /**
     * Uses update type 10202, which defaults to 86,400,000 ms (one day). An entry exactly that old
     * still counts as fresh, because the comparison is strictly greater.
     */
    private static boolean isExpired(DataRecord entity) {
        long cacheDuration = DexUtil.getUpdateCycleByType(10202, 24 * 60 * 60 * 1000);
        long age = System.currentTimeMillis() - entity.getDate();
        return age > cacheDuration;
    }

    /**
     * A null entity always needs a refresh. Otherwise staleness against update type 45 (default
     * one day) is only checked when the first network probe returns 0. With any other probe
     * result, a stale entry still reports false. For example, a 25-hour-old entry with the default
     * cycle and a probe result of 0 returns true.
     */
    static boolean needsRefresh(DataRecord entity) {
        if (entity == null) {
            return true;
        }
        if (XyUtil.checkNetWork(Constant.getContext(), 1) == 0) {
            long updateCycle = DexUtil.getUpdateCycleByType(45, 24 * 60 * 60 * 1000);
            long timestamp = System.currentTimeMillis() - entity.getDate();
            if (timestamp > updateCycle) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUrlPreviewEnabled() {
        // The instance returned here is discarded; the answer comes from the static
        // isOnlySupportRcs.
        ChannelFeatureGate.getInstance();
        return ChannelFeatureGate.isOnlySupportRcs();
    }

    private static long getUpdateCycle() {
        ChannelFeatureGate.getInstance();
        // The fallback is 2 when isOnlySupportRcs is true and 3 otherwise, used when no cycle is
        // configured for type 10203.
        long fallback = ChannelFeatureGate.isOnlySupportRcs() ? 2L : 3L;
        return DexUtil.getUpdateCycleByType(10203, fallback);
    }

    /**
     * Returns -1 before parse data is initialised. Otherwise the 10203 setting is read as bit
     * flags and the method returns 1 or 0. For example, a setting of 3 gives 1 for every url. A
     * setting of 2 gives 1 only when getUrlType is 1. A url of type 0 under setting 2 falls
     * through to 0, because 2 & 1 is 0.
     */
    static int getUrlStatus(String url) {
        if (!ParseItemManager.isInitData()) {
            return CODE_ERROR;
        }
        ChannelFeatureGate.getInstance();
        long fallback = ChannelFeatureGate.isOnlySupportRcs() ? 2L : 3L;
        long setting = DexUtil.getUpdateCycleByType(10203, fallback);
        if (hasFlag(3L, setting)) {
            return CODE_NET_OK;
        }
        if (hasFlag(2L, setting) && DexUtil.getUrlType(url) == CODE_NET_OK) {
            return CODE_NET_OK;
        }
        if (hasFlag(1L, setting) && DexUtil.getUrlType(url) == CODE_SUCCESS) {
            return CODE_NET_OK;
        }
        return CODE_SUCCESS;
    }

    /**
     * Skips the request while less than ten minutes have passed since lastRequestTime. For
     * example, a last request at 1,000,000 ms blocks a call at 1,500,000 ms, since 1,500,000 <
     * 1,600,000. lastRequestTime is written by requestUrlPreview, not here.
     */
    public static synchronized void scheduleUrlIdent(String url) {
        long now = System.currentTimeMillis();
        if (now < lastRequestTime + THROTTLE_MS) {
            return;
        }
        RequestUrlTask task = new RequestUrlTask(url);
        ThreadPools.netWebExecutor.execute(task);
    }

    /**
     * Returns {"urls":[url]}, or an empty string if building the JSON fails. The caller treats the
     * empty string as a reason to send nothing.
     */
    private static String buildUrlsJson(String url) {
        String result = "";
        try {
            JSONArray urlArray = new JSONArray();
            urlArray.put(url);
            JSONObject json = new JSONObject();
            json.put("urls", urlArray);
            result = json.toString();
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Asks NetUtil for a new token if needed, then posts a single-url "urlIdent2" request. The
     * response is handled by UrlIdentResponseHandler.
     */
    public static void requestUrlPreview(String url) {
        try {
            if (StringUtils.isNull(url)) {
                return;
            }
            String urlsJson = buildUrlsJson(url);
            if (!StringUtils.isNull(urlsJson)) {
                NetUtil.requestNewTokenIfNeed(null);
                NetUtil.executeServiceHttpRequest("urlIdent2", urlsJson, null, new UrlIdentResponseHandler());
            }
        } catch (Throwable e) {
        } finally {
            // Written in finally, so an empty url or a failed request also starts a new ten-minute
            // throttle window.
            synchronized (UrlPreviewService.class) {
                lastRequestTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reports the outcome through the callback. A cached hit returns status 0 with the JSON. A
     * request already queued gets -1. When skipParse is set the caller gets -4. Otherwise it gets
     * -2 "need parse", and a ParseUrlTask is queued on the message url pool.
     */
    public static void queryUrlPreview(String requestId, String cacheKey, String url, SdkCallBack callback, boolean skipParse) {
        try {
            if (StringUtils.isNull(requestId) || StringUtils.isNull(cacheKey) || StringUtils.isNull(url)) {
                XyUtil.doXycallBackResult(callback, CODE_ERROR, " param error", requestId, 24);
                return;
            }
            PerKeyCache cacheStore = PerKeyCache.getOrCreate(cacheKey);
            JSONObject cachedResult = cacheStore.mapCache.get(url);
            if (cachedResult != null) {
                XyUtil.doXycallBackResult(callback, CODE_SUCCESS, cachedResult, requestId, 24);
                return;
            }

            // The dedupe key joins requestId and url, so the same url under another request id is
            // parsed again.
            String uniqueKey = requestId + url;
            if (cacheStore.mapKeys.contains(uniqueKey)) {
                XyUtil.doXycallBackResult(callback, CODE_ERROR, " inQueueUrlPreviewData", requestId, 24);
                return;
            }
            if (skipParse) {
                XyUtil.doXycallBackResult(callback, -4, " is scrolling", requestId, 24);
                return;
            }
            // The key is added before the task is queued, so a repeat call made while the task
            // runs gets the in-queue answer.
            cacheStore.mapKeys.add(uniqueKey);
            XyUtil.doXycallBackResult(callback, CODE_NEED_NET, " need parse", requestId, 24);
            ThreadPools.getMsgUrlPoolExecutor().execute(new ParseUrlTask(requestId, cacheKey, url, cacheStore, uniqueKey, callback));
        } catch (Throwable e) {
        }
    }

    /**
     * Writes data for url into the database through insertOrUpdate, stamped with the current time.
     * The record's code is left unset, and entityCache is not touched.
     */
    static void saveToCache(String url, JSONObject data) {
        DataRecord entity = new DataRecord();
        entity.setUrl(url);
        entity.setData(data.toString());
        entity.setDate(System.currentTimeMillis());

        UrlPreviewManager manager = UrlPreviewManager.getInstance();
        ContentValues values = entity.toContentValues();
        manager.insertOrUpdate("url=?", new String[]{url}, values);
    }

    /**
     * Does the same work as the success branch of handleEngineResult for an already-built JSON
     * result. The result goes into entityCache and errorCache is cleared. It is delivered with
     * status 1 only if it is new or changed, and it is persisted unless its code is -1 or -2.
     */
    private static void handleParseResult(JSONObject data, DataRecord entity, String msgId, String extra1, String extra2, String url, long delay, XyCallBack callback, Map<String, String> extParams) {
        if (extParams != null) {
            extParams.get(PRIVATE_CACHE_KEY);
        }
        DataRecord newEntity = buildCacheEntity(data, url);
        entityCache.put(url, newEntity);
        errorCache.remove(url);

        if (entity == null || !data.toString().equals(entity.getData())) {
        	new StringBuilder("msgId = ").append(msgId).append(" return result:").append(newEntity.getData());
            notifyCallBack(1, msgId, extra1, extra2, delay, callback, newEntity);
        }

        if (newEntity.getCode() != -1 && newEntity.getCode() != -2) {
        	new StringBuilder("msgId = ").append(msgId).append(" save result:").append(newEntity.getData());
            UrlPreviewManager.getInstance().updateOrInsertByUrl(url, newEntity.toContentValues());
        }
    }

    /**
     * Adds the message fields to data in place. A JSON error stops at that point and keeps any
     * fields already added.
     */
    private static void fillMessageInfo(JSONObject data, String msgId, String url) {
        try {
            data.put("msgId", msgId);
            data.put("smsRecvTime", msgId);
            data.put("smsContent", url);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true only when the callback was answered from errorCache or from a fresh cached
     * record, so no parse is queued. Every other path returns false, including the one that queues
     * a parse.
     */
    public static boolean parseUrlPreviewData(String msgId, String extra1, String extra2, String url, long delay, boolean checkMobile, boolean skipParse, XyCallBack callback, Map<String, String> extParams) {
        boolean hasValidCache = false;
        try {
            if (StringUtils.isNull(url)) {
                XyUtil.doXycallBackResult(callback, CODE_PARSE_ERROR, "url is null", msgId, 24);
                return false;
            }

            JSONObject cachedError = errorCache.get(url);
            if (cachedError != null) {
                // Copies the cached error so the fields added for this message never reach the
                // shared errorCache entry.
                JSONObject resultCopy = new JSONObject(cachedError.toString());
                try {
                    resultCopy.put("msgId", msgId);
                    resultCopy.put("smsRecvTime", msgId);
                    resultCopy.put("smsContent", extra2);
                } catch (Throwable e) {
                }

                // Without checkMobile, a cached error is always replayed with status -99. With
                // checkMobile it is replayed only while the network state is -1; otherwise the
                // method goes on and tries a new parse.
                if (!checkMobile) {
                    XyUtil.doXycallBackResult(callback, CODE_OFFLINE_CACHED, resultCopy, msgId, 24);
                    return true;
                }
                if (getNetworkState(true) == CODE_ERROR) {
                    XyUtil.doXycallBackResult(callback, CODE_OFFLINE_CACHED, resultCopy, msgId, 24);
                    return true;
                }
            }

            DataRecord existingEntity = entityCache.get(url);
            if (existingEntity != null) {
                // With checkMobile, only records with a non-negative code are delivered, so stored
                // -1 or -2 errors trigger a new parse instead.
                if (checkMobile) {
                    if (existingEntity.getCode() >= 0) {
                        hasValidCache = true;
                        notifyCallBack(CODE_CACHE_HIT, msgId, extra1, extra2, delay, callback, existingEntity);
                    }
                } else {
                    // Without checkMobile, a negative-code record is delivered only when isEnhance
                    // is true and checkAccessNetWork(1) fails. If that check succeeds, the record
                    // is withheld so a new parse can replace it. A record with a code of 0 or more
                    // is always delivered.
                    if (existingEntity.getCode() < 0 && NetUtil.isEnhance()) {
                        boolean wifiAvailable = NetUtil.checkAccessNetWork(CODE_NET_OK);
                        if (!wifiAvailable) {
                            hasValidCache = true;
                            notifyCallBack(CODE_CACHE_HIT, msgId, extra1, extra2, delay, callback, existingEntity);
                        } else {
                            hasValidCache = false;
                        }
                    } else {
                        hasValidCache = true;
                        notifyCallBack(CODE_CACHE_HIT, msgId, extra1, extra2, delay, callback, existingEntity);
                    }
                }

                // Type 10202 defaults to 86,400,000 ms. A delivered record that is 2 hours old
                // ends the call here. One that is 30 hours old is still shown, but a parse is
                // queued to refresh it.
                long cacheDuration = DexUtil.getUpdateCycleByType(10202, 24 * 60 * 60 * 1000);
                long age = System.currentTimeMillis() - existingEntity.getDate();
                if (!(age > cacheDuration) && hasValidCache) {
                    return true;
                }

                if (extParams == null) {
                    extParams = new HashMap<>();
                } else {
                    // The map is copied so the cache flag written next never changes the caller's
                    // map.
                    extParams = new HashMap<>(extParams);
                }
                extParams.put(PRIVATE_CACHE_KEY, Boolean.toString(hasValidCache));
            }

            if (skipParse) {
                // Code -4 is reported only when no cached result was delivered, so a shown preview
                // is not followed by an error.
                if (!hasValidCache) {
                    XyUtil.doXycallBackResult(callback, -4, "scrollfing", msgId, 24);
                }
                return false;
            }

            // For example, msgId "m1" with delay 1500 gives the key "m11500".
            String uniqueKey = msgId + delay;
            boolean shouldCallback = true;
            if (extParams != null) {
                String privateCache = extParams.get(PRIVATE_CACHE_KEY);
                // When a cached result was already shown, every status callback below is
                // suppressed and only a changed result will reach the caller.
                if ("true".equalsIgnoreCase(privateCache)) {
                    shouldCallback = false;
                }
            }

            if (unsupportedUrls.contains(url)) {
                if (shouldCallback) {
                    XyUtil.doXycallBackResult(callback, CODE_ERROR, "unsupport url", msgId, 24);
                }
                return false;
            }

            if (parsingKeys.contains(uniqueKey)) {
                if (shouldCallback) {
                    XyUtil.doXycallBackResult(callback, CODE_PARSE_IN_PROGRESS, "parse ing", msgId, 24);
                }
                return false;
            }

            // The key is recorded before the task is queued, so a repeat call for the same message
            // sees "parse ing" instead of starting a second parse.
            parsingKeys.add(uniqueKey);
            if (shouldCallback) {
                XyUtil.doXycallBackResult(callback, CODE_NEED_NET, "need parse", msgId, 24);
            }

            ParseTask parseTask = new ParseTask(url, shouldCallback, callback, msgId, extParams, extra1, extra2, delay, checkMobile, skipParse, uniqueKey);
            ThreadPools.numberQueryExecutor.execute(parseTask);
            return false;
        } catch (Throwable e) {
            // An exception after a cached result was delivered is not reported, so the caller
            // keeps the cached preview.
            if (!hasValidCache) {
                XyUtil.doXycallBackResult(callback, CODE_PARSE_ERROR, "parseUrlPreviewData error", msgId, 24);
            }
            return false;
        }
    }

    /**
     * Same checks as the end of parseUrlPreviewData, but it returns true once a ParseTask has been
     * queued. The cache flag in extParams decides whether the -1, -101 and -2 status callbacks are
     * sent.
     */
    private static boolean enqueueParse(String msgId, String extra1, String extra2, String url, long delay, boolean checkMobile, boolean skipParse, XyCallBack callback, Map<String, String> extParams) {
        String uniqueKey = msgId + delay;
        boolean shouldCallback;
        if (extParams != null && "true".equalsIgnoreCase(extParams.get(PRIVATE_CACHE_KEY))) {
            shouldCallback = false;
        } else {
            shouldCallback = true;
        }
        if (unsupportedUrls.contains(url)) {
            if (shouldCallback) {
                XyUtil.doXycallBackResult(callback, CODE_ERROR, "unsupport url", msgId, 24);
            }
            return false;
        }
        if (parsingKeys.contains(uniqueKey)) {
            if (shouldCallback) {
                XyUtil.doXycallBackResult(callback, CODE_PARSE_IN_PROGRESS, "parse ing", msgId, 24);
            }
            return false;
        }
        parsingKeys.add(uniqueKey);
        if (shouldCallback) {
            XyUtil.doXycallBackResult(callback, CODE_NEED_NET, "need parse", msgId, 24);
        }
        ThreadPools.numberQueryExecutor.execute(new ParseTask(url, shouldCallback, callback, msgId, extParams, extra1, extra2, delay, checkMobile, skipParse, uniqueKey));
        return true;
    }

    /**
     * Duplicates are allowed in the queue. Membership is what counts, and it lasts until
     * clearUnsupported runs.
     */
    public static void markUnsupported(String url) {
        unsupportedUrls.add(url);
    }
}
