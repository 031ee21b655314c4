/*
 * Process-wide holder that reads the app key from the "commonConfigure" preferences and derives
 * the sign from the key plus the package name. It also fetches an upload token: getToken posts the
 * key, the sign and the device uuid as JSON to Constants.tokenUrl and stores the returned token in
 * the same preferences. The handler is signalled whether or not that succeeded. ContextHolder must
 * already hold a context before any of these calls.
 */
package com.valrerex.analitics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;
import com.valrerex.analitics.util.Constants;
import com.valrerex.analitics.util.DataCache;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The app's key as given to init, its sign, and the upload token the server issues for them.
 */
public class AppConfig {

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so it always uses the context that ContextHolder
     * holds at that moment.
     */
    private SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("commonConfigure", Context.MODE_PRIVATE);
    }

    public String getAppKey() {
        // Returns an empty string when no key was stored; callers get no error in that case.
        return prefs().getString("appKey", "");
    }

    /**
     * md5 of app key and package name.
     */
    public String getAppSign() {
        return CommonUtils2.md5(getAppKey() + ContextHolder.getContext().getPackageName());
    }

    /**
     * Asks the token address for a token for this app and device and keeps it; when done the
     * handler, if any, gets message 0.
     */
    public void getToken(Handler handler) {
        // Blocking network I/O runs on the calling thread.
        try {
            JSONObject body = new JSONObject();
            body.put("appkey", getAppKey());
            body.put("appSign", getAppSign());
            body.put("UDID", CommonUtils2.getUuid(ContextHolder.getContext()));
            HttpURLConnection conn = DataCache.openConnection(new URL(Constants.tokenUrl));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Only HTTP 200 stores a token. The second getResponseCode call in the else branch
            // returns the code the connection already holds and makes no new request.
            if (conn.getResponseCode() == 200) {
                String response = DataCache.readResponse(conn, "Token");
                // A reply without a token field gives an empty string, which replaces any token
                // stored before.
                String token = new JSONObject(response).optString("token");
                // commit writes synchronously, so the token is saved before the handler is
                // notified.
                prefs().edit().putString("token", token).commit();
            } else {
                Logger.log("getToken failed resp code=" + conn.getResponseCode());
            }
        } catch (Exception e) {
            // Any failure, including I/O errors or bad JSON, is only logged, and no token is
            // stored.
            Logger.log("getToken exception: " + e.getMessage());
        }
        if (handler != null) {
            // Message 0 is sent after success and failure alike, so the receiver must read the
            // stored token to tell the two apart.
            handler.sendEmptyMessage(0);
        }
    }
}
