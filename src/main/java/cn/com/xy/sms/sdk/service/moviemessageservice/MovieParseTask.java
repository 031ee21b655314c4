/*
 * Background step that getMovieMessageData queues for one pending key. It names its thread and
 * reads the stored result from the database. If one is found, it reports it with code 1, clears
 * the pending mark, caches it under the key and may start a batch refresh. If nothing is stored,
 * it hands off to requestMovieMessage, whose callback finishes the same work.
 */
package cn.com.xy.sms.sdk.service.moviemessageservice;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONObject;

final class MovieParseTask implements Runnable {
    private String number;
    private String msgId;
    private String movieName;
    private PerKeyCache perKeyCache;
    private String key;
    private SdkCallBack sdkCallBack;
    private Map params;
    MovieParseTask(String number,String msgId,String movieName,PerKeyCache perKeyCache,String key,SdkCallBack sdkCallBack,Map params){
        this.number = number;
        this.msgId = msgId;
        this.movieName = movieName;
        this.perKeyCache = perKeyCache;
        this.key = key;
        this.sdkCallBack = sdkCallBack;
        this.params = params;
    }
    @Override
    public final void run() {
        try{
            ThreadPools.nameCurrentThread("xy-msgUrlPool", 10);
            // Null covers both a missing row and unreadable data. The pending key stays set here
            // until MovieRequestCallBack clears it.
            JSONObject resultJson = MovieMessageService.readMovieMessageResultFromDb(number,msgId,movieName);
            if(resultJson == null){
                MovieMessageService.requestMovieMessage(number, movieName, perKeyCache, key, sdkCallBack, params);
                return;
            }
            XyUtil.doXycallBackResult(sdkCallBack, 1, resultJson, number, 32);
            perKeyCache.fallbackKeys.remove(key);
            perKeyCache.fallbackCache.put(key, resultJson);
            // movieName is passed as the msgId argument, which MoviePreviewTask hands to
            // queryExpiredMovieName.
            MovieMessageService.updateMoviePreview(movieName,params);
        }catch(Throwable throwable){

        }
    }
}
