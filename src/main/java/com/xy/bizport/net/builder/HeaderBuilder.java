/*
 * Produces the common request header map, choosing the API version by whether an RSA private key
 * is present. Callers can add, replace or remove entries before the map is read through
 * getHeaders.
 */
package com.xy.bizport.net.builder;

import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.publicservice.command.ReferIdManager;

import com.xy.bizport.util.SdkCompatUtils;

import java.util.HashMap;
import java.util.Map;

public class HeaderBuilder {

    Map<String,String> headers = new HashMap<>();

    public HeaderBuilder() {
        // Without a private key, apiver is 201 and rchan is set; with one, apiver is 2 and no
        // rchan is sent.
        if(!SdkCompatUtils.hasRsaPrivateKey()){
            headers.put("apiver","201");
            headers.put("rchan","ESERVICE");
        }else {
            headers.put("apiver", "2");
        }
        headers.put("chan", SdkCompatUtils.getAppKey());
        headers.put("sdkver",NetUtil.APPVERSION);
        headers.put("uiver",SdkCompatUtils.getUiVersion());
        headers.put("dp",SdkCompatUtils.getDeviceKey());
        headers.put("nz","1");
        headers.put("crypt","3");
        headers.put("referer", ReferIdManager.getInstance().getRefer());
    }

    public HeaderBuilder addHeader(String k,String v){
        // An existing key is overwritten, so a caller can replace any default such as referer.
        headers.put(k,v);
        return this;
    }

    public String removeHeader(String k){
        return headers.remove(k);
    }

    public Map<String, String> getHeaders() {
        // Returns the live map rather than a copy, so changes made through it alter this builder's
        // headers.
        return headers;
    }
}
