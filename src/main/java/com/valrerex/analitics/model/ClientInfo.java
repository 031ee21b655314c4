/*
 * Mutable holder whose fields are set one at a time; toString renders them as a JSON object with
 * fixed key names.
 */
package com.valrerex.analitics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client section of a report; toString gives its JSON, which is compared between uploads.
 */
public class ClientInfo {

    private String appPkg;
    private String appVersion;
    private String clientId;
    private String imei;
    private String networkType;
    private String sessionId;

    public void setAppPkg(String appPkg) { this.appPkg = appPkg; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setImei(String imei) { this.imei = imei; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out
            // rather than written as null; for example, with only appPkg set, the result is
            // {"apppkg":"x"}.
            return new JSONObject().put("apppkg", appPkg).put("appVersion", appVersion)
                    .put("clientId", clientId).put("imei", imei)
                    .put("networkType", networkType).put("sessionId", sessionId).toString();
        } catch (JSONException e) {
            // A failure returns "{}" instead of throwing, so callers always get a string.
            return "{}";
        }
    }
}
