/*
 * Stores movie details from a batch response. When the first argument is status 3, it parses the
 * response string and takes the first object of its "data" array. It passes that object to
 * MovieMessageService.persistData if it has "status", or if its "name" equals the requested value
 * ignoring case. Other statuses and parse errors are dropped without a callback.
 */
package cn.com.xy.sms.sdk.service.moviemessageservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class MovieBatchCallBack implements XyCallBack {
    private String number;
    MovieBatchCallBack(String number) {
        this.number = number;
    }
    @Override
    public final void execute(Object... params) {
        if (params == null || params.length <= 0) {
            return;
        }
        if (((Integer) params[0]) == 3) {
            String responeData = params[1].toString();
            if (!StringUtils.isNull(responeData)) {
                try {
                    JSONObject jsonObject = new JSONObject(responeData);
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    JSONObject result = null;
                    if(dataArray!=null){
                        result = dataArray.optJSONObject(0);
                    }
                    if(result!=null && (result.has("status") || result.has("name"))){
                        String dataMovie = result.optString("name");
                        // An object with "status" is stored even when its name differs from the
                        // request. Otherwise the name must match, so a request for "Abc" accepts a
                        // name of "abc".
                        if(result.has("status") || number.equalsIgnoreCase(dataMovie)) {
                            MovieMessageService.persistData(dataMovie, result);
                        }
                    }
                } catch (Throwable throwable) {

                }
            }
        }
    }
}
