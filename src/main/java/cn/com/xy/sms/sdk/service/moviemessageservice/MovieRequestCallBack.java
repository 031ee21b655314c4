/*
 * Turns the answer to a single-movie request from requestMovieMessage into a callback code for the
 * SDK caller. For status 3, a non-empty first "data" object is stored, cached under the key and
 * reported as 1, while an empty object gives -3. Network status -6 gives -8, and any other status
 * gives -3. The finally block removes the pending key on every path through the try.
 */
package cn.com.xy.sms.sdk.service.moviemessageservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class MovieRequestCallBack implements XyCallBack {
    private SdkCallBack callBack;
    private String number;
    private String movieName;
    private PerKeyCache perKeyCache;
    private String key;
    MovieRequestCallBack(SdkCallBack callBack ,String number ,String movieName, PerKeyCache perKeyCache, String key) {
        this.callBack = callBack;
        this.number = number;
        this.movieName = movieName;
        this.perKeyCache = perKeyCache;
        this.key = key;
    }
    @Override
    public final void execute(Object... params) {
        try {
            // Fewer than two arguments, or a missing or empty "data" array, end with no callback,
            // so the caller keeps its earlier -2.
            if (params == null || params.length <= 1) {
                return;
            }
            int resultStatus = (Integer) params[0];

            JSONObject jsonObject;
            if (resultStatus == 3) {
                String responeData = (String) params[1];
                jsonObject = new JSONObject(responeData);
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray == null || dataArray.length() <= 0) {
                    return;
                }
                JSONObject data = dataArray.optJSONObject(0);
                if (data == null || data.length() == 0) {
                    XyUtil.doXycallBackResult(callBack, -3, "no data", number, 32);
                    return;
                }
                // persistData may add "name" and "dec" to data in place, so the cached and
                // reported object includes them.
                MovieMessageService.persistData(movieName, data);
                perKeyCache.fallbackCache.put(key, data);
                XyUtil.doXycallBackResult(callBack, 1, data, number, 32);
            } else if(resultStatus == -6){
                XyUtil.doXycallBackResult(callBack, -8, "time out", number,32);
            } else {
                XyUtil.doXycallBackResult(callBack, -3, "no data", number, 32);
            }
        } catch(Throwable throwable){

        }finally{
            perKeyCache.fallbackKeys.remove(key);
        }
    }
}
