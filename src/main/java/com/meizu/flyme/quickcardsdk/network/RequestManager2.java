/*
 * Sends GET requests to the card server and turns each answer into a typed result for a
 * DataCallback. The public methods choose a client and a method name, fill a parameter map and
 * hand it to request(). request() builds the query, calls onStart and enqueues the call. OkHttp
 * answers on its own thread, where the body is parsed into a BaseData envelope; each result or
 * error is then posted to the main thread. One lazily created singleton holds a plain client and,
 * from the first cached request on, a client with a disk cache.
 */
package com.meizu.flyme.quickcardsdk.network;

import com.alibaba.fastjson.TypeReference;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.cache2.OfflineCacheInterceptor;
import com.meizu.flyme.quickcardsdk.cache2.OnlineCacheInterceptor;
import com.meizu.flyme.quickcardsdk.internal.JsonUtil2;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.ThreadUtils;
import com.meizu.flyme.quickcardsdk.models.BaseData;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the card server. Parameters go in the query; the answer is a BaseData envelope
 * whose code 200 carries the value. A cached request may be answered from OkHttp's disk cache
 * (2 minutes online, a month offline). Callbacks run on the main thread.
 */
public class RequestManager2 {
    private static final String HOST = "http://svc-card.example/api/card/";
    /**
     * volatile lets getInstance's double-checked locking publish the instance: a thread that sees
     * it non-null also sees it fully constructed.
     */
    private static volatile RequestManager2 instance;

    private final OkHttpClient client = new OkHttpClient();
    private OkHttpClient cachedClient;

    public static RequestManager2 getInstance() {
        if (instance == null) {
            synchronized (RequestManager2.class) {
                if (instance == null) {
                    instance = new RequestManager2();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so that two first callers cannot build two Cache objects over the same
     * directory. QuickCardManager must already hold a context. The cache is 10 * 1024 * 1024 =
     * 10,485,760 bytes, kept under quick_card_http in the app cache directory.
     */
    private synchronized OkHttpClient getCachedClient() {
        if (cachedClient == null) {
            File dir = new File(QuickCardManager.getInstance().getContext().getCacheDir(), "quick_card_http");
            cachedClient = client.newBuilder()
                    .cache(new Cache(dir, 10 * 1024 * 1024))
                    .addInterceptor(new OfflineCacheInterceptor())
                    .addNetworkInterceptor(new OnlineCacheInterceptor())
                    .build();
        }
        return cachedClient;
    }

    /**
     * Cards of the places named in params ("placeIds"), e.g. method "fetchByPlaces".
     */
    public void requestCardListWithParams(String method, Map<String, Object> params, DataCallback<List<QuickCardModel>> callback) {
        requestCardList(method, params, false, callback);
    }

    public void requestCardList(String method, Map<String, Object> params, boolean withCache, DataCallback<List<QuickCardModel>> callback) {
        request(withCache ? getCachedClient() : client, method, params, new TypeReference<BaseData<List<QuickCardModel>>>() {
        }, callback);
    }

    /**
     * The current content of one card, by its place.
     */
    public void requestCardByModel(QuickCardModel model, Map<String, Object> params, boolean withCache, DataCallback<QuickCardModel> callback) {
        // Copies params so the caller's map is not changed. placeId and mediaPackageName are put
        // after the copy, so they replace any same-named keys the caller passed.
        Map<String, Object> query = new HashMap<>(params);
        query.put("placeId", model.getLongPlaceId());
        query.put("mediaPackageName", model.getPackageName());
        request(withCache ? getCachedClient() : client, "fetchByPlace", query, new TypeReference<BaseData<QuickCardModel>>() {
        }, callback);
    }

    public void requestGamesByPackages(List<String> packageNames, DataCallback<List<QuickGameBean>> callback) {
        Map<String, Object> query = new HashMap<>();
        query.put("packageNames", packageNames);
        request(client, "fetchGamesByPackages", query, new TypeReference<BaseData<List<QuickGameBean>>>() {
        }, callback);
    }

    private <T> void request(OkHttpClient httpClient, String method, Map<String, Object> params,
                             final TypeReference<BaseData<T>> type, final DataCallback<T> callback) {
        // HttpUrl.get throws IllegalArgumentException if the host plus method is not a valid URL.
        // That happens on the caller's thread, before onStart.
        HttpUrl.Builder url = HttpUrl.get(HOST + method).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A collection becomes one comma-joined value; for example, a list of 12 and 34 gives
            // 12,34. Any other value, null included, goes through String.valueOf.
            if (value instanceof Collection) {
                StringBuilder joined = new StringBuilder();
                for (Object item : (Collection<?>) value) {
                    joined.append(joined.length() > 0 ? "," : "").append(item);
                }
                value = joined;
            }
            url.addQueryParameter(entry.getKey(), String.valueOf(value));
        }
        // onStart runs synchronously on the calling thread and is not posted to the main thread
        // like the other callbacks.
        callback.onStart();
        httpClient.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status outside 200–299 is reported as, for example, http 404, without
                    // reading the body.
                    if (!response.isSuccessful()) {
                        deliverError(callback, "http " + response.code());
                        return;
                    }
                    // Parsing runs on the OkHttp thread, so the main thread never handles the
                    // body. data is final so that the posted Runnable can capture it.
                    final BaseData<T> data = JsonUtil2.parseBaseDataTyped(response.body().string(), type);
                    // This is the envelope's own code, separate from the HTTP status. Only 200
                    // delivers a value; any other code passes the server's message to onError.
                    if (data.getCode() != 200) {
                        deliverError(callback, data.getMessage());
                        return;
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data.getValue());
                        }
                    });
                } catch (Exception e) {
                    // Any exception while reading or parsing the body goes to onError instead of
                    // escaping the OkHttp thread.
                    deliverError(callback, e.toString());
                } finally {
                    // Closes the response on every path, including the early returns.
                    response.close();
                }
            }
        });
    }

    private void deliverError(final DataCallback<?> callback, final String msg) {
        Logger.error("RequestManager2", msg);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }
}
