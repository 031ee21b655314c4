/*
 * Turns each query into a GET URL, runs it on one background thread and posts the outcome to the
 * main thread. buildUri starts every URL with the method name and the installed platform version.
 * request parses the body into the given envelope class and checks its code, while fetchGameInfos
 * makes the same check on a generic JSON object. get does the HTTP work, and deliver or
 * deliverError hands the value or the failure to the callback.
 */
package com.meizu.flyme.quickappsdk.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.quickappsdk.QuickAppHelper;
import com.meizu.flyme.quickappsdk.callback.ApiCallback;
import com.meizu.flyme.quickappsdk.data.BaseData;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;
import com.meizu.flyme.quickappsdk.data.QuickAppInfo;
import com.meizu.flyme.quickappsdk.data.QuickAppInfos;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queries of the quick-app platform's server: app and game descriptions by package, and the top
 * apps. Requests run on a background thread; answers come back on the main thread.
 */
public class QuickAppApi {
    private static final String HOST = "https://svc-mini.example/api/public/quickapp/";
    private static final QuickAppApi instance = new QuickAppApi();

    /**
     * One worker thread runs queries in the order they are submitted, so a slow one delays the
     * rest, and answers reach the main thread in that same order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static QuickAppApi getInstance() {
        return instance;
    }

    public void fetchAppInfo(Context context, String packageName, final ApiCallback<QuickAppBean> callback) {
        final Uri uri = buildUri(context, "appInfo").appendQueryParameter("packageName", packageName).build();
        request(uri, QuickAppInfo.class, callback);
    }

    public void fetchAppInfos(Context context, List<String> packageNames, ApiCallback<List<QuickAppBean>> callback) {
        Uri uri = buildUri(context, "appInfos")
                .appendQueryParameter("packageNames", TextUtils.join(",", packageNames)).build();
        request(uri, QuickAppInfos.class, callback);
    }

    public void fetchGameInfos(Context context, List<String> packageNames, final ApiCallback<List<QuickGameBean>> callback) {
        final Uri uri = buildUri(context, "gameInfos")
                .appendQueryParameter("packageNames", TextUtils.join(",", packageNames)).build();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Game lists have no envelope class, so code, message and value are read from
                    // a generic JSON object; a missing code reads as 0 and is reported as an
                    // error.
                    JSONObject data = JSON.parseObject(get(uri));
                    if (data.getIntValue("code") != 200) {
                        deliverError(callback, new IOException("code " + data.getIntValue("code") + ": " + data.getString("message")));
                        return;
                    }
                    // A missing value array gives null here, and the resulting exception reaches
                    // onError through the catch.
                    deliver(callback, data.getJSONArray("value").toJavaList(QuickGameBean.class));
                } catch (Exception e) {
                    deliverError(callback, e);
                }
            }
        });
    }

    public void fetchTopApps(Context context, int pageSize, ApiCallback<List<QuickAppBean>> callback) {
        Uri uri = buildUri(context, "topApps").appendQueryParameter("pageSize", String.valueOf(pageSize)).build();
        request(uri, QuickAppInfos.class, callback);
    }

    private Uri.Builder buildUri(Context context, String method) {
        // Example: topApps with platform version 1050 and pageSize 10 gives HOST +
        // "topApps?platformVersion=1050&pageSize=10", since each method's own parameters are
        // appended after platformVersion.
        return Uri.parse(HOST + method).buildUpon()
                .appendQueryParameter("platformVersion", String.valueOf(QuickAppHelper.getQuickAppVersion(context)));
    }

    /**
     * The cast to T is unchecked, so each caller must pair an envelope class whose getValue
     * returns what its callback expects, as fetchAppInfo pairs QuickAppInfo with a QuickAppBean
     * callback.
     */
    @SuppressWarnings("unchecked")
    private <T> void request(final Uri uri, final Class<? extends BaseData> type, final ApiCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseData data = JSON.parseObject(get(uri), type);
                    if (data.getCode() != 200) {
                        deliverError(callback, new IOException("code " + data.getCode() + ": " + data.getMessage()));
                        return;
                    }
                    deliver(callback, (T) data.getValue());
                } catch (Exception e) {
                    deliverError(callback, e);
                }
            }
        });
    }

    private String get(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            // A non-200 HTTP status throws before any of the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 regardless of the charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private <T> void deliver(final ApiCallback<T> callback, final T value) {
        // Posting, even for results, keeps every callback on the main thread; a null callback
        // fails there, not in the caller.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void deliverError(final ApiCallback<?> callback, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
