/*
 * Turns an entInfo reply into a menu list for the caller's callback. It requires transport code 3,
 * a non-empty body, and a status field equal to StaticDataService.successStatus. From the body
 * object it takes the menuRelationList array and passes it on with the success result code. Each
 * failure path reports StaticDataService.errorCode with a message, using the reply's desc field
 * when the status differs.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class MenuCallBack implements SdkCallBack {
    private SdkCallBack callBack;

    MenuCallBack(SdkCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public final void execute(Object... objects) {
        try {
            int returnflag = ((Integer) objects[0]).intValue();
            String dataContent = (String) objects[1];
            if (3 != returnflag) {
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, dataContent);
                return;
            } else if (StringUtils.isNull(dataContent)) {
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "data is null");
                return;
            } else {
                JSONObject json = new JSONObject(dataContent);
                // optInt gives 0 when status is missing, which does not match successStatus of 2.
                int status = json.optInt("status");
                String msg = json.optString("desc");
                if (status == StaticDataService.successStatus) {
                    JSONObject body = json.optJSONObject("body");
                    // A missing or empty body object and a missing or empty menuRelationList each
                    // get their own message.
                    if (body == null || body.length() == 0) {
                        XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "no body content");
                        return;
                    }
                    JSONArray menuData = body.optJSONArray("menuRelationList");
                    if (menuData == null || menuData.length() == 0) {
                        XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "no menu data");
                        return;
                    }
                    XyUtil.doXycallBackResult(this.callBack, StaticDataService.getSuccessResultCode(), menuData);
                    return;
                }
                XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, msg);
                return;
            }
        } catch (Throwable e) {
            // Malformed arguments or JSON end here with the exception message.
            XyUtil.doXycallBackResult(this.callBack, StaticDataService.errorCode, "error:" + e.getMessage());
        }
    }
}
