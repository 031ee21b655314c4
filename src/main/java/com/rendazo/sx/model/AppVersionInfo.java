/*
 * Holds version and install details of one app and turns them into a compact JSON object for a
 * scene request. Setters fill the fields, and toJson writes only the fields that are set.
 * SceneRequest puts each of these objects into its "ai" array.
 */
package com.rendazo.sx.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo implements Serializable {
    private String appId;
    private Integer versionCode;
    private String versionName;
    private Long firstInstallTime;
    private Long lastUpdateTime;
    private Long time;

    /**
     * Builds a fresh object on each call and leaves out null numbers and null or empty strings, so
     * an instance with nothing set gives {}. For example, appId "x" with versionCode 3 gives
     * {"a":"x","vc":3}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(appId)) {
            obj.put("a", appId);
        }
        if (versionCode != null) {
            obj.put("vc", versionCode);
        }
        if (!TextUtils.isEmpty(versionName)) {
            obj.put("vn", versionName);
        }
        if (firstInstallTime != null) {
            obj.put("f", firstInstallTime);
        }
        if (lastUpdateTime != null) {
            obj.put("l", lastUpdateTime);
        }
        if (time != null) {
            obj.put("t", time);
        }
        return obj;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFirstInstallTime(Long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
