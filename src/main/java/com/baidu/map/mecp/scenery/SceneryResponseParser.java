/*
 * Turns JSON response strings from the guided-tour service into model objects.
 * parseGetCityInfoResp reports its outcome as a map holding a "state" code and a possibly null
 * CityInfo, while parseGetInfoResp returns a SceneryPoi or null. Both methods are static and share
 * no state. A JSONException is caught and printed, leaving the failure value as the result.
 */
package com.baidu.map.mecp.scenery;

import android.text.TextUtils;

import com.baidu.map.mecp.scenery.model.CityInfo;
import com.baidu.map.mecp.util.Log2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/********
 *
 * 智能导览服务接口响应解析类
 *
 */
public class SceneryResponseParser {
    /**
     * The returned map always holds both keys. State stays -1 on malformed JSON, on a non-zero
     * flag or msgcode, or when "response" is absent. It becomes 2 when cityid is empty, or when
     * cityid is present but citydesc is empty. It becomes 0 only when both are present. For
     * example, flag 0, msgcode 0, cityid "131" and citydesc "" give state 2 with a CityInfo
     * holding only id 131.
     */
    public static HashMap<String, Object> parseGetCityInfoResp(String json) {
        int state=-1;//请求失败或响应为空

        CityInfo cityInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 for a missing key, so a reply that lacks both "flag" and "msgcode"
            // passes the success check below.
            int flag = jsonObject.optInt("flag");
            int msgcode = jsonObject.optInt("msgcode");
            if (flag == 0 && msgcode == 0) {
                JSONObject response = jsonObject.optJSONObject("response");
                if (response != null) {
                    String cityid = response.optString("cityid");
                    String  citydesc = response.optString("citydesc");
                    String cityname=response.optString("cityname");
                    if(!TextUtils.isEmpty(cityid)) {
                        cityInfo = new CityInfo();
                        // A non-numeric cityid makes Integer.parseInt throw NumberFormatException.
                        // That exception is not a JSONException, so the handler below does not
                        // catch it and it reaches the caller.
                        cityInfo.setCityId(Integer.parseInt(cityid));
                        if (!TextUtils.isEmpty(citydesc)) {
                            cityInfo.setInstruction(citydesc);
                            // The city name is stored only on this path; in the state-2 case the
                            // CityInfo keeps just its id.
                            cityInfo.setCityName(cityname);
                            state=0;//景点数据存在
                        }else{
                            state=2;//景点数据不存在
                        }
                    }else{
                        state=2;//景点数据不存在
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("state",state);
        hashMap.put("cityInfo",cityInfo);

        return hashMap;
    }

    /**
     * Only "flag" decides success. msgcode, defaulting to -1, is read just for the log lines.
     * Missing strings become "" and missing coordinates 0.0, so the constructor-set strings of a
     * returned SceneryPoi are never null. Returns null on a non-zero flag, an absent "response" or
     * unparsable JSON.
     */
    public static SceneryPoi parseGetInfoResp(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int flag = jsonObject.optInt("flag");
            String msg = jsonObject.optString("msg");
            int msgCode = jsonObject.optInt("msgcode" ,-1);
            if (flag != 0) {
                Log2.log("Flag is failed, msg=" + msg + " , msgcode=" + msgCode);
                return null;
            }
            Log2.log("Flag is successful, msg=" + msg + " , msgcode=" + msgCode);
            JSONObject response = jsonObject.optJSONObject("response");
            if (response != null) {
                String arAction = response.optString("arAction","");
                String routeAction = response.optString("routeAction","");
                String uid=response.optString("uid","");
                String name=response.optString("name","");
                String desc=response.optString("desc" ,"");
                // The service's "y" value is taken as latitude and "x" as longitude.
                double poi_latitude=response.optDouble("y" ,0.00);
                double poi_longitude=response.optDouble("x" ,0.00);
                String shootAction=response.optString("shootAction","");

                SceneryPoi sceneryPoi = new SceneryPoi(uid,name,desc,arAction, routeAction,poi_latitude,poi_longitude,shootAction);
                return sceneryPoi;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
