/*
 * Looks up rich bubble data for one message off the calling thread, first in the local database
 * and then through the remote API when nothing usable is stored. Only the API path reports to the
 * callback, tagged with source 2. A usable stored record ends the task without a callback. The
 * phone number is shared state in the per-phone PerKeyCache. It is added to syncedKeys when the
 * API gives nothing, and it is always removed from failedKeys on exit.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

final class BubbleQueryTask implements Runnable {
    private String phoneNumber;
    private String msgContent;
    private String msgId;
    private long timestamp;
    private String simId;
    private Map params;
    private SdkCallBack callBack;
    private PerKeyCache rcsCache;

    BubbleQueryTask(String phoneNumber, String msgContent, String msgId, long timestamp, String simId, Map params, SdkCallBack callBack, PerKeyCache rcsCache) {
        this.phoneNumber = phoneNumber;
        this.msgContent = msgContent;
        this.msgId = msgId;
        this.timestamp = timestamp;
        this.simId = simId;
        this.params = params;
        this.callBack = callBack;
        this.rcsCache = rcsCache;
    }

    @Override
    public final void run() {
        try {
            ThreadPools.setThreadPriority(10);
            JSONObject bubble = ParseRichBubbleManager.queryBubbleDataFromDb(phoneNumber, msgContent, msgId, timestamp);
            // A stored record that carries "need_parse_bubble" counts as a miss, so it sends the
            // lookup on to the API just as a null record does.
            if (bubble == null || bubble.has("need_parse_bubble")) {
                bubble = ParseRichBubbleManager.queryBubbleDataFromApi(phoneNumber, msgContent, msgId, simId, timestamp, params);
                if(bubble != null) {
                    // Success callback arguments: state 1, the bubble JSON, the phone number, and
                    // source 2.
                    XyUtil.doXycallBackResult(callBack, new Object[]{Integer.valueOf(1), bubble, phoneNumber, Integer.valueOf(2)});
                } else {
                    XyUtil.doXycallBackResult(callBack, new Object[]{Integer.valueOf(-3), " " + "parse failed ", phoneNumber, Integer.valueOf(2)});
                    // Only the API-failure branch records the number in syncedKeys. A database hit
                    // or an exception leaves that set untouched.
                    rcsCache.syncedKeys.add(phoneNumber);
                }
            }

        } catch (Exception e) {
            (new StringBuilder()).append(ParseRichBubbleManager.TAG).append(" queryBubbleDataFromApi error: ");
        } finally {
            // This runs in finally, so the number leaves failedKeys on success, on failure and
            // after an exception.
            this.rcsCache.failedKeys.remove(this.phoneNumber);
        }

    }
}
