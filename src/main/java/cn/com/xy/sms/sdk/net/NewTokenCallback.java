/*
 * Turns a raw token response into a result for the wrapped callback. Status "0" with a JSON body
 * is parsed and saved through NetUtil, and the callback then receives "0" with the saved token
 * data. Any other status, a null or empty save result, or an exception gives "-1".
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class NewTokenCallback implements XyCallBack {
    private XyCallBack callback;

    NewTokenCallback(XyCallBack xyCallBack) {
        this.callback = xyCallBack;
    }

    public final void execute(Object... params) {
        try {
            // The status is compared after toString, so an Integer 0 and a String "0" both pass.
            // params[1] must produce JSON object text.
            if (params == null || params.length < 2 || !"0".equals(params[0].toString())) {
                XyUtil.doXycallBackResult(this.callback, "-1");
                return;
            }
            JSONObject jsonObject = new JSONObject(params[1].toString());
            String tokenData = NetUtil.saveTokenData(jsonObject);
            if (StringUtils.isNull(tokenData)) {
                XyUtil.doXycallBackResult(this.callback, "-1");
            } else {
                XyUtil.doXycallBackResult(this.callback, "0", tokenData);
            }
        } catch (Throwable e) {
            new StringBuilder("NetUtil queryNewTokenRequest callBack error:").append(e);
            XyUtil.doXycallBackResult(this.callback, "-1");
        }
    }
}
