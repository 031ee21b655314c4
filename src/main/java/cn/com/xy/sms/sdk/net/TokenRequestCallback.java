/*
 * Runs after a token fetch. When the result carries exactly two values, it sends the stored POST
 * through NetUtil to the original callback. Otherwise it reports -10 and "Error get token" without
 * sending.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

final class TokenRequestCallback implements XyCallBack {
    private XyCallBack callback;
    private String requestBody;
    private String requestUrl;

    TokenRequestCallback(String url, String body, XyCallBack xyCallBack) {
        this.requestUrl = url;
        this.requestBody = body;
        this.callback = xyCallBack;
    }

    public final void execute(Object... params) {
        if (params == null || params.length != 2) {
            XyUtil.doXycallBackResult(this.callback, Integer.valueOf(-10), "Error get token");
            return;
        }
        NetUtil.sendPostRequest(this.requestUrl, this.requestBody, this.callback, true, false, false, null);
    }
}
