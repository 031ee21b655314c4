/*
 * Gathers what is sent in one scene service query and turns it into a JSON request body plus a
 * SHA-1 signature. The data covers location, network, operator, signals, device and app details.
 * Callers fill the fields through setters. SceneServiceClient.queryServices then calls
 * toJsonString, which computes the sign on first use, and afterwards reads the getters, including
 * getSign, to build its header. The nested DeviceIds, CellInfo2, AppVersionInfo and SceneSignal
 * objects each serialize themselves.
 */
package com.rendazo.sx.model;

import android.text.TextUtils;

import com.rendazo.sx.positioning.HashUtil;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneRequest implements Serializable {
    /**
     * Starts as an empty string rather than null. While it stays empty, updateSign returns without
     * signing.
     */
    private String appId = "";
    /**
     * Cached signature, set by updateSign. Once it is non-empty, toJsonString does not recompute
     * it, so fields changed after the first serialization are not reflected in it.
     */
    private String sign;
    private int locationType;
    private String model;
    private List<SceneSignal> signals;
    private Long time;
    private int connectionType;
    private String networkName;
    private String place;
    private int gpsNumber;
    private double gpsStrength;
    private Double longitude;
    private Double latitude;

    private String operator;
    private String operatorType;

    private List<AppVersionInfo> appInfos;
    private DeviceIds device;
    private CellInfo2 deviceInfo;

    public String getPlace() {
        return this.place;
    }

    /**
     * Builds the request body as a JSON string. Optional strings are added only when non-empty,
     * and the lists only when they have elements. The int fields ct, l, gn and gs are always
     * written. As a side effect, an empty sign is computed first, so the "s" key and getSign both
     * carry the new value afterwards.
     */
    public String toJsonString(String key, boolean isSafe) throws NoSuchAlgorithmException, JSONException {
        JSONObject st = new JSONObject();
        // These boxed values go through put(String, Object), where a null longitude, latitude or
        // time removes the key instead of writing null.
        st.put("lon", longitude);
        st.put("lat", latitude);
        st.put("t", time);
        if (!TextUtils.isEmpty(model)) {
            st.put("m", model);
        }
        if (!TextUtils.isEmpty(operator)) {
            st.put("o", operator);
        }
        if (!TextUtils.isEmpty(operatorType)) {
            st.put("ot", operatorType);
        }
        if (!TextUtils.isEmpty(networkName)) {
            st.put("n", networkName);
        }
        if (!TextUtils.isEmpty(appId)) {
            st.put("a", appId);
        }
        // Must run before the "s" check below. If appId is empty, sign stays empty and no "s" key
        // is written.
        if (TextUtils.isEmpty(sign)) {
            updateSign(key, isSafe);
        }
        st.put("ct", connectionType);
        if (!TextUtils.isEmpty(sign)) {
            st.put("s", sign);
        }
        if (!TextUtils.isEmpty(place)) {
            st.put("p", place);
        }
        if (signals != null && !signals.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (SceneSignal signal : signals) {
                arr.put(signal.toJson());
            }
            st.put("sg", arr);
        }
        if (device != null) {
            st.put("d", device.toJson());
        }
        if (appInfos != null && !appInfos.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (AppVersionInfo appInfo : appInfos) {
                arr.put(appInfo.toJson());
            }
            st.put("ai", arr);
        }
        if (deviceInfo != null) {
            st.put("b", deviceInfo.toJson());
        }
        st.put("l", locationType);
        st.put("gn", gpsNumber);
        st.put("gs", gpsStrength);
        return st.toString();
    }

    public void setGpsStrength(double gpsStrength) {
        this.gpsStrength = gpsStrength;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setDeviceInfo(CellInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDevice(DeviceIds device) {
        this.device = device;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setPlace(String place) {
        this.place = place;
    }


    public void setSignals(List<SceneSignal> signals) {
        this.signals = signals;
    }

    public String getAppId() {
        return appId;
    }

    public void setGpsNumber(int gpsNumber) {
        this.gpsNumber = gpsNumber;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Joins the signed fields with "#" and stores the SHA-1 of the result in sign. The order is
     * appId, then model only when non-empty, then networkName, operator and operatorType, then the
     * sum of all signal rssi values when there are signals, then time and key. For example, appId
     * "a1", model "m", network "w", operator "o", type "ot", rssi values -50 and -60 and time 1000
     * give "a1#m#w#o#ot#-110#1000#" followed by the key.
     */
    public void updateSign(String key, boolean isSafe) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        StringBuilder brs = new StringBuilder(appId).append("#");
        if (!TextUtils.isEmpty(model)) {
            brs.append(model).append("#");
        }
        // Unlike model, these three fields are appended even when null or empty, so a null value
        // adds the text "null" to the hashed string.
        brs.append(networkName).append("#");
        brs.append(operator).append("#");
        brs.append(operatorType).append("#");
        if (signals != null && !signals.isEmpty()) {
            int value = 0;
            for (SceneSignal signal : signals) {
                value += signal.getRssi();
            }
            brs.append(value).append("#");
        }
        brs.append(time).append("#").append(key);
        sign = HashUtil.sha1(brs.toString());
    }

    public void setAppInfos(List<AppVersionInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public Long getTime() {
        return time;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public String getSign() {
        return sign;
    }

    public int getConnectionType() {
        return connectionType;
    }
}
