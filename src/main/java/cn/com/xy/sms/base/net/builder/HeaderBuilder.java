/*
 * Collects the default HTTP headers for the SDK's requests when constructed; put adds or overrides
 * entries before build returns them.
 */
package cn.com.xy.sms.base.net.builder;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.BaseHttpRequest;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.KeyManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HeaderBuilder {
    Map<String, String> headers;

    public HeaderBuilder() {
        headers = new HashMap<String, String>();
        headers.put("apiver",   "2");
        headers.put("chan",     KeyManager.getAppKey());
        headers.put("sdkver",   NetUtil.APPVERSION);
        headers.put("uiver",    DexUtil.getUIVersion());

        String pid = DuoquUtils.getPid();
        // The pid is sent as its MD5 hash rather than raw.
        headers.put("dp",       StringUtils.getMD5(pid));
        
        String dptype = SysParamEntityManager.getStringParam(Constant.getContext(), "CUSTOM_UNIQUE_ID_TYPE");
        // dptype is added only when the CUSTOM_UNIQUE_ID_TYPE parameter is set, so otherwise
        // requests carry no dptype header.
        if (!StringUtils.isNull(dptype)) {
            headers.put("dptype", dptype);	
        }

        headers.put("nz", "1");
        headers.put("crypt", "3");
        headers.put("referer", BaseHttpRequest.getHttpHeaderReferer());
    }

    /**
     * Returns the map itself, not a copy, so later put calls change it.
     */
    public Map<String, String> build() {
        return headers;
    }

    public HeaderBuilder put(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
