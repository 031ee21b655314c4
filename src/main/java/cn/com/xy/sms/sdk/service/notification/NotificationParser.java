/*
 * Parses a notification's key and content into a popup JSON. A module loaded through DexUtil turns
 * the message into a map. That map is then converted and merged with scene resources, and
 * PopupUtil checks it. parseAsync hashes key and content into a cache key and reuses any cached
 * ParseResult. Otherwise it runs a ParseTask on the parse executor and waits for it on the calling
 * thread, up to a timeout. Each result is cached for a time that depends on its code. The callback
 * is always invoked on the caller's thread, whether the result came from the cache or from a fresh
 * parse.
 */
package cn.com.xy.sms.sdk.service.notification;

import cn.com.xy.sms.sdk.Iservice.IModuleInterface;
import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.scene.SceneResourceLoader;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PopupUtil;
import cn.com.xy.sms.sdk.util.SceneConfigSyncThread;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class NotificationParser {
    private static final String TAG = "a";
    /**
     * Result codes are 0 success, 1 not parsed, 2 not ready, 3 timeout, 4 parser not found and 5
     * exception. Most call sites use the literal numbers.
     */
    private static int RESULT_SUCCESS;
    private static int RESULT_NOT_PARSED = 1;
    private static int RESULT_NOT_READY = 2;
    private static int RESULT_TIMEOUT = 3;
    private static int RESULT_NOT_FOUND = 4;
    private static int RESULT_EXCEPTION = 5;
    /**
     * Parse results have no size cap but expire per entry. Hashed keys are capped at 20 entries
     * and never expire.
     */
    private static MemoryCache<ParseResult<?>> parseResultCache = new MemoryCache(-1);
    private static MemoryCache<String> md5KeyCache = new MemoryCache(20);

    // Cache lifetime of a parse result depends on its result code
    private static long getCacheDuration(int code) {
        // Code 0 asks DexUtil for type 14 with a 1296000000 ms (15 day) fallback, and code 1 asks
        // for type 23 with 86400000 ms (one day). Code 5 is kept 30 s, and codes 2, 3 and 4 are
        // kept 120 s.
        return code == 0 ? DexUtil.getUpdateCycleByType(14, 1296000000L) : (code == 5 ? 30000L : (code != 1 ? 120000L : DexUtil.getUpdateCycleByType(23, 86400000L)));
    }

    public static ParseResult<JSONObject> parseNotification(String key, String content, long sdkparserTimeMills, Map<String, String> userInfo) {
        ParseResult mapResult = parseToMap(key, content, userInfo);
        ParseResult result = new ParseResult(mapResult.code, mapResult.message);
        // A failed map parse keeps its code and message with a null result.
        if (mapResult.code == 0) {
            result = buildPopupResult((Map) mapResult.result, userInfo);
            // If the popup step fails without JSON, as happens when it throws, the raw parsed map
            // is returned as JSON under the failure code.
            if (result.code != 0 && result.result == null) {
                result.result = new JSONObject((Map) mapResult.result);
            }
        }
        return result;
    }

    private static ParseResult<Map<String, Object>> parseToMap(String key, String content, Map<String, String> userInfo) {
        ParseResult result;
        try {
            IModuleInterface parser = DexUtil.getParseAppNotification(false);
            if (parser == null) {
                result = new ParseResult<Map<String, Object>>(4, "ParseAppNotification not found");
                return result;
            } else {
                JSONObject request = new JSONObject();
                request.put("key", key);
                request.put("content", content);
                // A null map means the module could not parse this message (code 1). A missing
                // module gives code 4, and any exception gives code 5.
                Map<String, Object> result1 = (Map)parser.processToMap(request, userInfo);
                return (ParseResult)(result1 == null ? new ParseResult(1, "can not parse notification key: " + key + " --- content: " + content) : new ParseResult(result1));
            }
        } catch (Exception ex) {
            result = new ParseResult(5, ex.getMessage());
            return result;
        }
    }

    private static ParseResult<JSONObject> buildPopupResult(Map<String, Object> parseResult, Map<String, String> userInfo) {
        boolean flag = false;
        try {
            // The card flag is set only when userInfo maps PARSE_NOTIFI_CARD_TYPE to "true", in
            // any case. It selects handerValueMap over handerBubbleValueMap and skips all scene
            // checks below.
            flag = userInfo != null && userInfo.containsKey("PARSE_NOTIFI_CARD_TYPE") && "true".equalsIgnoreCase((String)userInfo.get("PARSE_NOTIFI_CARD_TYPE"));
            Map rMap = flag ? DexUtil.handerValueMap(parseResult) : DexUtil.handerBubbleValueMap(parseResult);
            if(rMap == null) {
                ParseResult paramResult = new ParseResult(RESULT_NOT_PARSED, "handerValueMap return null");
                return paramResult;
            }

            if(flag) {
                return new ParseResult(new JSONObject(rMap));
            }

            rMap.remove("viewPartParam");
            String sceneId = (String)parseResult.get("title_num");
            Map sceneMap = SceneResourceLoader.getResourceMap(sceneId);
            // Because && binds tighter than ||, the scene check passes either when
            // ignore_scene_check is present or when the scene map is non-empty.
            if(userInfo != null && userInfo.containsKey("ignore_scene_check") || sceneMap != null && !sceneMap.isEmpty()) {
                ParseResult result1;
                if(sceneMap != null) {
                    rMap.putAll(sceneMap);
                }

                if(PopupUtil.isPopupAble(rMap, sceneId)) {
                    JSONObject popupJson = new JSONObject(rMap);
                    MatchCacheManager.removeUselessKey(popupJson);
                    result1 = new ParseResult(popupJson);
                    return result1;
                } else {
                    result1 = new ParseResult(RESULT_NOT_PARSED, "can not popup", new JSONObject(rMap));
                    return result1;
                }
            } else {
                return new ParseResult(RESULT_NOT_READY, "scene resource not ready", new JSONObject(rMap));
            }
        } catch (Throwable t) {
            // Any failure, including a non-String title_num, is reported as code 2 with no JSON.
            return new ParseResult(RESULT_NOT_READY, "scene resource not ready", null);
        } finally {
            // The finally block runs on every return path, so each non-card parse tries to start
            // the scene config sync.
            if(!flag) {
                SceneConfigSyncThread.startIfIdle();
            }

        }
    }

    /**
     * Memoizes the MD5 under the raw key+content string, so repeated messages skip hashing.
     */
    private static String getCacheKey(String key, String content) {
        String cacheKey = key + content;
        String _key = (String)md5KeyCache.get(cacheKey);
        if(_key == null) {
            _key = computeMd5Key(key, content);
            md5KeyCache.put(cacheKey, _key);
        }

        return _key;
    }

    private static void clearCaches() {
        if(parseResultCache.size() > 0) {
            parseResultCache.clear();
        }

        if(md5KeyCache.size() > 0) {
            md5KeyCache.clear();
        }

    }

    public static void parseAsync(String key, String content, long sdkparserTimeMills, Map<String, String> userInfo, XyCallBack callBack) {
        String _key = getCacheKey(key, content);
        ParseResult result = parseResultCache.get(_key);
        long timeOutMills;
        if (result != null) {
            callBack.execute(result.code, result.message, result.result);
        } else {
            ParseTask task = new ParseTask(key, content, sdkparserTimeMills, userInfo);
            Future future = ThreadPools.getBaseParseServiceExecutor().submit(task);
            timeOutMills = 6000L;

            try {
                // The default of 6000 ms is kept when userInfo is null, the entry is missing or
                // the value is not a number, because the resulting exception is ignored.
                timeOutMills = Long.parseLong((String) userInfo.get("PARSE_TIMEOUT_MILLS"));
            } catch (Throwable ignored) {
                ;
            }

            try {
                result = (ParseResult) future.get(timeOutMills, TimeUnit.MILLISECONDS);
            } catch (TimeoutException timeout) {
                // Cancelling with interrupt stops the worker. The timeout result (code 3) is then
                // cached for 120 s, so the same message is not retried until that time has passed.
                future.cancel(true);
                result = new ParseResult(3, "parse notification timeout");
            } catch (Exception ex) {
                result = new ParseResult(5, "parse notification exception: " + ex);
            }

            parseResultCache.put(_key, result, getCacheDuration(result.code));
            callBack.execute(result.code, result.message, result.result);
        }

    }

    private static String computeMd5Key(String key, String content) {
        try {
            // The key is normalized through getPhoneNumberNo86 and both parts are trimmed before
            // hashing. A missing part or any error gives an empty string.
            String phoneNumber = StringUtils.getPhoneNumberNo86(key);
            if(StringUtils.isNull(phoneNumber) || StringUtils.isNull(content)) {
                return "";
            }

            String m = phoneNumber.trim() + content.trim();
            return StringUtils.getMD5(m);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Wraps one parse for the executor. Its date is passed through as sdkparserTimeMills.
     */
    public static final class ParseTask implements Callable {
        private String key;
        private String content;
        private long date;
        private Map<String, String> userInfo;

        public ParseTask(String key, String content, long date, Map<String, String> userInfo) {
            this.key = key;
            this.content = content;
            this.date = date;
            this.userInfo = userInfo;
        }

        private ParseResult parse() {
            return NotificationParser.parseNotification(this.key, this.content, this.date, this.userInfo);
        }

        @Override
        public final Object call() {
            return NotificationParser.parseNotification(this.key, this.content, this.date, this.userInfo);
        }
    }
}
