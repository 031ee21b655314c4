/*
 * Resolves one message url's check result on a pool thread, reading the database first and calling
 * MsgUrlService.apiCheck only when the stored result fails urlResultIsValid. A valid stored result
 * is delivered to callBack at once and cached in manager.queryCache. Otherwise ApiCheckCallBack
 * receives the remote reply and does the same key removal, caching and delivery.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONObject;

final class ApiCheckTask implements Runnable {
    final String url;
    final String sender;
    final String msgId;
    final PerKeyCache manager;
    final long time;
    final SdkCallBack callBack;
    private Map params;

    ApiCheckTask(String url, String sender, String msgId, PerKeyCache manager, long time, SdkCallBack callBack, Map params) {
        this.url = url;
        this.sender = sender;
        this.msgId = msgId;
        this.manager = manager;
        this.time = time;
        this.callBack = callBack;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
          
        	ThreadPools.nameCurrentThread("xy-msgUrlPool", 10);          
            JSONObject jsonObject = MsgUrlService.readUrlsResultFromDb(this.url, this.sender, this.msgId);

            // A missing or invalid stored result is passed to apiCheck along with params, and this
            // thread returns without touching queryKeys.
            if (!MsgUrlService.urlResultIsValid(jsonObject)) {
                ApiCheckCallBack callBack = new ApiCheckCallBack(this);
                MsgUrlService.apiCheck(this.url, this.sender, this.msgId, this.params, jsonObject, callBack);
                return;
            }

            XyUtil.doXycallBackResult(this.callBack, 1, jsonObject,
                                                this.url, 16);
            
            // The pending key is cleared here because no ApiCheckCallBack runs on this path;
            // delivery comes first, so the caller is answered before the cache write.
            this.manager.queryKeys.remove(this.url);
            this.manager.queryCache.put(this.url, jsonObject);
        
        } catch (Throwable t) {
            // A failure in the database read, apiCheck or delivery clears the pending key but
            // never calls callBack.
            this.manager.queryKeys.remove(this.url);
        }
    }
}
