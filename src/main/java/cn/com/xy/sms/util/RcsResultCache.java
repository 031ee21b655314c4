/*
 * Resolves the RCS parse result for a message through layered lookups. It checks a process-wide
 * LRU keyed by content md5, then the per-phone PerKeyCache keyed by "msgId_time", that cache's
 * pending-state sets, and a template entry used once per msgId. Failing those, it schedules an
 * RcsParseTask. Answers go through the callback with source 9. The status codes are 0 for a hit,
 * -1 for bad input or a known-invalid key, -7 when a parse is already queued, -2 when a parse was
 * just queued, and -4 when the parse is skipped during scrolling. Database rows are tied to a
 * message by an md5 of phone number and content.
 */
package cn.com.xy.sms.util;

import android.content.ContentValues;
import android.util.LruCache;

import cn.com.xy.sms.sdk.db.base.BaseManager;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.ChannelFeatureGate;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

public final class RcsResultCache {

    private static String defaultKey = "0";
    /**
     * Source tag sent with every callback here. RcsParseTask uses the literal 9 to match it.
     */
    private static final int rcsSource = 9;

    /**
     * Holds at most 50 results. The key is the md5 of the content alone, so identical texts in
     * different messages share one result.
     */
    static LruCache<String, JSONObject> memoryCache = new LruCache<String, JSONObject>(
            50);

    /**
     * Returns null for empty content, when the channel gate rejects type 13, when the parser
     * returns an empty string, or when any throwable occurs, including invalid JSON.
     */
    private static JSONObject parseRcsJson(String smsContent, Map params) {
        if (StringUtils.isNull(smsContent))
            return null;
        if (!ChannelFeatureGate.isSmsTypeAllowed((byte) 13))
            return null;
        try {
            String json = DexUtil.parseRcsValue(smsContent, params);
            if (!StringUtils.isNull(json)) {
            	return new JSONObject(json.toString());
            }else {
				return null;
			}
        } catch (Throwable e) {

        }
        return null;
    }

    private static void clearRcsResult(String msgId) {
        MatchCacheManager.resetRcsResult(msgId);
    }

    /**
     * The order of checks matters. Cached results win over pending states, and a pending state
     * wins over a new parse. At most one task per cacheKey is queued until RcsParseTask clears
     * loadedKeys.
     */
    public static void queryRcsResult(String msgId, String phonenum,
            String smsContent, long time, Map<String, Object> params,
            SdkCallBack callBack, boolean isScrolling) {
        if (StringUtils.isNull(msgId) || StringUtils.isNull(phonenum)
                || StringUtils.isNull(smsContent)) {
            XyUtil.doXycallBackResult(callBack, -1,
                    "msgId or phonenum or smsContent is null", msgId, rcsSource);
            return;
        }

        String smsContentMd5 = StringUtils.getMD5(smsContent);
        // Per-message key; for example, msgId "42" with time 1000 gives "42_1000".
        String cacheKey = msgId + "_" + time;
        JSONObject result;
            result = memoryCache.get(smsContentMd5);
            if (result != null) {
                XyUtil.doXycallBackResult(callBack, 0, result, msgId, rcsSource);
                return;
            }


        PerKeyCache rcsCache = PerKeyCache.getInstance(phonenum);
        result = rcsCache.extraCache.get(cacheKey);
        if (result != null) {
            XyUtil.doXycallBackResult(callBack, 0, result, msgId, rcsSource);
            return;
        }

        // loadingKeys holds keys whose parse or stored row gave no result, so such messages are
        // answered -1 without a retry.
        if (rcsCache.loadingKeys.contains(cacheKey)) {
            XyUtil.doXycallBackResult(callBack, -1, (" " + "invalidRcsValue"),
                    msgId, rcsSource);
            return;
        }

        // loadedKeys marks a queued task, so a repeat query gets -7 instead of a second task.
        if (rcsCache.loadedKeys.contains(cacheKey)) {
            XyUtil.doXycallBackResult(callBack, -7, (" " + "inQueueRcsValue"),
                    msgId, rcsSource);
            return;
        }
        // The template entry is removed whether or not it is used, so it is consulted at most once
        // per msgId. It is used only when it has an "rcs_result" and its md5 matches this phone
        // and content.
        JSONObject cached = (JSONObject) rcsCache.templateCache.remove(msgId);
        JSONObject r = (JSONObject) JsonUtil.getValueFromJsonObject(cached,
                "rcs_result");
        if (cached != null && r != null
                && isMd5Matched(phonenum, smsContent, cached)) {
            synchronized (rcsCache.extraCache) {
                memoryCache.put(smsContentMd5, r);
                rcsCache.extraCache.put(cacheKey, r);
                rcsCache.loadingKeys.remove(cacheKey);
            }
            XyUtil.doXycallBackResult(callBack, 0, r, msgId, rcsSource);
            return;
        }

        // The key is marked queued before the task is executed, so a concurrent query sees -7. The
        // caller gets -2 now and later gets the real outcome, state 1 or -3, through the same
        // callback.
        if (!isScrolling) {
            rcsCache.loadedKeys.add(cacheKey);
            XyUtil.doXycallBackResult(callBack, -2, (" " + "need parse "),
                    msgId, rcsSource);
            RcsParseTask parseTask = new RcsParseTask(callBack, msgId,
                    phonenum, smsContent, smsContentMd5, rcsCache, cacheKey,
                    params);
            ThreadPools.getParseCardExecutor().execute(parseTask);
        } else {
            // While scrolling nothing is marked or queued, so the next non-scrolling query can
            // still start the parse.
            XyUtil.doXycallBackResult(callBack, -4, (" " + "is scrolling"),
                    msgId, rcsSource);
        }
    }


    /**
     * Upserts the row keyed by the md5 of phone and content, storing the phone as normalized by
     * getPhoneNumberNo86, with a null result written as "" and the current time. Nothing is
     * written when the md5 is empty, and exceptions are swallowed.
     */
    private static void saveRcsResult(String msgId, String phoneNum,
            String msgContent, String rcsResultStr) {
        try {
            String msgnum_md5 = MatchCacheManager.getMD5(phoneNum, msgContent);
            if (!StringUtils.isNull(msgnum_md5)) {
                ContentValues c = BaseManager.getContentValues(null,
                        new String[] { "msg_num_md5",
                                msgnum_md5, "phonenum",
                                StringUtils.getPhoneNumberNo86(phoneNum),
                                "msg_id",
                                msgId,
                                "rcs_result",
                                rcsResultStr == null ? "" : rcsResultStr,
                                "rcs_lasttime",
                                String.valueOf(System.currentTimeMillis()) });
                MatchCacheManager.insertOrUpdate(c, rcsSource);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

     /**
      * Returns true only when both the stored "msg_num_md5" and the freshly computed md5 are
      * present and equal. Any throwable yields false.
      */
     static boolean isMd5Matched(String phone,
            String msgContent, JSONObject cached) {
        try {
            String data_md5_value = (String) JsonUtil.getValueFromJsonObject(
                    cached, "msg_num_md5");
            String msgnum_md5 = MatchCacheManager.getMD5(phone, msgContent);
            if (msgnum_md5 != null && data_md5_value != null
                    && msgnum_md5.equals(data_md5_value)) {
                return true;
            }
        } catch (Throwable e) {
        	e.getMessage();
        }
        return false;
    }

    /**
     * Looks up the row by msgId and returns it only when its md5 matches. A msgId whose stored row
     * was built from other phone or content is therefore treated as a miss.
     */
    static JSONObject getCachedFromDb(String msgId, String phoneNum,
            String msgContent) {
        JSONObject queryDataCache = MatchCacheManager.getDataByParam(msgId);
        if (queryDataCache != null
                && isMd5Matched(phoneNum, msgContent, queryDataCache)) {
            return queryDataCache;
        }
        return null;

    }

     /**
      * The row is saved even when parsing fails, with an empty rcs_result string.
      */
     static JSONObject parseAndSaveRcs(String msgId, String phoneNum,
            String msgContent, Map params) {
        JSONObject r = parseRcsJson(msgContent, params);
        saveRcsResult(msgId, phoneNum, msgContent,
                r != null ? r.toString() : "");
        return r;
    }

}
