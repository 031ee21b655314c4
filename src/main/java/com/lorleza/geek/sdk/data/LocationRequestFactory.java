/*
 * Builds request JSON in layers. createBaseJson adds SDK version, uuid, oaid, package name and the
 * current time. createRequest adds licence and coordinates on top. buildRequest adds requestId and
 * uses the app key as licence. Each layer calls the one below, so every request carries the base
 * fields.
 */
package com.lorleza.geek.sdk.data;

import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.util.CellInfoProvider;

import org.json.JSONObject;

/**
 * 请求的公共部分：SDK 版本、设备、应用与时间，业务数据放在 PAYLOAD_KEY / bodyKey 下。
 */
public final class LocationRequestFactory {
    public static final String PAYLOAD_KEY = "payload";
    public static final String GENERAL_KEY = "general";
    public static final String bodyKey = "body";

    private LocationRequestFactory() {
    }

    public static JSONObject createBaseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(Constants.SDK_VERSION_KEY, Constants.SDK_VERSION);
            json.put("uuid", CellInfoProvider.getUuid());
            json.put("oaid", GeekCore.getInstance().oaid);
            json.put("packageName", CellInfoProvider.getPackageName());
            json.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 带授权码与坐标的请求 */
    public static JSONObject createRequest(String licence, double longitude, double latitude) {
        JSONObject json = createBaseJson();
        try {
            json.put("licence", licence);
            json.put(Constants.LONGITUDE_KEY, longitude);
            json.put(Constants.LATITUDE_KEY, latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 带请求 id 与坐标的请求 */
    public static JSONObject buildRequest(String requestId, double latitude, double longitude) {
        // This method takes latitude first while createRequest takes longitude first, so the two
        // values are passed in swapped positions to match.
        JSONObject json = createRequest(GeekCore.getInstance().appKey, longitude, latitude);
        try {
            json.put("requestId", requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
