/*
 * Background worker queued by RcsResultCache.queryRcsResult that produces the RCS result for one
 * message. It first uses a stored database row whose md5 matches the message, and otherwise parses
 * and saves a new result. A result goes into both the global memoryCache, keyed by content md5,
 * and the per-phone extraCache, keyed by queueKey, so later queries answer at once. A failure adds
 * queueKey to loadingKeys, which queryRcsResult treats as known-invalid. In every case, finally
 * removes queueKey from loadedKeys, the "already queued" mark that queryRcsResult set before
 * scheduling.
 */
package cn.com.xy.sms.util;

import android.os.Process;

import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

final class RcsParseTask implements Runnable {
    private SdkCallBack callBack;
    private String msgId;
    private String phoneNumber;
    private String msgContent;
    private String md5Key;
    private PerKeyCache rcsCache;
    private String queueKey;
    private Map params;

    RcsParseTask(SdkCallBack callBack, String msgId, String phoneNumber, String msgContent, String md5Key, PerKeyCache rcsCache, String queueKey, Map params) {
        this.callBack = callBack;
        this.msgId = msgId;
        this.phoneNumber = phoneNumber;
        this.msgContent = msgContent;
        this.md5Key = md5Key;
        this.rcsCache = rcsCache;
        this.queueKey = queueKey;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            // A negative Android priority runs the parse above default thread priority.
            Process.setThreadPriority(-16);
            // When the SDK is not yet initialized, the task reports -3 and touches no cache. The
            // finally still clears the queue mark, so a later query can schedule the task again.
            if(ParseManager.isInitData()) {
                JSONObject cached = RcsResultCache.getCachedFromDb(msgId, phoneNumber, msgContent);

                JSONObject result;
                // getCachedFromDb already returns null when the row's md5 does not match. So
                // reaching the first branch means the row belongs to this phone and content, and
                // it is not flagged for a fresh parse.
                if(cached != null && !cached.has("need_parse_rcs")) {
                    result = (JSONObject) JsonUtil.getValueFromJsonObject(cached, "rcs_result");
                    if(result != null) {
                        RcsResultCache.memoryCache.put(this.md5Key, result);
                        // Writes to extraCache are made under its own monitor, the same lock
                        // queryRcsResult takes when it fills extraCache from templateCache.
                        synchronized (this.rcsCache.extraCache) {
                            this.rcsCache.extraCache.put(this.queueKey, result);
                        }

                        // Clears any earlier failure mark, so later queries are served from
                        // extraCache rather than answered -1.
                        this.rcsCache.loadingKeys.remove(this.queueKey);
                        XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(1), result, this.msgId, Integer.valueOf(9)});
                    } else {
                        // A matched row without an "rcs_result" object marks the key invalid and
                        // does not trigger a new parse.
                        this.rcsCache.loadingKeys.add(this.queueKey);
                        XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(-3), " " + "invalid data need_parse_rcs", this.msgId, Integer.valueOf(9)});
                    }
                } else {
                    // parseAndSaveRcs writes a database row even when parsing yields null.
                    result = RcsResultCache.parseAndSaveRcs(this.msgId, this.phoneNumber, this.msgContent, this.params);
                    if(result != null) {
                        RcsResultCache.memoryCache.put(this.md5Key, result);
                        synchronized (this.rcsCache.extraCache) {
                            this.rcsCache.extraCache.put(this.queueKey, result);
                        }

                        XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(1), result, this.msgId, Integer.valueOf(9)});
                    } else {
                        this.rcsCache.loadingKeys.add(this.queueKey);
                        // The result is null here, so the callback's second argument is null
                        // rather than a message.
                        XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(-3), result, this.msgId, Integer.valueOf(9)});
                    }
                }
            } else {
                XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(-3), "sdk is still in init", this.msgId, Integer.valueOf(9)});
            }
        } catch (Throwable e) {
            e.getLocalizedMessage();
            // Any throwable is reported to the callback as state -3 with its message, using the
            // same msgId and source 9.
            XyUtil.doXycallBackResult(this.callBack, new Object[]{Integer.valueOf(-3), "result is null: error: " + e.getMessage(), this.msgId, Integer.valueOf(9)});
        } finally {
            this.rcsCache.loadedKeys.remove(this.queueKey);
        }

    }
}
