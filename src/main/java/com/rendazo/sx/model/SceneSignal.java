/*
 * Holds one signal reading with ssid, bssid and rssi for a scene request. toJson feeds
 * SceneRequest's "sg" array, and getRssi feeds the rssi sum in its signature.
 */
package com.rendazo.sx.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneSignal implements Serializable {
    private String ssid;
    private String bssid;
    private Integer rssi;

    /**
     * Leaves out a null or empty ssid or bssid and a null rssi, so setting only rssi -50 produces
     * {"r":-50}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(ssid)) {
            obj.put("s", ssid);
        }
        if (!TextUtils.isEmpty(bssid)) {
            obj.put("b", bssid);
        }
        if (rssi != null) {
            obj.put("r", rssi);
        }
        return obj;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
