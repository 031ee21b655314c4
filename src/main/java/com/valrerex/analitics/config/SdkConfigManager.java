/*
 * Downloads the SDK configuration, persists it in SharedPreferences and parses it into an
 * in-memory SdkConfig. fetchSdkConfig requests the config over HTTP, stamps it with a refreshTime,
 * saves the JSON and calls loadConfig. loadConfig can also run alone to restore the saved copy.
 * Parsing also rewrites the upload URLs in Constants and passes the result to
 * ForkManager.refreshForkData. isConfigValid and isEventForbidden read the parsed config, so both
 * return false until loadConfig has parsed one.
 */
package com.valrerex.analitics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrerex.analitics.model.ForbiddenConfig;
import com.valrerex.analitics.model.ForkStreamConfig;
import com.valrerex.analitics.model.SdkConfig;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;
import com.valrerex.analitics.util.Constants;
import com.valrerex.analitics.util.DataCache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据管理类，处理本地缓存的配置信息的获取和刷新，包括基本SDKconfig信息和fork功能信息
 */
public class SdkConfigManager {

    private static SdkConfigManager instance;

    /**
     * Null until loadConfig reaches a saved config; each parse attempt replaces it with a new
     * object.
     */
    private SdkConfig config;
    private Context context;

    public static SdkConfigManager getInstance() {
        if (instance == null) {
            instance = new SdkConfigManager();
        }
        return instance;
    }

    public SdkConfigManager() {
        super();
        // The context must already have been set through ContextHolder.setContext.
        context = ContextHolder.getContext();
    }

    /**
     * 判断是否是事件中的
     * @param event         事件名称，用户代码中设置
     * @param eventList     配置的数组
     * @return
     */
    private static boolean isMatch(String event, String[] eventList) {
        boolean match = false;
        if (eventList != null && eventList.length > 0) {
            // "_all" matches any event, including null, but only as the first element; elsewhere
            // in the list it is compared like an ordinary name.
            if (eventList[0].equals("_all")) {
                match = true;
            } else if (event != null && event.length() > 0) {
                // For example, event "b" against ["a","b"] matches. A null or empty event never
                // matches a list without a leading "_all".
                for (String str : eventList) {
                    if (str.equals(event)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /**
     * 解析字符串
     * 例如：qualityEvent:{"qualityEvent": ["a","b","c"]}
     * @param forbidden
     * @param arrayName
     * @return
     * @throws JSONException
     */
    private static String[] parseStringArray(JSONObject forbidden, String arrayName) throws JSONException {
        String[] stringArray = null;
        // Returns null, not an empty array, when the key is absent or the array is empty; isMatch
        // treats null as no match.
        if (forbidden != null && forbidden.has(arrayName)) {
            JSONArray stringJsonArray = forbidden.getJSONArray(arrayName);
            if (stringJsonArray != null && stringJsonArray.length() > 0) {
                stringArray = new String[stringJsonArray.length()];
                for (int i = 0; i < stringJsonArray.length(); i++) {
                    stringArray[i] = stringJsonArray.getString(i);
                }
            }
        }
        return stringArray;
    }

    /**
     * 当前质量事件是否为禁用的事件名
     * @param event
     * @return
     */
    public boolean isEventForbidden(String event) {
        boolean forbidden = false;
        // Only the qualityEvent list is consulted here; customEvent is parsed but not read by this
        // method.
        if (config != null && config.getForbidden() != null && config.getForbidden().getQualityEvent() != null) {
            forbidden = isMatch(event, config.getForbidden().getQualityEvent());
        }
        return forbidden;
    }

    /**
     * 获取SDK的配置信息，如果成功，将信息本地保存
     * @return
     */
    public boolean fetchSdkConfig() {
        try {
            // appkey and UDID are appended to the query string without URL encoding.
            String hostUrl = "http://settings.example/configInfo/refresh?" +
                    "appkey=" + AppConfig.getInstance().getAppKey() +
                    "&UDID=" + CommonUtils2.getUuid(context);
            Logger.log("getSDKConfig.url: " + hostUrl);

            URL url = new URL(hostUrl);
            HttpURLConnection conn = DataCache.openConnection(url);
            int resultCode = conn.getResponseCode();
            // Any status other than 200 returns false without reading the body.
            if (resultCode == 200) {
                //打开连接，获取到数据
                String response = DataCache.readResponse(conn, "SDKConfig");
                // The body must be a JSON object; the leading "{" check keeps text and arrays away
                // from the JSONObject constructor.
                if (response != null && response.length() > 0 && response.trim().startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when resultCode is absent, and the outer catch turns that
                    // into false.
                    String resultCodeStr = jsonObject.getString("resultCode");
                    if (resultCodeStr.equals("SUCCESS")) {
                        Logger.log("获取SDK配置成功：" + response);
                        // A missing configInfo makes getJSONObject throw, which ends in the catch
                        // and returns false.
                        JSONObject configJson = jsonObject.getJSONObject("configInfo");
                        if (configJson != null) {
                            //获取当前时间
                            long nowMillis = new Date().getTime();
                            // refreshTime, in epoch milliseconds, is the point isConfigValid
                            // measures age from. It is stored inside the saved JSON, so it
                            // survives restarts.
                            configJson.put("refreshTime", nowMillis);
                            SharedPreferences sp = context.getSharedPreferences("commonConfigure", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("SP_COMMON_CONFIG_SDK_CONFIG", configJson.toString());
                            // commit updates the preferences before returning, so the loadConfig
                            // call that follows reads the new value.
                            editor.commit();

                            loadConfig();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        Logger.log("getSDKConfig failed resp=" + response);
                        return false;
                    }
                } else {
                    Logger.log("getSDKConfig failed resp=" + response);
                    return false;
                }
            } else {
                Logger.log("getSDKConfig failed resp code=" + conn.getResponseCode());
                return false;
            }
        } catch (Exception e) {
            Logger.log("getSDKConfig exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * 刷新SDK的配置，并给ForkManager提供可用数据
     */
    public void loadConfig() {
        try {
            //配置文件中获取的配置信息
            SharedPreferences sp = context.getSharedPreferences("commonConfigure", Context.MODE_PRIVATE);
            String configJsonStr = sp.getString("SP_COMMON_CONFIG_SDK_CONFIG", "");

            if (configJsonStr != null && configJsonStr.length() > 0) {
                JSONObject configJson = new JSONObject(configJsonStr);
                // config is replaced before the required fields are read. A parse failure after
                // this point leaves a fresh SdkConfig with its defaults and skips the ForkManager
                // refresh.
                config = new SdkConfig();
                // uploadPath, refreshTime and validTime are required: getString and getLong throw
                // when they are missing, and the catch abandons the rest of the parse.
                String uploadPath = configJson.getString("uploadPath");
                if (uploadPath != null && uploadPath.length() > 0) {
                    Constants.uploadBaseUrl = "http://" + uploadPath;
                    Constants.tokenUrl = Constants.uploadBaseUrl + "aquireToken";
                    Constants.dataUrl = Constants.uploadBaseUrl + "legacy/shm_video_interface/dataCollectionService";
                }
                config.setRefreshTime(configJson.getLong("refreshTime"));
                config.setValidTime(configJson.getLong("validTime"));
                config.setUploadPath(uploadPath);
                if (configJson.has("forbidden")) {
                    JSONObject forbiddenJSON = configJson.getJSONObject("forbidden");
                    if (forbiddenJSON != null) {
                        ForbiddenConfig forbidden = new ForbiddenConfig();
                        //qualityEvent
                        String[] qualityEvent = parseStringArray(forbiddenJSON, "qualityEvent");
                        //customEvent
                        String[] customEvent = parseStringArray(forbiddenJSON, "customEvent");
                        forbidden.setQualityEvent(qualityEvent);
                        forbidden.setCustomEvent(customEvent);
                        config.setForbidden(forbidden);
                    }
                }
                // forkOn and forkStreamConfig are optional; when absent, the SdkConfig keeps
                // whatever it holds by default.
                if (configJson.has("forkOn")) {
                    config.setForkOn(configJson.getInt("forkOn"));
                }
                if (configJson.has("forkStreamConfig")) {
                    JSONArray forkStreamConfigJson = configJson.getJSONArray("forkStreamConfig");
                    List<ForkStreamConfig> forkStreamConfigs = new ArrayList<>();
                    if (forkStreamConfigJson != null && forkStreamConfigJson.length() > 0) {
                        ForkStreamConfig streamConfig;
                        for (int i = 0; i < forkStreamConfigJson.length(); i++) {
                            JSONObject streamJSON = forkStreamConfigJson.getJSONObject(i);
                            streamConfig = new ForkStreamConfig();
                            // Every stream entry needs both type and addr; one missing key aborts
                            // the whole parse through the catch.
                            streamConfig.setType(streamJSON.getString("type"));
                            streamConfig.setAddr(streamJSON.getString("addr"));
                            forkStreamConfigs.add(streamConfig);
                        }
                    }
                    config.setForkStreamConfigs(forkStreamConfigs);
                }
                //刷新ForkManager的forkStream数据，提供能被使用的数据格式
                ForkManager.getInstance().refreshForkData(config);
                Logger.log("refreshSDKConfig result: " + config);
            }
        } catch (Exception e) {
            Logger.log("解析SDK配置失败，错误原因e : " + e.getMessage());
        }
    }

    /**
     * 判断SDK配置是否仍在有效期（validTime，单位：秒）之内
     * @return
     */
    public boolean isConfigValid() {
        if (config != null) {
            long nowMillis = new Date().getTime();
            // dis is the age in milliseconds, while validTime is in seconds, hence the factor of
            // 1000. For example, a refreshTime 30000 ms ago with validTime 60 gives 30000 < 60000,
            // so the config is valid. A refreshTime in the future gives dis ≤ 0 and counts as
            // invalid.
            long dis = nowMillis - config.getRefreshTime();
            if (dis>0 && dis < config.getValidTime() * 1000L) {
                return true;
            }
        }
        return false;
    }
}
