/*
 * Finishes a token request. It first clears HttpRequester's in-progress flag, then on status 0
 * passes the JSON body to HttpRequester.handleTokenResult and reports 0. A missing or short
 * result, or any other status, reports -1.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class TokenResultCallback implements XyCallBack {
    private XyCallBack callback;

    TokenResultCallback(XyCallBack xyCallBack) {
        this.callback = xyCallBack;
    }

    public final void execute(Object... params) {
        HttpRequester.setRequesting(false);
        if (params == null || params.length <= 1) {
            XyUtil.doXycallBackResult(this.callback, Integer.valueOf(-1));
        } else if (((Integer) params[0]).intValue() == 0) {
            HttpRequester.handleTokenResult((JSONObject) params[1]);
            XyUtil.doXycallBackResult(this.callback, Integer.valueOf(0));
        } else {
            XyUtil.doXycallBackResult(this.callback, Integer.valueOf(-1));
        }
    }
}
