/*
 * Collects device identifier strings and a channel name, and serializes them into the "d" object
 * of a scene request. Setters fill the fields, and toJson writes only the ones that hold text.
 */
package com.rendazo.sx.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIds implements Serializable {
    private String deviceId;
    private String imei;
    private String imsi;
    private String androidId;
    private String deviceModel;
    private String oaid;
    private String channel;

    /**
     * Uses TextUtils.isEmpty, so both null and "" are left out. With only androidId "a1" and
     * channel "c" set, the result is {"a":"a1","c":"c"}. A new object is built on every call, so
     * setter calls made later show up in the next serialization.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(deviceId)) {
            obj.put("i", deviceId);
        }
        if (!TextUtils.isEmpty(imei)) {
            obj.put("im", imei);
        }
        if (!TextUtils.isEmpty(imsi)) {
            obj.put("ia", imsi);
        }
        if (!TextUtils.isEmpty(androidId)) {
            obj.put("a", androidId);
        }
        if (!TextUtils.isEmpty(deviceModel)) {
            obj.put("d", deviceModel);
        }
        if (!TextUtils.isEmpty(oaid)) {
            obj.put("o", oaid);
        }
        if (!TextUtils.isEmpty(channel)) {
            obj.put("c", channel);
        }
        return obj;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
