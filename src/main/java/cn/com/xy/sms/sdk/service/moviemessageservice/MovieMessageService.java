/*
 * Looks up and refreshes movie details for a message. getMovieMessageData answers the caller
 * through SdkCallBack from a per-msgId PerKeyCache. Unless the list is scrolling, it marks the key
 * pending and queues a MovieParseTask, which reads the database and otherwise calls
 * requestMovieMessage. Network results are saved by persistData, either from MovieRequestCallBack
 * or, for batch refreshes, from MovieBatchCallBack. updateMoviePreview uses LATEST_UPDATE_LONG to
 * throttle batch refreshes of expired names, and movieMessageNetBatch resets that time after each
 * attempt.
 */
package cn.com.xy.sms.sdk.service.moviemessageservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.MovieMessage;
import cn.com.xy.sms.sdk.db.entity.MovieMessageManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieMessageService {
    private static final String TAG = "MovieMessageService";
    /**
     * Time of the last batch attempt in milliseconds, read by updateMoviePreview and written by
     * movieMessageNetBatch, both under the class lock.
     */
    private static long LATEST_UPDATE_LONG = 0l;
    /**
     * Minimum gap between batch refreshes: 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final long CYCLE_LONG = 10 * 60 * 1000;
    public static void executeRunnable(Runnable runnable) {
        ThreadPools.netWebExecutor.execute(runnable);
    }
    public static void getMovieMessageData(String number,String msgId,String movieName,Map<String,String> params,SdkCallBack sdkCallBack,boolean isScrolling){
        try{

            if(StringUtils.isNull(number) || StringUtils.isNull(msgId)||StringUtils.isNull(movieName)){
                XyUtil.doXycallBackResult(sdkCallBack, -6, "param error", number,32);
                return ;
            }
            // The key joins number and movie name, so "A" and "B" give "AB", and entries are
            // grouped per msgId.
            String key = number+movieName;
            PerKeyCache perKeyCache = PerKeyCache.getOrCreate(msgId);

            JSONObject resultJson;
            // A cached result answers at once with code 0 and starts no work.
            resultJson = perKeyCache.fallbackCache.get(key);
            if(resultJson != null){
                XyUtil.doXycallBackResult(sdkCallBack, 0, resultJson, number,32);
                return ;
            }

            // A key in fallbackKeys means a lookup is already running for it, so the caller gets
            // -7 instead of a second task.
            if(perKeyCache.fallbackKeys.contains(key)){
                XyUtil.doXycallBackResult(sdkCallBack, -7, "in queue", number,32);
                return ;
            }

            // The key is marked pending before the task is queued, so repeat calls see -7. The
            // caller first gets -2, and the task reports the real result later through the same
            // callback.
            if(!isScrolling){
                perKeyCache.fallbackKeys.add(key);
                XyUtil.doXycallBackResult(sdkCallBack, -2, "need parse", number,32);
                ThreadPools.getBaseParseServiceExecutor().execute(new MovieParseTask(number, msgId, movieName, perKeyCache, key, sdkCallBack, params));
                return;
            }
            // While scrolling, nothing is queued and -4 is returned, so the caller must ask again
            // later.
            XyUtil.doXycallBackResult(sdkCallBack, -4, "is scrolling", number,32);
        }catch(Throwable throwable){

        }
    }

    /**
     * Builds a body whose "movies" array holds the single name, so "X" gives {"movies":["X"]}.
     * Returns an empty string if building fails.
     */
    public static String getMovieMessageReq(String movieName){
        String result = "";
        try {
            JSONArray dataJsonArray = new JSONArray();
            dataJsonArray.put(movieName);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("movies", dataJsonArray);
            result =bodyJson.toString();
        } catch (Exception e) {
            result ="";
        }
        return result;
    }


    /**
     * The whole movieNames string goes into the request as one array element, and
     * MovieBatchCallBack stores the answer.
     */
    public static void movieMessageNetBatch(String movieNames,Map<String,String> params){
        if(StringUtils.isNull(movieNames)){
            return;
        }
        try {
            XyCallBack callBack = new MovieBatchCallBack(movieNames);
            String body = getMovieMessageReq(movieNames);
            if(!StringUtils.isNull(body)){
                // Requests a new token first if NetUtil finds one is needed, then sends to the
                // "messagemovie" service.
                NetUtil.requestNewTokenIfNeed(null);
                NetUtil.executeServiceHttpRequest("messagemovie", body, params, callBack);
            }
        }catch(Throwable throwable){

        }finally {
            // The time is set in finally, so a failed request or an empty body still starts a new
            // ten-minute wait.
            synchronized(MovieMessageService.class) {
                LATEST_UPDATE_LONG = System.currentTimeMillis();
            }
        }
    }

    /**
     * Inserts or replaces the row keyed by movie_name. An object with "status" gets hasData 1 and
     * is given the name and a fixed "dec" text; others get hasData 0. io is changed in place, and
     * errors are swallowed.
     */
    static void persistData(String movieName, JSONObject io) {
        try {
            MovieMessage info = new MovieMessage();
            info.setMovieName(movieName);
            if(io.has("status")){
                info.setHasData(1);
                io.put("name", movieName);
                io.put("dec","暂无数据");
            }else {
                info.setHasData(0);
            }
            info.setData(io.toString());
            info.setUpdateTime(System.currentTimeMillis());
            MovieMessageManager.getInstance().insertOrUpdate("movie_name=?", new String[]{movieName},
                    info.toContentValues());

        } catch (Exception e) {

        }
    }

    /**
     * Returns the stored JSON for movieName from queryValidData. Returns null when number or
     * movieName is empty, no row is found, or the data is empty or fails to parse; msgId is not
     * read.
     */
    static JSONObject readMovieMessageResultFromDb(String number,String msgId,String movieName){
        if(StringUtils.isNull(number)){
            return null;
        }
        if(StringUtils.isNull(movieName)){
            return null;
        }
        MovieMessage info= (MovieMessage) MovieMessageManager.getInstance().queryValidData("movie_name=?",new String[]{movieName});
        if(info == null){
            return null;
        }
        String data = info.getData();
        JSONObject jsonObject = null;
        if(!StringUtils.isNull(data))
            try {
                jsonObject = new JSONObject(data);
            } catch (Throwable e) {

            }
        return jsonObject;
    }

    /**
     * Sends a single-name request. MovieRequestCallBack later answers sdkCallBack, fills the cache
     * and clears the pending key.
     */
    static void requestMovieMessage(String number, String movieName, PerKeyCache perKeyCache, String key,
                                 SdkCallBack sdkCallBack, Map<String, String> params) {
        try {
            XyCallBack callBack = new MovieRequestCallBack(sdkCallBack ,number ,movieName, perKeyCache, key);
            JSONObject bodyJson = new JSONObject();
            JSONArray dataJsonArray = new JSONArray();
            dataJsonArray.put(movieName);
            bodyJson.put("movies", dataJsonArray);
            String body = bodyJson.toString();
            NetUtil.executeServiceHttpRequest("messagemovie", body, params, callBack);
        } catch (Throwable throwable) {

        }
    }


    /**
     * Queues a batch only once ten minutes have passed, so a last attempt at t=0 blocks calls
     * until t=600000 ms.
     */
    public static synchronized void updateMoviePreview(String msgId, Map<String, String> params){
        if(System.currentTimeMillis() < (LATEST_UPDATE_LONG + CYCLE_LONG)) {
            return;
        }
        executeRunnable(new MoviePreviewTask(msgId,params));
    }
}
