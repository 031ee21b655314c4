/*
 * Turns a staticData reply into a short city name for the caller's callback. It reads the
 * transport code and body from the first two arguments and requires code 3 and a non-empty body.
 * It then requires the body's code field to equal StaticDataService.successCode. The first
 * dataList item holds a nested JSON string whose city_short value is returned with the success
 * result code; every failure path reports StaticDataService.errorCode with a message.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class CityNameCallBack implements SdkCallBack {
    private SdkCallBack callBack;

    CityNameCallBack(SdkCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public final void execute(Object... objects) {
        try {
            int returnflag = ((Integer) objects[0]).intValue();
            String dataContent = (String) objects[1];
            if (3 != returnflag) {
                // On a code other than 3, the raw body string is passed through as the error
                // message.
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, dataContent);
                return;
            } else if (StringUtils.isNull(dataContent)) {
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "data is null");
                return;
            } else {
                JSONObject json = new JSONObject(dataContent);
                String code = json.optString("code");
                String msg = json.optString("content");
                if (StaticDataService.successCode.equals(code)) {
                    JSONArray dataList = json.optJSONArray("dataList");
                    if (dataList == null || dataList.length() == 0) {
                        XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "no data");
                        return;
                    }
                    // The json field is itself a JSON string and is parsed a second time; for
                    // example {"json":"{\"city_short\":\"X\"}"} yields X.
                    String cityname = new JSONObject(dataList.getJSONObject(0).optString("json")).optString("city_short");
                    if (StringUtils.isNull(cityname)) {
                        XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "no city data");
                        return;
                    }
                    XyUtil.doXycallBackResult(this.callBack, StaticDataService.getSuccessResultCode(), cityname);
                    return;
                }
                // A reply whose code is not the success code reports its content field as the
                // message.
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, msg);
                return;
            }
        } catch (Throwable e) {
            // Also catches cast or index errors from malformed arguments, reporting them with
            // errorCode.
            XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "error:" + e.getMessage());
        }
    }
}
