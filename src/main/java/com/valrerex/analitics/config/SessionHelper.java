/*
 * Builds the common device and app info block, and starts sessions that stamp it with session
 * identifiers. getBaseInfo lazily calls buildBaseInfo with login fields kept in CommonUtils2 and
 * caches the result in baseInfo. createSession copies that block, adds the session fields, stores
 * the copy back in baseInfo and queues it in pendingEvents. Pending flushes are messages with what
 * 0 on flushHandler; createSession and stopSession both remove them.
 */
package com.valrerex.analitics.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.valrerex.analitics.model.Session;
import com.valrerex.analitics.report.DeviceInfoManager;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.sdk.AnaliticsSdk;
import com.valrerex.analitics.util.CommonUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session Helper
 */

public class SessionHelper {
    private static SessionHelper instance;
    private Context context;

    private int flushCount = 5;
    private int flushSize = 10;
    private int recordCount = 0;
    private int sessionSeq = 0;


    /**
     * createSession appends one header object here per call.
     */
    private JSONArray pendingEvents = new JSONArray();

    private Session session;
    private JSONObject baseInfo;
    private int sessionCount = 0;
    private long lastRecordTime = 0;

    private boolean enabled = true;

    /**
     * cancelFlush removes this handler's messages with what 0.
     */
    Handler flushHandler = new SessionHandler(this);

    public static SessionHelper getInstance() {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    public SessionHelper() {
        super();
        Logger.log("Create MGSessionHelper obj");
        context = ContextHolder.getContext();
    }


    /**
     * 取消等待中的上报消息
     */
    private void cancelFlush() {
        flushHandler.removeMessages(0);
    }


    //在Session中进行baseInfo组包补充
    public JSONObject buildBaseInfo(String loginName, String loginPhoneNO, String extendId) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject info = new JSONObject();

        //device对象
        JSONObject device = new JSONObject();
        device.put("uuid", CommonUtils2.getUuid(context));
        device.put("androidId", CommonUtils2.getAndroidId(context));
        device.put("model", Build.MODEL);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        device.put("width", dm.widthPixels);
        device.put("height", dm.heightPixels);
        info.put("device", device);

        //系统版本对象
        JSONObject os = new JSONObject();
        os.put("type", "Android");
        os.put("version", String.valueOf(Build.VERSION.SDK_INT));
        info.put("os", os);

        //登录信息对象
        JSONObject loginInfo = new JSONObject();
        // Login fields are filled only when a name or phone is present; otherwise loginInfo stays
        // an empty object. The phone argument is stored under loginType.
        if ((loginName != null && loginName.length() > 0) || (loginPhoneNO != null && loginPhoneNO.length() > 0)) {
            loginInfo.put("loginName", loginName);
            loginInfo.put("loginType", loginPhoneNO);
            loginInfo.put("userId", extendId);
        }
        info.put("loginInfo", loginInfo);

        //网络信息对象
        JSONObject network = new JSONObject();
        network.put("type", DeviceInfoManager.getInstance(context).getNetworkType());
        // The carrier is read only when READ_PHONE_STATE is granted; otherwise a fixed placeholder
        // is sent.
        if (CommonUtils2.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            network.put("carrier", CommonUtils2.getCarrier(context));
        } else {
            network.put("carrier", "未知");
        }
        info.put("network", network);

        //SDK信息对象
        JSONObject appInfo = new JSONObject();
        appInfo.put("appCid", AnaliticsSdk.getClientId());
        appInfo.put("appVersion", CommonUtils2.getAppVersion(context));
        appInfo.put("packageName", context.getPackageName());
        //是否能获取到文件访问权限
        appInfo.put("isCanUsePhotos",
                CommonUtils2.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        CommonUtils2.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        appInfo.put("isCanUseCamera",
                CommonUtils2.hasPermission(context, Manifest.permission.CAMERA));
        appInfo.put("isLocationServiceOpen",
                CommonUtils2.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        CommonUtils2.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));

        // Below KITKAT, notifications are reported as enabled without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appInfo.put("isNotificationServiceOpen", CommonUtils2.isNotificationEnabled(context));
        } else {
            appInfo.put("isNotificationServiceOpen", true);
        }
        appInfo.put("sdk", new JSONObject());
        info.put("appInfo", appInfo);

        // The result is cached, so later getBaseInfo calls reuse this snapshot; device, network
        // and login values aren't refreshed until buildBaseInfo runs again.
        baseInfo = info;
        return baseInfo;
    }

    public void createSession() {
        try {
            Logger.log("createSession start");
            session = new Session();

            long now = System.currentTimeMillis();
            // sessionId joins the device uuid and the start time in milliseconds, so two sessions
            // on one device differ by their start time.
            session.setSessionId(CommonUtils2.getUuid(context) + now);
            session.setSessionVer(String.valueOf(now));
            session.setSessionCid(CommonUtils2.getUuid(context));

            // The toString round-trip builds a new object, which becomes baseInfo. The next
            // session copies it and overwrites these session keys.
            baseInfo = new JSONObject(getBaseInfo().toString());
            //baseInfo中补充session信息
            baseInfo.put("sessionId", session.getSessionId());
            baseInfo.put("sessionVer", session.getSessionVer());
            baseInfo.put("sessionCid", session.getSessionCid());
            sessionSeq = 1;
            baseInfo.put("sessionSeq", sessionSeq);
            // The timestamp is in seconds, as a string; for example, now 12345678 ms gives
            // "12345".
            baseInfo.put("timesTamp", String.valueOf(now / 1000));

            // Each call appends one header, so calling createSession twice queues two.
            pendingEvents.put(baseInfo);

            // Resets the per-session record count; the following cancelFlush drops any flush
            // queued for the earlier session.
            recordCount = 0;

            //cancel flush
            cancelFlush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("createSession exception: " + e.getMessage());
        }
    }

    /**
     * 停止会话，移除等待中的上报消息
     */
    public void stopSession() {
        // Only disables the helper and removes pending flushes; pendingEvents and baseInfo are
        // left as they are.
        enabled = false;

        cancelFlush();
    }

    /**
     * 获取基本的CommonInfo信息
     * @return
     * @throws PackageManager.NameNotFoundException
     * @throws JSONException
     */
    public JSONObject getBaseInfo() throws PackageManager.NameNotFoundException, JSONException {
        // Returns the cached block, which after createSession also carries the session fields.
        if (baseInfo != null) {
            return baseInfo;
        } else {
            return buildBaseInfo(CommonUtils2.loginName, CommonUtils2.loginType, CommonUtils2.userId);
        }
    }
}
