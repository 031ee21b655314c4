/*
 * Keeps pending report data in static StringBuffers that hold JSON text, and turns them into
 * upload payloads. The add methods insert new text just before the closing bracket of a "[]" or
 * "{}" buffer, while the put methods parse a buffer as a JSONObject, replace one key and write the
 * object back. buildReportJson and buildCustomEventJson read the buffers into one combined JSON
 * string, and uploadReport, uploadCustomEvents and submitReport hand tasks to a four-thread
 * executor. clearBuffers and clearCusBuffers must create the buffers before anything else uses
 * them; otherwise the calls fail inside their catch blocks and write nothing. Size checks against
 * 10 * 1024 characters call DeviceInfoManager.onCacheFull.
 */
package com.valrerex.analitics.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrerex.analitics.core.cache.CusUploadCallback;
import com.valrerex.analitics.core.cache.ReportUploadCallback;
import com.valrerex.analitics.config.ContextHolder;
import com.valrerex.analitics.model.AppUsageEvent;
import com.valrerex.analitics.model.ClientField;
import com.valrerex.analitics.model.ClientInfo;
import com.valrerex.analitics.model.CrashReport;
import com.valrerex.analitics.model.DeviceField;
import com.valrerex.analitics.model.DeviceInfo;
import com.valrerex.analitics.model.LoadTimeInfo;
import com.valrerex.analitics.model.NetworkEvent;
import com.valrerex.analitics.model.PageEvent;
import com.valrerex.analitics.model.ParamMap;
import com.valrerex.analitics.model.ReportData;
import com.valrerex.analitics.model.SdkField;
import com.valrerex.analitics.model.SessionEnd;
import com.valrerex.analitics.model.SessionStart;
import com.valrerex.analitics.model.StreamEvent;
import com.valrerex.analitics.model.UserInfo;
import com.valrerex.analitics.sdk.AnaliticsSdk;
import com.valrerex.analitics.util.CommonUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟缓存机制，提供缓存上报信息及上报逻辑
 */
public class ReportCache {
    /**
     * JSON array of page objects. Like the other bracket buffers, its first and last characters
     * stay fixed, and a length of 2 ("[]") means empty; the add methods use that length to choose
     * between no separator and a comma.
     */
    private static volatile StringBuffer pageBuffer;

    /**
     * JSON array of stream event objects, emptied back to "[]" by clearBuffers.
     */
    private static volatile StringBuffer streamBuffer;

    /**
     * JSON object of device fields, written by addDeviceInfo and putDeviceField. clearBuffers
     * creates it but does not empty it, so its fields carry over from one report to the next.
     */
    private static volatile StringBuffer deviceInfoBuffer;

    /**
     * JSON array of crash objects; addExceptionEvent writes the comma and appendExceptionEvent
     * writes the object.
     */
    private static volatile StringBuffer exceptionBuffer;

    /**
     * JSON array of network event objects, emptied by clearBuffers.
     */
    private static StringBuffer networkBuffer;

    /**
     * JSON array of flat objects, one object per addCustomInfo or replaceCustomInfo call;
     * clearBuffers starts it as "[]".
     */
    private static volatile StringBuffer customInfoBuffer;

    /**
     * JSON object of client fields. clearBuffers creates it but keeps its content, and
     * buildReportJson compares it against a stored copy.
     */
    private static volatile StringBuffer clientInfoBuffer;

    /**
     * JSON object holding one user record; saveUserInfo rewrites it whole and mirrors it into
     * SharedPreferences.
     */
    private static volatile StringBuffer userInfoBuffer;

    /**
     * JSON object of session fields. It is kept across reports and is sent with both the report
     * payload and the custom event payloads.
     */
    private static volatile StringBuffer sdkSessionInfoBuffer;

    /**
     * JSON array of app usage objects, emptied by clearBuffers.
     */
    private static volatile StringBuffer appUsageBuffer;

    /**
     * JSON object filled once by addSessionStart and emptied back to "{}" by clearBuffers.
     */
    private static volatile StringBuffer sessionStartBuffer;

    /**
     * JSON object filled once by addSessionEnd and emptied back to "{}" by clearBuffers.
     */
    private static volatile StringBuffer sessionEndBuffer;

    /**
     * Scratch object that buildReportJson empties and refills to assemble the report string.
     */
    private static volatile StringBuffer uploadBuffer;

    /**
     * Maps each custom key passed to addCustomEvent to its own JSON array of events.
     * buildCustomEventJson and uploadCustomEvents handle one key per payload or per task.
     */
    private static volatile Map<String, StringBuffer> cusBuffers;

    /**
     * Four worker threads run the upload and combine tasks, so the submitting methods return
     * before that work is done. The buffers are static and shared by every ReportCache instance,
     * while the synchronized methods lock only the instance they are called on.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);


    /**
     * Load time kept from the last custom info of type "22" until the next custom info of type
     * "56000004" uses it. Null or empty means no load time is pending.
     */
    private static volatile String loadTime;

    /**
     * 流事件信息加缓存
     *
     * @param streamEvent
     * @return
     */
    private synchronized int addStreamEvent(StreamEvent streamEvent) {
        try {
            // A length of 2 means the array holds only "[]", so the first event needs no comma.
            // Example: "[]" becomes "[{...}]", and a second event makes it "[{...},{...}]".
            String separator = streamBuffer.length() == 2 ? "" : ",";
            appendStreamEvent(separator, streamEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns the combined size of the five buffers that getBufferSize counts, not the size of
        // this buffer alone. That call can also trigger onCacheFull.
        return getBufferSize();
    }

    /**
     * 异常信息加缓存 key:时间戳value:类型
     *
     * @param crashReport
     * @return
     */
    private synchronized int addExceptionEvent(CrashReport crashReport) {
        try {
            String temp = exceptionBuffer.length() == 2 ? "" : ",";
            // The separator is inserted on its own first. appendExceptionEvent then inserts the
            // object before the same closing bracket, so the object lands right after the comma.
            exceptionBuffer.insert(exceptionBuffer.length() - 1, temp);
            appendExceptionEvent(crashReport);
        }catch (Exception e){
            e.printStackTrace();
        }
        return getBufferSize();
    }

    /**
     * 页面事件模拟
     *
     * @return
     */
    private synchronized int addPageEvent(PageEvent pageEvent) {
        try {
            // Same empty test as the other arrays: "[]" gets no comma before its first page
            // object.
            String separator = pageBuffer.length() == 2 ? "" : ",";
            appendPageEvent(separator, pageEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return getBufferSize();
    }

    /**
     * 增加网络事件
     *
     * @param networkEvent
     * @return
     */
    private synchronized int addNetworkEvent(NetworkEvent networkEvent) {
        try {
            // The first network event goes in without a comma, and each later event gets one.
            String separator = networkBuffer.length() == 2 ? "" : ",";
            appendNetworkEvent(separator, networkEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return getBufferSize();
    }

    /**
     * Measures one buffer; it is used for the per-key custom event buffers. The limit here is
     * inclusive, so exactly 10240 characters calls onCacheFull, while getBufferSize fires only
     * above 10240. A null buffer gives 0 with no notification, and a failure inside the
     * notification also returns 0.
     */
    private static int checkBufferSize(StringBuffer buffer) {
        int bufferSize = 0;

        try {
            if (buffer != null) {
                bufferSize = buffer.toString().length();
                if (bufferSize >= 10 * 1024) {
                    DeviceInfoManager.getInstance(ContextHolder.getContext()).onCacheFull();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return bufferSize;
    }

    /**
     * 增加用户自定义上报信息
     *
     * @param customInfo
     * @return
     */
    private synchronized int addCustomInfo(HashMap<String, String> customInfo) {
        Logger.info("addCustomeInfo：" + "addCustomeInfo" + customInfo);
        try {
            // A missing "type" entry throws NullPointerException at equals. It is caught before
            // openCustomInfoObject runs, so nothing is appended.
            String type = customInfo.get("type");
            // Type "22" stores its load time for later. Its own entries are still appended below
            // like any other info.
            if (type.equals("22")) {
                loadTime = customInfo.get("loadTime");
            } else if (type.equals("56000004")) {
                // A pending load time is merged into the type "56000004" info and then cleared, so
                // it is used once. Example: loadTime "300" and MG_MSG_FFRAME_TIME "120" give
                // MG_URL_LOAD_TIME "300" and MG_TOTAL_LOAD_TIME "420"; with no frame time, the
                // total is "300". A non-numeric value throws NumberFormatException, which is
                // caught before anything is appended and leaves loadTime set.
                if (loadTime != null && loadTime.length() > 0) {
                    customInfo.put("MG_URL_LOAD_TIME", loadTime);
                    String frameTime = customInfo.get("MG_MSG_FFRAME_TIME");
                    if (frameTime != null && frameTime.length() > 0) {
                        customInfo.put("MG_TOTAL_LOAD_TIME", String.valueOf(Long.parseLong(frameTime) + Long.parseLong(loadTime)));
                    } else {
                        customInfo.put("MG_TOTAL_LOAD_TIME", loadTime);
                    }
                    loadTime = null;
                }
            }
            // Opens a new object in the customInfo array and writes each map entry as a quoted
            // string pair, with a comma before all but the first. It then closes the object. An
            // empty map yields "{}", and entry order follows HashMap iteration.
            openCustomInfoObject();
            Iterator<Map.Entry<String, String>> iterator = customInfo.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                if (i == 0) {
                    Map.Entry<String, String> entry = iterator.next();
                    appendCustomInfoField("", entry.getKey(), entry.getValue());
                    i++;
                    continue;
                }
                Map.Entry<String, String> entry = iterator.next();
                appendCustomInfoField(",", entry.getKey(), entry.getValue());
            }
            closeCustomInfoObject();

            Logger.info("addCustomeInfo：" + "end" + customInfoBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("addCustomeInfo error: " + e.getMessage());
        }
        return getBufferSize();
    }

    /**
     * 获取盒子信息
     *
     * @param context
     * @return
     * @throws JSONException
     */
    private static String getBoxInfo(Context context) throws JSONException {
        // Reads box details from the "SP_NAME_BOX_INFO" preferences file. It returns null when the
        // stb id key is absent or empty, which leaves the boxInfo key out of both payloads. Other
        // missing keys become empty strings.
        String sharedPreferencesName = "SP_NAME_BOX_INFO";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);

        if (sharedPreferences == null || !sharedPreferences.contains("SP_BOX_INFO_STB_ID") || TextUtils.isEmpty(sharedPreferences.getString("SP_BOX_INFO_STB_ID", ""))) {
            return null;
        }
        JSONObject boxInfoNode = new JSONObject();
        boxInfoNode.put("stbId", sharedPreferences.getString("SP_BOX_INFO_STB_ID", ""));
        boxInfoNode.put("stbModel", sharedPreferences.getString("SP_BOX_INFO_STB_MODEL", ""));
        boxInfoNode.put("memberPhoneNumber", sharedPreferences.getString("SP_BOX_INFO_MEMBER_PHONE_NUMBER", ""));
        boxInfoNode.put("adminPhoneNumber", sharedPreferences.getString("SP_BOX_INFO_ADMIN_PHONE_NUMBER", ""));
        boxInfoNode.put("networkType", sharedPreferences.getString("SP_BOX_INFO_NETWORK_TYPE", ""));
        boxInfoNode.put("mac", sharedPreferences.getString("SP_BOX_INFO_MAC", ""));
        boxInfoNode.put("wifiMac", sharedPreferences.getString("SP_BOX_INFO_WIFI_MAC", ""));
        return boxInfoNode.toString();
    }

    /**
     * Builds {"k":"v",…} by inserting before the final '}', in the map's iteration order. For
     * example, a=1, b=2 gives {"a":"1","b":"2"}. A null or empty map returns "{}". A non-String key
     * or value throws ClassCastException, which is caught, and "{}" is returned.
     */
    private static String mapToJson(ParamMap customInfo) {
        try {
            StringBuilder strB = new StringBuilder("{}");
            if ((customInfo != null) && (customInfo.size() > 0)) {
                Iterator mapKey = customInfo.entrySet().iterator();
                while (mapKey.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) mapKey.next();
                    String key = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();
                    if (strB.length() == 2) {
                        strB.insert(strB.length() - 1, JSONObject.quote(String.valueOf(key)) + ":" + JSONObject.quote(String.valueOf(value)));
                    } else {
                        strB.insert(strB.length() - 1, "," + JSONObject.quote(String.valueOf(key)) + ":" + JSONObject.quote(String.valueOf(value)));
                    }
                }
                String result = strB.toString();
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "{}";
    }

    /**
     * 拼接appUsage到json
     *
     * @param appUsage
     */
    private synchronized void addAppUsage(AppUsageEvent appUsage) {
        try {
            // Length above 2 means an object is already in the array, so a comma is needed. Unlike
            // the other add methods, this one returns nothing and skips the size check.
            if (appUsageBuffer.length() > 2) {
                String separator = ",";
                appendAppUsage(separator, appUsage);
            } else {
                String separator = "";
                appendAppUsage(separator, appUsage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 拼接sessionStart到json
     *
     * @param sessionStart
     */
    private synchronized void addSessionStart(SessionStart sessionStart) {
        if (sessionStart == null) {
            return;
        }
        try {
            CommonUtils2.ensureSession();
            Context context = ContextHolder.getContext();
            // Writes the caller's key and value, followed by sessionId, udid, clientId, a fixed os
            // of "AD", userId and account. No comma goes before the block, so the result is valid
            // JSON only when the buffer holds "{}" at that moment, as clearBuffers leaves it.
            sessionStartBuffer.insert(sessionStartBuffer.length() - 1,
                    "\"" + sessionStart.getKey() + "\":\"" + sessionStart.getValue() + "\"" + ","
                            + "\"sessionId\":" + "\"" + CommonUtils2.sessionId + "\"" + "," + "\"udid\":" + "\"" + CommonUtils2.getUdid(context) + "\"" + ","
                            + "\"clientId\":" + "\"" + AnaliticsSdk.getClientId() + "\"" + "," + "\"os\":" + "\"AD\"" + "," + "\"userId\":" + "\"" + CommonUtils2.userId + "\"" + ","
                            + "\"account\":" + "\"" + CommonUtils2.account + "\"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 向userInfo添加用户相关信息
     *
     * @param userinfo
     */
    private synchronized void saveUserInfo(UserInfo userinfo) {
        try {
            // Keeps a single user record. Existing fields are deleted first, leaving "{}", before
            // the four new ones are written.
            if (userInfoBuffer.length() > 2) {
                userInfoBuffer.delete(1, userInfoBuffer.length() - 1);
            }
            userInfoBuffer.insert(userInfoBuffer.length() - 1, "\"userId\":\"" + userinfo.getUserId() + "\"" + ","
                    + "\"accountName\":\"" + userinfo.getAccountName() + "\"" + ","
                    + "\"accountType\":\"" + userinfo.getAccountType() + "\"" + ","
                    + "\"loginType\":\"" + userinfo.getLoginType() + "\"");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even if building the JSON failed. commit writes synchronously and stores the buffer
        // text under the "userInfo" key of the "userInfo" preferences file.
        SharedPreferences sp = ContextHolder.getContext().getSharedPreferences("userInfo", 0);
        sp.edit().putString("userInfo", userInfoBuffer.toString()).commit();
    }

    /**
     * 向appUsage添加有关信息
     *
     * @param separator
     * @param
     */
    private synchronized void appendAppUsage(String separator, AppUsageEvent appUsageEvent) {
        try {
            // All five values, including the times and the duration, are written as JSON strings.
            int insertIndex = appUsageBuffer.length();
            appUsageBuffer.insert(insertIndex - 1,
                    separator
                            + "{" + "\"apppkg\":\"" + appUsageEvent.getAppPkg() + "\"" + ","
                            + "\"appVersion\":\"" + appUsageEvent.getAppVersion() + "\"" + ","
                            + "\"startTime\":\"" + appUsageEvent.getStartTime() + "\"" + ","
                            + "\"endTime\":\"" + appUsageEvent.getEndTime() + "\"" + ","
                            + "\"duration\":\"" + appUsageEvent.getDuration() + "\"" + "}");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 流信息 加入json
     *
     * @param separator
     * @param streamEvent
     */
    private static void appendStreamEvent(String separator, StreamEvent streamEvent) {
        // There is no try block here, so a failure propagates to the catch in addStreamEvent. ct
        // and ts are written unquoted as JSON numbers, and lc and stid as strings.
        streamBuffer.insert(streamBuffer.length() - 1,
                separator
                        + "{" + "\"ct\":" + streamEvent.getCt() + "," + "\"lc\":\"" + streamEvent.getLc() + "\"" + ","
                        + "\"stid\":\"" + streamEvent.getStid() + "\"" + ","
                        + "\"ts\":" + streamEvent.getTs()
                        + "}");

    }

    /**
     * 页面加入json
     *
     * @param separator
     * @param pageEvent
     */
    private static void appendPageEvent(String separator, PageEvent pageEvent) {
        try {
            // The page name is quoted, while sts and ets are bare numbers. Example:
            // {"page":"home","sts":1000,"ets":2500}.
            pageBuffer.insert(pageBuffer.length() - 1,
                    separator + "{" + "\"page\":\"" + pageEvent.getPage() + "\","
                            + "\"sts\":" + pageEvent.getStartTs() + ","
                            + "\"ets\":" + pageEvent.getEndTs() + "}");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 添加network信息
     */
    private synchronized void appendNetworkEvent(String separator, NetworkEvent networkEvent) {
        try {
            // rssi, code and actionway are written unquoted. The other seven values are quoted
            // strings, including longitude and latitude.
            networkBuffer.insert(networkBuffer.length() - 1,
                    separator + "{"
                            + "\"ssid\":" + "\"" + networkEvent.getSsid() + "\"" + ","
                            + "\"bssid\":" + "\"" + networkEvent.getBssid() + "\"" + ","
                            + "\"ip\":" + "\"" + networkEvent.getIp() + "\"" + ","
                            + "\"rssi\":" + networkEvent.getRssi() + ","
                            + "\"longitude\":" + "\"" + networkEvent.getLongitude() + "\"" + ","
                            + "\"latitude\":" + "\"" + networkEvent.getLatitude() + "\"" + ","
                            + "\"actionname\":" + "\"" + networkEvent.getActionName() + "\"" + ","
                            + "\"code\":" + networkEvent.getCode() + ","
                            + "\"account\":" + "\"" + networkEvent.getAccount() + "\"" + ","
                            + "\"actionway\":" + networkEvent.getActionWay() +
                            "}");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 拼接用户自定义数据到json
     *
     * @param separator
     * @param eventName
     * @param customInfo
     * @param duration
     */
    private static void appendCustomEvent(String separator, String eventName, ParamMap customInfo, int duration, StringBuffer cusBuffer) {
        try {
            Logger.info("addCustomEvent：eventName-" + eventName + " , value-" + customInfo + " , du-" + duration);
            // The timestamp is taken at insert time, not from the caller. du holds the duration as
            // a quoted string, and eventParams is the object built by mapToJson. Example: event
            // "play" with duration 30 and params a=1 gives
            // {"eventName":"play","du":"30","timestamp":"<now ms>","eventParams":{"a":"1"}}.
            String timeStatms = String.valueOf(System.currentTimeMillis());
            cusBuffer.insert(cusBuffer.length() - 1,
                    separator
                            + "{\"eventName\":\"" + eventName + "\"" + ",\"du\":\"" + duration + "\"" + "," + "\"timestamp\":" + "\"" + timeStatms + "\"" + "," + "\"eventParams\":" + mapToJson(customInfo) + "}");
            Logger.info("addCustomEvent：" + "end" + cusBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("addCustomEvent error: " + e.getMessage());
        }
    }

    /**
     * 将拼接到设配信息json的结尾，此方法只被addDeviceInfo调用
     *
     * @param separator
     * @param name
     * @param value
     */
    private static void appendDeviceField(String separator, String name, String value) {
        try {
            // Inserts one quoted "name":"value" pair before the closing brace of deviceInfoBuffer.
            deviceInfoBuffer.insert(deviceInfoBuffer.length() - 1,
                    separator + "\"" + name + "\"" + ":" + "\"" + value + "\"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加设备信息
     *
     * @param deviceField
     * @return
     */
    private synchronized int addDeviceInfo(DeviceField deviceField) {
        Logger.debug("addDeviceInfo：" + "addDeviceInfo" + deviceField);
        try {
            // The presence check is a substring test on the whole buffer text. A name that already
            // appears anywhere, as a key or inside a value, is therefore skipped. Existing fields
            // are not overwritten here, unlike in putDeviceField.
            if (!deviceInfoBuffer.toString().contains(deviceField.getName())) {
                String separator = deviceInfoBuffer.length() == 2 ? "" : ",";
                appendDeviceField(separator, deviceField.getName(), deviceField.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBufferSize();
    }

    /**
     * 添加session相关数据
     *
     * @param deviceField
     * @return
     */
    private synchronized int addSdkSessionField(SdkField deviceField) {
        try {
            // Appends without looking for an existing key, so two calls with one name leave that
            // name in the text twice. putSdkSessionField replaces the key instead.
            if (sdkSessionInfoBuffer.length() > 2) {
                sdkSessionInfoBuffer.insert(sdkSessionInfoBuffer.length() - 1,
                        "," + "\"" + deviceField.getName() + "\"" + ":" + "\"" + deviceField.getValue() + "\"");
            } else {
                sdkSessionInfoBuffer.insert(sdkSessionInfoBuffer.length() - 1,
                        "\"" + deviceField.getName() + "\"" + ":" + "\"" + deviceField.getValue() + "\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBufferSize();
    }

    /**
     * 更新实时session数据
     *
     * @param context
     */
    private void updateRealTimeSessionInfo(Context context) {
        try {
            Logger.debug(">>>>>>judge if sdksessioninfo's normal data has got");
            // Session data counts as gathered once appVersion is present. An empty buffer, or "{}"
            // without that key, makes DeviceInfoManager.initDeviceInfo run first.
            boolean check = false;
            if (sdkSessionInfoBuffer != null && sdkSessionInfoBuffer.length() > 0) {
                JSONObject deviceInfoNode = new JSONObject(sdkSessionInfoBuffer.toString());
                if (deviceInfoNode.has("appVersion")) {
                    check = true;
                }
            }
            if (!check) {
                Logger.debug(">>>>>>sdksessioninfo's normal data has not got and info is: " + sdkSessionInfoBuffer);
                Logger.debug(">>>>>>start to init device info");
                DeviceInfoManager.getInstance(context).initDeviceInfo(context);
            }
            Logger.debug(">>>>>>updateRealTimeSDKSessionInfo start");
            String imei = CommonUtils2.imei;
            // Each put call replaces its named key, so repeated builds keep one current value per
            // field.
            putSdkSessionField(new SdkField("networkType", DeviceInfoManager.getInstance(context).getNetworkType()));
            putSdkSessionField(new SdkField("account", CommonUtils2.account));
            putSdkSessionField(new SdkField("accountType", CommonUtils2.accountType));
            putSdkSessionField(new SdkField("imei", imei));
            putSdkSessionField(new SdkField("userId", CommonUtils2.userId));
            putSdkSessionField(new SdkField("sessionId", CommonUtils2.sessionId));

            // uploadTs is the current time shifted by CommonUtils2.timeDiff plus timeOffset.
            // Example: now 1,000,000, diff 500 and offset -200 give "1000300".
            String uploadTs = String.valueOf(System.currentTimeMillis() + CommonUtils2.timeDiff + CommonUtils2.timeOffset);
            putSdkSessionField(new SdkField("uploadTs", uploadTs));
            putSdkSessionField(new SdkField("promotion", CommonUtils2.getPromotion()));
            putSdkSessionField(new SdkField("preloadedChannelId", CommonUtils2.getPreloadedChannelId()));
            Logger.debug(">>>>>>updateRealTimeSDKSessionInfo success");
        } catch (Exception e1) {
            // A JSONException from malformed buffer text skips all of the updates above; the
            // method does not rethrow.
            e1.printStackTrace();
            Logger.debug(">>>>>>updateRealTimeSDKSessionInfo failure and reason is " + e1.getMessage());
        }
    }

    /**
     * 异常信息加缓存 key:时间戳value:类型
     *
     * @param
     */
    private static void appendExceptionEvent(CrashReport crashReport) {
        try {
            // Writes no separator itself, because addExceptionEvent inserts the comma first. name
            // and reason are quoted, and ts is a bare number.
            exceptionBuffer.insert(exceptionBuffer.length() - 1,
                    "{" + "\"name\":\"" + crashReport.getName() + "\"" + "," + "\"reason\":" + "\"" + crashReport.getReason() + "\"" + "," + "\"ts\":" + crashReport.getTimestamp() + "}");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static void appendCustomInfoField(String separator, String name, String value) {
        try {
            // The pair is inserted before the array's closing bracket. It lands inside the object
            // opened by openCustomInfoObject, because that object's "}" is not written until
            // closeCustomInfoObject runs. Open, field and close calls must therefore run in that
            // order within one call.
            customInfoBuffer.insert(customInfoBuffer.length() - 1,
                    separator + "\"" + name + "\"" + ":" + "\"" + value + "\"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 追加customInfo
     *
     * @param customInfo
     */
    private synchronized void replaceCustomInfo(HashMap<String, String> customInfo) {
        try {
            Logger.debug("addCustomeInfo：" + "addCustomeInfo" + customInfo);
            // Appends one more object to customInfoBuffer the same way addCustomInfo does, but
            // without the load-time handling or a size check. Existing objects stay in place.
            openCustomInfoObject();
            Iterator<Map.Entry<String, String>> iterator = customInfo.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                if (i == 0) {
                    Map.Entry<String, String> entry = iterator.next();
                    appendCustomInfoField("", entry.getKey(), entry.getValue());
                    i++;
                    continue;
                }
                Map.Entry<String, String> entry = iterator.next();
                appendCustomInfoField(",", entry.getKey(), entry.getValue());
            }
            closeCustomInfoObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开custominfo对象
     */
    private static void openCustomInfoObject() {
        try {
            // Looks at the character just before the closing bracket. A "}" means a previous
            // object ends there, so ",{" is inserted; otherwise the array is empty and "{" is
            // inserted. Example: "[]" becomes "[{]", and "[{...}]" becomes "[{...},{]".
            if (customInfoBuffer.substring(customInfoBuffer.length() - 2, customInfoBuffer.length() - 1).equals("}")) {
                customInfoBuffer.insert(customInfoBuffer.length() - 1,
                        ",{");
            } else {
                customInfoBuffer.insert(customInfoBuffer.length() - 1,
                        "{");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭custominfo对象
     */
    private static void closeCustomInfoObject() {
        try {
            // Closes the object opened by openCustomInfoObject. Example: "[{"a":"1"]" becomes
            // "[{"a":"1"}]".
            customInfoBuffer.insert(customInfoBuffer.length() - 1,
                    "}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加自定义事件上报信息
     *
     * @return
     */
    public synchronized int addCustomEvent(String eventName, ParamMap customInfo, int duration, String customKey) {
        StringBuffer customBuf = null;
        try {
            Logger.debug("combineCusJson：" + "combineCusJson");
            // A new key gets its own "[]" buffer first. If clearCusBuffers has not created
            // cusBuffers, the exception is caught, customBuf stays null and 0 is returned.
            if (!cusBuffers.containsKey(customKey)) {
                initCusBuffer(customKey);
            }
            customBuf = cusBuffers.get(customKey);
            String separator = customBuf.length() == 2 ? "" : ",";
            appendCustomEvent(separator, eventName, customInfo, duration, customBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other add methods, the size check here covers only this key's buffer.
        return checkBufferSize(customBuf);
    }

    /**
     * 合并json
     *
     * @param context
     * @param isExit
     * @return
     */

    public synchronized String buildReportJson(Context context, boolean isExit) {
        try {
            Logger.debug("getJsonString start isExit=" + isExit);
            CommonUtils2.ensureSession();
            // sp is written through editor and sp2 is read. Both open the same "loadInfoConfigure"
            // file, which holds the last upload date, the last client info text and the last
            // device info snapshot.
            SharedPreferences sp = context.getSharedPreferences("loadInfoConfigure", 0);
            SharedPreferences.Editor editor = sp.edit();
            SharedPreferences sp2 = context.getSharedPreferences("loadInfoConfigure", 0);

            LoadTimeInfo loadTimeInfo = LoadTimeInfo.getInstance();
            int loadtemp = loadTimeInfo.getNumber();
            // Pending load-time statistics become one more customInfo object before the report is
            // built, and are then reset so they are not sent twice. Example: number 3 with
            // loadTime 450 adds an object with "loadTime":"450", "number":"3" and "result":"0".
            // picIP is "" when CommonUtils2.picIp is null.
            if (loadtemp != 0) {
                HashMap customInfo = new HashMap();
                String codeType = loadTimeInfo.getType();
                String codeStamp = loadTimeInfo.getTimestamp();
                String loadTime = "" + loadTimeInfo.getLoadTime();
                String loadTimeTotal = "" + loadTimeInfo.getNumber();
                String codeLevel = "0";
                String codeNetwork = loadTimeInfo.getNetworkType();
                String ip = "";
                if (CommonUtils2.picIp != null) {
                    ip = CommonUtils2.picIp;
                }
                customInfo.put("type", codeType);
                customInfo.put("timestamp", codeStamp);
                customInfo.put("loadTime", loadTime);
                customInfo.put("number", loadTimeTotal);
                customInfo.put("result", codeLevel);
                customInfo.put("networkType", codeNetwork);
                customInfo.put("picIP", ip);
                replaceCustomInfo(customInfo);
            }
            if (loadTimeInfo.getNumber() != 0) {
                loadTimeInfo.reset();
            }
            // Resets the report object to "{}" so this build starts empty.
            uploadBuffer.delete(1, uploadBuffer.length() - 1);
            // When none of these six buffers holds data, the report counts as empty and "" is
            // returned. Buffers outside this test, such as network or app usage, do not prevent
            // that. This return also skips onExit even when isExit is true.
            if (pageBuffer.length() == 2
                    && streamBuffer.length() == 2
                    && customInfoBuffer.length() == 2
                    && exceptionBuffer.length() == 2
                    && sessionStartBuffer.length() == 2
                    && sessionEndBuffer.length() == 2) {
                return "";
            } else {
                try {
                    Logger.debug(">>>>>>judge if deviceInfo's normal data has got");
                    boolean check = false;
                    // Device data counts as gathered once appVersion is present; otherwise
                    // initDeviceInfo runs. imei, userId and uploadTs are then put in, replacing
                    // older values, with null turned into "".
                    if (deviceInfoBuffer != null && deviceInfoBuffer.length() > 0) {
                        JSONObject deviceInfoNode = new JSONObject(deviceInfoBuffer.toString());
                        if (deviceInfoNode.has("appVersion")) {
                            check = true;
                        }
                    }
                    if (!check) {
                        Logger.debug(">>>>>>deviceInfo's normal data has not got and info is: " + deviceInfoBuffer);
                        Logger.debug(">>>>>>start to init device info");
                        DeviceInfoManager.getInstance(context).initDeviceInfo(context);
                    }
                    String imei = CommonUtils2.imei;
                    putDeviceField(new DeviceField("imei", imei));
                    putDeviceField(new DeviceField("userId", CommonUtils2.userId));
                    String uploadTs = String.valueOf(System.currentTimeMillis() + CommonUtils2.timeDiff + CommonUtils2.timeOffset);
                    putDeviceField(new DeviceField("uploadTs", uploadTs));
                } catch (JSONException e1) {
                    // Only a JSONException is caught here, so a malformed device buffer still lets
                    // the rest of the build go on.
                    e1.printStackTrace();
                }
                // clientInfo gets a fresh networkType and a plain wall-clock uploadTs, without the
                // time offsets used for deviceInfo and sdkSessionInfo.
                putClientField(new ClientField("networkType", DeviceInfoManager.getInstance(context).getNetworkType()));
                putClientField(new ClientField("uploadTs", String.valueOf(System.currentTimeMillis())));
                updateRealTimeSessionInfo(context);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String queryDate = df.format(new Date(System.currentTimeMillis() + CommonUtils2.timeOffset + CommonUtils2.timeOffset));
                // A date that differs from the one stored under isFirstUploadInDay_ClientInfo
                // marks the first upload of a new day, which forces full client and device info
                // below.
                boolean isFirstUploadInDay = !queryDate.equals(sp2.getString("isFirstUploadInDay_ClientInfo", ""));
                // clientinfo duplicate removal logic
                JSONObject clientInfoNodeDuplicateRemoval = new JSONObject(clientInfoBuffer.toString());
                // uploadTs is removed before comparing, because it changes on every build. The
                // remaining text is compared with the stored isNoChangeOfClientInfo value to
                // detect a real change.
                if (clientInfoNodeDuplicateRemoval.has("uploadTs")) {
                    clientInfoNodeDuplicateRemoval.remove("uploadTs");
                }
                String clientInfoStr = clientInfoNodeDuplicateRemoval.toString();
                String isNoChangeOfClientInfo = sp2 != null ? sp2.getString("isNoChangeOfClientInfo", "") : "";
                boolean isChangedOfClientInfo = !(isNoChangeOfClientInfo.equals(clientInfoStr));
                // The client snapshot takes apppkg, appVersion, clientId, imei, networkType and
                // sessionId from sdkSessionInfo, with missing keys as empty strings through
                // optString. It is compared as text with CommonUtils2.lastClientInfo, and a null
                // lastClientInfo counts as changed.
                ClientInfo clientInfoNode = new ClientInfo();

                //SDKCached
                JSONObject sdkSessionInfoCache = new JSONObject(sdkSessionInfoBuffer.toString());
                clientInfoNode.setAppPkg(sdkSessionInfoCache.optString("apppkg"));
                clientInfoNode.setAppVersion(sdkSessionInfoCache.optString("appVersion"));
                clientInfoNode.setClientId(sdkSessionInfoCache.optString("clientId"));
                clientInfoNode.setImei(sdkSessionInfoCache.optString("imei"));
                clientInfoNode.setNetworkType(sdkSessionInfoCache.optString("networkType"));
                clientInfoNode.setSessionId(sdkSessionInfoCache.optString("sessionId"));

                // compare between newest and last uploaded
                boolean isChangedOfSDKSessionInfo = CommonUtils2.lastClientInfo == null
                        || !(CommonUtils2.lastClientInfo.toString()).equals(clientInfoNode.toString());
                ClientInfo clientNode = new ClientInfo();
                //SDKCached
                JSONObject sdkSessionInfoCacheOut = new JSONObject(sdkSessionInfoBuffer.toString());
                clientNode.setAppPkg(sdkSessionInfoCacheOut.optString("apppkg"));
                clientNode.setAppVersion(sdkSessionInfoCacheOut.optString("appVersion"));
                clientNode.setClientId(sdkSessionInfoCacheOut.optString("clientId"));
                clientNode.setImei(sdkSessionInfoCacheOut.optString("imei"));
                clientNode.setNetworkType(sdkSessionInfoCacheOut.optString("networkType"));
                clientNode.setSessionId(sdkSessionInfoCacheOut.optString("sessionId"));
                // The branches are tried in order: a first upload of the day beats a client info
                // change, which beats a session info change. Each branch records clientNode's text
                // as lastClientInfo. The first stores today's date, the second stores the new
                // client info text, and the third persists nothing.
                if (isFirstUploadInDay) {
                    if (editor != null) {
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                        String queryDate2 = df2.format(new Date());
                        editor.putString("isFirstUploadInDay_ClientInfo", queryDate2).commit();
                    }
                    clientInfoStr = clientNode.toString();
                    CommonUtils2.lastClientInfo = clientInfoStr;
                } else if (isChangedOfClientInfo) {
                    Logger.debug("-----------isChangedOfClientInfo----------");
                    if (editor != null) {
                        editor.putString("isNoChangeOfClientInfo", clientInfoStr).commit();
                    }
                    clientInfoStr = clientNode.toString();
                    CommonUtils2.lastClientInfo = clientInfoStr;
                } else if (isChangedOfSDKSessionInfo) {
                    Logger.debug("-----------isChangedOfSDKSessionInfo----------");
                    clientInfoStr = clientNode.toString();
                    CommonUtils2.lastClientInfo = clientInfoStr;
                }

                // deviceinfo duplicate removal
                String deviceInfoStr = "{}";
                // deviceInfo is sent in full only on the first upload of the day, or when the
                // snapshot of appchannel, osversion and userId differs from the stored
                // isChangedOfDeviceInfo text. Otherwise the report carries "{}" for it. A change
                // in other device fields alone does not trigger a resend.
                String isChangedOfDeviceInfo = sp2.getString("isChangedOfDeviceInfo", "");
                DeviceInfo deviceInfoNode = new DeviceInfo();
                //SDKCached
                JSONObject deviceInfoNodeOut = new JSONObject(deviceInfoBuffer.toString());
                deviceInfoNode.setAppChannel(deviceInfoNodeOut.optString("appchannel"));
                deviceInfoNode.setOsVersion(deviceInfoNodeOut.optString("osversion"));
                deviceInfoNode.setUserId(deviceInfoNodeOut.optString("userId"));

                // deviceInfoBuffer duplicateRemoval
                if (isFirstUploadInDay) {
                    deviceInfoStr = deviceInfoBuffer.toString();
                    if (editor != null) {
                        editor.putString("isChangedOfDeviceInfo", deviceInfoNode.toString()).commit();
                    }
                } else if (!isChangedOfDeviceInfo.equals(deviceInfoNode.toString())) {
                    deviceInfoStr = deviceInfoBuffer.toString();
                    if (editor != null) {
                        editor.putString("isChangedOfDeviceInfo", deviceInfoNode.toString()).commit();
                    }
                }

                // A null box info leaves the boxInfo key out of the report.
                String boxInfoNode = getBoxInfo(context);

                // The report object receives deviceInfo, customInfo, exception, sdkSessionInfo, an
                // optional boxInfo, sessionStart and sessionEnd, in that order. The event buffers
                // are left as they are here; clearBuffers is what empties them.
                uploadBuffer.insert(uploadBuffer.length() - 1,
                        "\"deviceInfo\":" + deviceInfoStr + ","
                                + "\"customInfo\":" + customInfoBuffer.toString() + ","
                                + "\"exception\":" + exceptionBuffer.toString() + ","
                                + "\"sdkSessionInfo\":" + sdkSessionInfoBuffer.toString() + (boxInfoNode != null ? ",\"boxInfo\":" + boxInfoNode : "") + ","
                                + "\"sessionStart\":" + sessionStartBuffer.toString() + ","
                                + "\"sessionEnd\":" + sessionEndBuffer.toString());

            }
            String reportData = uploadBuffer.toString();
            Logger.debug("getJsonString result=" + reportData);
            // onExit runs only after a non-empty report has been built.
            if (isExit) {
                DeviceInfoManager.getInstance(context).onExit();
            }

            return reportData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception during the build, such as a malformed clientInfo or sdkSessionInfo buffer,
        // yields "".
        return "";
    }

    /**
     * 合并json
     *
     * @param context
     * @param isExit
     * @return
     */
    public synchronized String buildCustomEventJson(Context context, boolean isExit, String customKey) {
        // cusStr stays null if anything throws, including a customKey with no buffer, so callers
        // can receive null as well as "".
        String cusStr = null;
        try {
            Logger.debug("getCusJsonStr start isExit=" + isExit);
            CommonUtils2.ensureSession();
            // Session fields are refreshed first, so the payload carries the current
            // sdkSessionInfo.
            updateRealTimeSessionInfo(context);
            StringBuffer customEventBuffer = cusBuffers.get(customKey);
            // An empty "[]" array gives "". Otherwise the payload is
            // {"customEvent":[...],"boxInfo":{...},"sdkSessionInfo":{...}}, with boxInfo left out
            // when getBoxInfo returns null.
            if (customEventBuffer.toString().length() == 2) {
                cusStr = "";
            } else {
                String boxInfoNode = getBoxInfo(context);
                StringBuilder cusData = new StringBuilder("{\"customEvent\":");
                cusData.append(customEventBuffer.toString())
                        .append((boxInfoNode != null ? ",\"boxInfo\":" + boxInfoNode : ""))
                        .append(",\"sdkSessionInfo\":")
                        .append(sdkSessionInfoBuffer.toString())
                        .append("}");
                cusStr = cusData.toString();
            }
            // On exit, this key's buffer is emptied to "[]", even if it was already empty. Without
            // isExit the events stay buffered.
            if (isExit) {
                initCusBuffer(customKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cusStr;
    }

    /**
     * 清空 String Builder
     */
    public void clearBuffers() {
        // Not synchronized. Event buffers are emptied but keep their outer brackets, e.g.
        // "[{...}]" becomes "[]". userInfo, sdkSessionInfo, clientInfo, uploadBuffer and
        // deviceInfo are only created when null and otherwise keep their content. customInfoBuffer
        // starts as "[]" because it holds an array of objects.
        if (pageBuffer == null) {
            pageBuffer = new StringBuffer("[]");
        } else {
            pageBuffer.delete(1, pageBuffer.length() - 1);
        }
        if (streamBuffer == null) {
            streamBuffer = new StringBuffer("[]");
        } else {
            streamBuffer.delete(1, streamBuffer.length() - 1);
        }
        if (networkBuffer == null) {
            networkBuffer = new StringBuffer("[]");
        } else {
            networkBuffer.delete(1, networkBuffer.length() - 1);
        }
        if (customInfoBuffer == null) {
            customInfoBuffer = new StringBuffer("[]");
        } else {
            customInfoBuffer.delete(1, customInfoBuffer.length() - 1);
        }
        if (userInfoBuffer == null) {
            userInfoBuffer = new StringBuffer("{}");
        }
        if (sdkSessionInfoBuffer == null) {
            sdkSessionInfoBuffer = new StringBuffer("{}");
        }
        if (appUsageBuffer == null) {
            appUsageBuffer = new StringBuffer("[]");
        } else {
            appUsageBuffer.delete(1, appUsageBuffer.length() - 1);
        }
        if (sessionStartBuffer == null) {
            sessionStartBuffer = new StringBuffer("{}");
        } else {
            sessionStartBuffer.delete(1, sessionStartBuffer.length() - 1);
        }
        if (sessionEndBuffer == null) {
            sessionEndBuffer = new StringBuffer("{}");
        } else {
            sessionEndBuffer.delete(1, sessionEndBuffer.length() - 1);
        }
        if (clientInfoBuffer == null) {
            clientInfoBuffer = new StringBuffer("{}");
        }
        if (exceptionBuffer == null) {
            exceptionBuffer = new StringBuffer("[]");
        } else {
            exceptionBuffer.delete(1, exceptionBuffer.length() - 1);
        }
        if (uploadBuffer == null) {
            uploadBuffer = new StringBuffer("{}");
        }
        if (deviceInfoBuffer == null) {
            deviceInfoBuffer = new StringBuffer("{}");
        }
    }

    public void uploadReport(ReportUploadCallback cacheCallback, Context context, boolean forceUpload, boolean isExit) {
        try {
            // Returns at once, and ReportUploadTask runs on the executor with this cache, the
            // context and the flags. A rejected submission is caught and printed.
            executor.submit(new ReportUploadTask(this, context, forceUpload, cacheCallback, isExit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传自定义事件
     *
     * @param cacheCallback
     * @param context
     * @param forceUpload   是否强制上传。如果不是强制上传的话会根据上报策略上传
     * @param isExit
     */
    public void uploadCustomEvents(CusUploadCallback cacheCallback, Context context, boolean forceUpload, boolean isExit) {
        try {
            // Submits one UploadRunnable for each key in cusBuffers at this moment. A null
            // cusBuffers is caught and submits nothing.
            Iterator cusKey = cusBuffers.keySet().iterator();
            while (cusKey.hasNext()) {
                executor.submit(new UploadRunnable(this, context, forceUpload, (String) cusKey.next(), cacheCallback, isExit));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stringBuilder put clientField
     *
     * @param field
     */
    public synchronized void putClientField(ClientField field) {
        try {
            // Parses the whole buffer, sets the field and writes the serialized object back. With
            // the org.json put, a null value removes the key instead of storing it. Buffer text
            // that is not valid JSON throws at parse, is caught, and leaves the buffer unchanged.
            JSONObject jsonObject = new JSONObject(clientInfoBuffer.toString());
            if (jsonObject.has(field.getName())) {
                jsonObject.remove(field.getName());
            }
            jsonObject.put(field.getName(), field.getValue());
            clientInfoBuffer.delete(0, clientInfoBuffer.length());
            clientInfoBuffer.append(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stringBuilder put deviceField
     *
     * @param field
     */
    public synchronized void putDeviceField(DeviceField field) {
        try {
            JSONObject jsonObject = new JSONObject(deviceInfoBuffer.toString());
            if (jsonObject.has(field.getName())) {
                jsonObject.remove(field.getName());
            }
            // Both null and the text "null" are stored as "", so this method does not write a null
            // device value.
            if (field.getValue() == null || field.getValue().equals("null")) {
                jsonObject.put(field.getName(), "");
            } else {
                jsonObject.put(field.getName(), field.getValue());
            }
            deviceInfoBuffer.delete(0, deviceInfoBuffer.length());
            deviceInfoBuffer.append(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 提交缓存信息
     *
     * @param reportData
     */
    public void submitReport(ReportData reportData) {
        try {
            // A null report is only logged, because the exception is thrown and caught right here;
            // the caller gets no signal. Otherwise ReportCombineTask runs on the executor with
            // this cache and the data.
            if (reportData != null) {
                Logger.debug("combineJson：" + "combineJson");
                executor.submit(new ReportCombineTask(this, reportData));
            } else {
                throw new Exception("上报的数据不能为空，请确认上传是否正确");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向sdkSessionInfo写入字段，同名字段会被覆盖
     *
     * @param field
     */
    public synchronized void putSdkSessionField(SdkField field) {
        try {
            // Same read-modify-write as putClientField, so malformed buffer text makes the call do
            // nothing.
            JSONObject jsonObject = new JSONObject(sdkSessionInfoBuffer.toString());
            if (jsonObject.has(field.getName())) {
                jsonObject.remove(field.getName());
            }
            jsonObject.put(field.getName(), field.getValue());
            sdkSessionInfoBuffer.delete(0, sdkSessionInfoBuffer.length());
            sdkSessionInfoBuffer.append(jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 向sessionEnd添加相关数据
     *
     * @param sessionEnd
     */
    public synchronized void addSessionEnd(SessionEnd sessionEnd) {
        if (sessionEnd == null) {
            return;
        }
        try {
            CommonUtils2.ensureSession();
            Context context = ContextHolder.getContext();
            // As in addSessionStart, no comma comes before the block, so the buffer must be "{}"
            // when this runs. sessionId is read from sessionEnd itself, not from CommonUtils2;
            // udid, clientId, userId and account are read at call time.
            sessionEndBuffer.insert(sessionEndBuffer.length() - 1
                    , "\"endTs\":" + "\"" + sessionEnd.getEndTs() + "\"" + ","
                            + "\"duration\":" + "\"" + sessionEnd.getDuration() + "\"" + ","
                            + "\"sessionId\":" + "\"" + sessionEnd.get("sessionId") + "\"" + ","
                            + "\"session_suspend\":" + "\"" + sessionEnd.getSessionSuspend() + "\"" + ","
                            + "\"passby_duration\":" + "\"" + sessionEnd.getPassbyDuration() + "\"" + ","
                            + "\"udid\":" + "\"" + CommonUtils2.getUdid(context) + "\"" + ","
                            + "\"clientId\":" + "\"" + AnaliticsSdk.getClientId() + "\"" + ","
                            + "\"os\":" + "\"AD\"" + ","
                            + "\"userId\":" + "\"" + CommonUtils2.userId + "\"" + ","
                            + "\"account\":" + "\"" + CommonUtils2.account + "\""
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initCusBuffer(String key) {
        // Not synchronized, and it does not create cusBuffers, so clearCusBuffers must run first.
        // An existing buffer is emptied in place and stays the same object in the map; a new key
        // gets "[]".
        StringBuffer value = cusBuffers.get(key);
        if (value == null) {
            value = new StringBuffer("[]");
        } else {
            value.delete(1, value.length() - 1);
        }
        cusBuffers.put(key, value);
    }

    /**
     * 向clientInfo添加各种字段
     *
     * @param field
     */
    public synchronized int addClientField(ClientField field) {
        try {
            // Appends without checking for the name, unlike putClientField, which replaces it. The
            // value is quoted as a string.
            if (clientInfoBuffer.length() > 2) {
                clientInfoBuffer.insert(clientInfoBuffer.length() - 1,
                        "," + "\"" + field.getName() + "\"" + ":" + "\"" + field.getValue() + "\"");
            } else {
                clientInfoBuffer.insert(clientInfoBuffer.length() - 1,
                        "\"" + field.getName() + "\"" + ":" + "\"" + field.getValue() + "\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBufferSize();
    }


    public void clearCusBuffers() {
        // Not synchronized. It drops every key, so a later uploadCustomEvents submits nothing
        // until addCustomEvent creates keys again.
        if (cusBuffers == null) {
            cusBuffers = new HashMap<String, StringBuffer>();
        } else {
            cusBuffers.clear();
        }
    }

    /**
     * 获得数据缓存大小
     *
     * @return
     */
    public int getBufferSize() {
        int streamSize = 0;
        try {
            // Sums the lengths of the exception, page, stream, deviceInfo and customInfo buffers;
            // other buffers are not counted. A sum above 10240 calls onCacheFull: for example,
            // 4000 + 3000 + 2000 + 1000 + 300 = 10300 does, and the call repeats on each check
            // while the sum stays above the limit. A null buffer is caught and 0 is returned.
            streamSize = exceptionBuffer.length() + pageBuffer.length() + streamBuffer.length() + deviceInfoBuffer.length() + customInfoBuffer.length();
            if (streamSize > 10 * 1024) {
                DeviceInfoManager.getInstance(ContextHolder.getContext()).onCacheFull();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamSize;
    }


}
