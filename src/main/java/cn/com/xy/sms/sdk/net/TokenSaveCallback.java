/*
 * Stores a token from a successful response. When exactly two values arrive and the status is "0",
 * the body is parsed, and a non-null token is written both to the persisted "HTTPTOKEN" parameter
 * and to the in-memory cache. Nothing is reported back.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.net.util.AreaCodeResponseParser;

final class TokenSaveCallback implements XyCallBack {
    TokenSaveCallback() {
    }

    public final void execute(Object... params) {
        if (params != null && params.length == 2 && params[0].toString().equals("0")) {
            String token = AreaCodeResponseParser.parseToken(params[1].toString());
            if (token != null) {
                SysParamEntityManager.setParam("HTTPTOKEN", token);
                SysParamEntityManager.putToCacheMap("HTTPTOKEN", token);
            }
        }
    }
}
