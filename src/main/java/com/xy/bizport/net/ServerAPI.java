/*
 * Builds and sends requests to the business, scene and user-service endpoints. Each method fills a
 * FormBuilder body and a HeaderBuilder header set, then hands them to RequestManager along with a
 * response callback. Most methods go through postRequest and sendRequest, which refuse the call
 * when isNetworkAllowed is false. requestConfigPull and queryPubInfoBatch instead test only
 * SdkCompatUtils.isNetEnhanced and call RequestManager themselves. A refused call never reaches
 * RequestManager: the callback runs at once, on the caller's thread, with code -99.
 */
package com.xy.bizport.net;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.PDataManager;

import com.xy.bizport.net.builder.FormBuilder;
import com.xy.bizport.net.builder.HeaderBuilder;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.MdVerUtil;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAPI {

    /**
     * Sends both local versions and the area code in the body; areaCode is left out when null
     * because FormBuilder.putString skips nulls.
     */
    public static void requestPubInfoPull(long pubVersion, long areaVersion, String areaCode, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        form.putLong("pubVersion", pubVersion);
        form.putLong("areaVersion", areaVersion);
        form.putString("areaCode", areaCode);
        LogManager.d("PublicService", "RequestManager ---- beforeRequest"+
                "--queryTaskPull pubVersion:" + pubVersion+",areaVersion"+areaVersion+",areaCode"+areaCode);
        postRequest("/business/pubinfo/pull",headers,form,callback);
    }



    public static void requestServiceRuleInfo(long updateTime, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        // The update time goes out as a decimal string under pubTime rather than as a JSON number.
        form.putString("pubTime",String.valueOf(updateTime));
        postRequest("/business/servicerule/info",headers,form,callback);
    }

    public static void requestConfigPull(long version, String verFiles, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        // Of all the requests here, only this one adds the inWhiteList header.
        headers.addHeader("inWhiteList","true");
        FormBuilder form = new FormBuilder();
        form.putLong("version", version);
        // A null or empty verFiles leaves the verFiles field out of the body entirely.
        if (!TextUtils.isEmpty(verFiles)) {
            form.putArray("verFiles", MdVerUtil.buildMacDataArray(verFiles));
        }
        // Unlike sendRequest, this check skips checkNetAccessible(2), so the request is sent
        // whenever isNetEnhanced is true.
        if(!SdkCompatUtils.isNetEnhanced()){
            callback.accept(new HttpResponse(-99,"不允许网络请求"));
        }else {
            RequestManager.getInstance().send("/business/config/pull", headers, form, false, callback);
        }
    }

    /**
     * Selects the endpoint requestServicePriority calls: SERVICE maps to svcprty, while RULE (or
     * null) maps to ruleprty.
     */
    public enum PriorityType{
        SERVICE,RULE
    }

    public static void requestServicePriority(PriorityType priorityType, long updateTime, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        form.putString("pubTime",String.valueOf(updateTime));
        postRequest( priorityType == PriorityType.SERVICE ?
                        "/business/servicerule/svcprty" : "/business/servicerule/ruleprty",
                headers, form,callback);
    }

    /**
     * Sends only the common header and body fields that the two builders add on construction.
     */
    public static void requestUserIdDispatch(Consumer<HttpResponse> callback){
        sendRequest("/userService/userIdDispatch", new HeaderBuilder(), new FormBuilder(), false,callback);
    }



    /**
     * Every public wrapper routed through here passes isMudNet false; only queryPubInfoBatch sends
     * with true.
     */
    private static void postRequest(String apiName, HeaderBuilder headers, FormBuilder formBuilder, Consumer<HttpResponse> callback){
        sendRequest(apiName,headers,formBuilder,false,callback);
    }

    private static void sendRequest(String apiName, HeaderBuilder headers, FormBuilder formBuilder, boolean isMudNet, Consumer<HttpResponse> callback){
        // On refusal the callback gets HttpResponse(-99, ...) synchronously, before this method
        // returns, so callers see the result on their own thread.
        if(!isNetworkAllowed()){
            callback.accept(new HttpResponse(-99,"不允许网络请求"));
        }else {
            RequestManager.getInstance().send(apiName, headers, formBuilder, isMudNet, callback);
        }
    }

    /**
     * 场景服务请求
     */
    public static void requestSceneSwitch(String version, Consumer<HttpResponse> callback) {
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        form.putString("version",version);
        postRequest("/scene/switch/query",headers,form,callback);
    }



    /**
     * Maps the short parameter names onto the body fields: id becomes pubnum, dt becomes sign and
     * ac becomes area.
     */
    public static void requestPubInfo(String id, String dt, String ac, String md5, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        form.putString("pubnum",id);
        form.putString("sign",dt);
        form.putString("area",ac);
        form.putString("md5",md5);
        postRequest("/business/servicerule/pubinfo",headers,form,callback);
    }


    public static void queryPubInfo(String pubId, String sign, String areaCode, Map<String,String> extras,Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        // type is fixed at 1, the same value queryPubInfoBatch puts in each entry of its nums
        // array.
        form.putLong("type",1L);
        form.putString("num",pubId);
        form.putString("sign",sign);
        form.putString("areaCode",areaCode);
        // extras are added last, so an extras key such as sign or areaCode replaces the value set
        // above.
        form.putAll(extras);
        postRequest("/business/pubinfo/query",headers,form,callback);
    }


    public static void queryPubInfoBatch(List<JSONObject> objs, Consumer<HttpResponse> callback){
        HeaderBuilder headers = new HeaderBuilder();
        FormBuilder form = new FormBuilder();
        // Switch 2 decides the body format: the string "true" in any case selects the nums array,
        // and anything else, including null, selects the encoded extend object.
        String isOpenVersionCodeLegal = PublicServiceFactory.getInstance().getSwitchValue(2L,null);
            try {
                if ("true".equalsIgnoreCase(isOpenVersionCodeLegal)) {
                    JSONArray nums = new JSONArray();
                    for (JSONObject temp : objs) {
                        JSONObject obj = new JSONObject();
                        obj.put("type", 1);
                        // Each input object is read through its short keys pnum, s, ar, dt and ac;
                        // a missing key becomes an empty string through optString.
                        obj.put("num", temp.optString("pnum"));
                        obj.put("sign", temp.optString("s"));
                        obj.put("areaCode", temp.optString("ar"));
                        obj.put("subVersion", PDataManager.buildMsgId(temp.optString("dt"), temp.optString("ac")));
                        long time = System.currentTimeMillis();
                        // dis lies in [100, 365) days; e.g. Math.random() returning 0.5 gives
                        // 232.5 days, and 232.5 × 86 400 000 = 20 088 000 000 ms is subtracted
                        // from now before formatting as yyyyMMddHHmmss.
                        double dis = (Math.random() * 265) + 100;
                        dis = dis * (24 * 60 * 60 * 1000);
                        time = time - (long) dis;
                        obj.put("versionCode", CommonUtils.formatDate(time, "yyyyMMddHHmmss"));
                        nums.put(obj);
                    }
                    // The array is attached only after the loop completes, so an exception on any
                    // entry leaves nums out of the body.
                    form.putArray("nums", nums);
                }else {
                    JSONObject extend = new JSONObject();
                    // The whole list is serialized to JSON, Base64-encoded without padding or line
                    // breaks, and nested under extend.pub_fk.
                    extend.put("pub_fk", Base64.encodeToString(CommonUtils.toJson(objs).toString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
                    form.putObject("extend",extend);
                }
            } catch (Exception e) {
            }
        // Exceptions while building are dropped above, so the request still goes out carrying only
        // the common fields when building fails.
        if(!SdkCompatUtils.isNetEnhanced()){
            callback.accept(new HttpResponse(-99,"不允许网络请求"));
        }else {
            RequestManager.getInstance().send("/business/pubinfo/query", headers, form,true, callback);
        }
    }


    /**
     * Requires both the enhanced-network flag and checkNetAccessible(2); this is the gate
     * sendRequest applies.
     */
    public static boolean isNetworkAllowed() {
        return SdkCompatUtils.isNetEnhanced()&& SdkCompatUtils.checkNetAccessible(2);
    }
}
