/*
 * Sends a SceneRequest to the scene service and parses its reply into CycleLocationData.
 * queryServices validates the request and serializes it, which also signs it. It then builds a
 * semicolon-separated header from the same fields and starts a SceneServiceTask. That task later
 * calls parseServiceResult and reports the outcome to the callback.
 */
package com.rendazo.sx.scene;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendazo.sx.model.SceneRequest;
import com.rendazo.sx.suixing.CycleLocationData;
import com.rendazo.sx.suixing.SceneService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneServiceClient {

    /**
     * Reads "code" and "msg" with opt methods, so a missing code counts as 0. Only then is
     * data.services read and mapped by Gson to a list. Malformed JSON or a missing "data" object
     * sets code -1. For example, {"code":0,"data":{"services":[]}} gives code 0 with an empty
     * list.
     */
    public static CycleLocationData parseServiceResult(String jsonStr) {
        List<SceneService> data = new ArrayList<>();
        CycleLocationData result = new CycleLocationData();
        Gson gson = new Gson();
        //解析当前服务信息列表
        try {
            JSONObject jsonData = new JSONObject(jsonStr);
            result.setCode(jsonData.optInt("code"));
            result.setMsg(jsonData.optString("msg"));
            if (result.getCode() == 0) {
                data = gson.fromJson(jsonData.getJSONObject("data").optString("services"), new SceneListType().getType());
            }
            result.setServices(data);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setCode(-1);
            result.setMsg("parse service result err");
        }
        return result;
    }

    public static void queryServices(boolean test, String key,
                                     SceneRequest sceneRequest, final ResultCallback<List<SceneService>> resultCallback, boolean isSafe) {
        String server = "http://api.test.example:8097/api/app/standard/v2/service";
        // Both operator and appId are required; without either of them, the callback gets error -1
        // and nothing is sent.
        if (TextUtils.isEmpty(sceneRequest.getOperator()) || TextUtils.isEmpty(sceneRequest.getAppId())) {
            resultCallback.onError(-1, "oid or app id is null or empty");
            return;
        }
        try {
            // Must come before the header is built, because toJsonString fills the sign that
            // getSign reads below.
            String params = sceneRequest.toJsonString(key, isSafe);
            StringBuilder headerParam = new StringBuilder();
            // Each field is written as name=value followed by ";", with null values printed as
            // "null", for example "t=1000;a=a1;o=o;...". The string is sent as the Authorization
            // header.
            headerParam
                .append("t=").append(sceneRequest.getTime()).append(";")
                .append("a=").append(sceneRequest.getAppId()).append(";")
                .append("o=").append(sceneRequest.getOperator()).append(";")
                .append("ot=").append(sceneRequest.getOperatorType()).append(";")
                .append("n=").append(sceneRequest.getNetworkName()).append(";")
                .append("p=").append(sceneRequest.getPlace()).append(";")
                .append("m=").append(sceneRequest.getModel()).append(";")
                .append("ct=").append(sceneRequest.getConnectionType()).append(";")
                .append("s=").append(sceneRequest.getSign()).append(";");
            if (!TextUtils.isEmpty(params)) {
                new SceneServiceTask(resultCallback).execute(server, headerParam.toString(), params);
            } else {
                resultCallback.onError(-1, "the request params is null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onError(-1, "request before get err");
        }
    }
}
