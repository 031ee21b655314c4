/*
 * Holds the process-wide OkHttp builder and client under one lock and starts requests.
 * enqueueRequest picks the plain or token task by listener type and posts its request runnable to
 * the handler from HandlerHolder.getHandler(4). That runnable configures the shared builder and
 * then calls getClient, which builds a new client from it; the token callback later calls
 * shutdownClient.
 */
package com.lorleza.geek.sdk.data;

import android.os.Handler;

import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.scene.HandlerHolder;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogBuffer;

import okhttp3.OkHttpClient;

public final class HttpClientManager {
    // okhttpclient对象
    private static OkHttpClient client;

    // okhttpclient对象构建器
    private static OkHttpClient.Builder clientBuilder;

    // 关闭或打开okhttps对象
    private static Object lock = new Object();

    // 构造器对象
    public static OkHttpClient.Builder getClientBuilder() {
        // The builder is returned outside the lock, so callers configure the same instance that
        // getClient builds from.
        synchronized (lock) {
            if (clientBuilder == null) {
                clientBuilder = new OkHttpClient.Builder();
            }
        }
        return clientBuilder;
    }

    // 发送请求(明文)
    public static void enqueueRequest(
            String url,
            String params,
            AbstractHttpTask.ResultListener listener) {
        // A fresh task per call gives this request its own runnables. If HandlerHolder or its
        // handler is missing, the request is dropped without any listener call.
        AbstractHttpTask httpTask = new PlainHttpTask();
        httpTask.requestTask.url = url;
        httpTask.requestTask.params = params;
        httpTask.requestTask.listener = listener;

        HandlerHolder handler = HandlerHolder.getInstance();
        if (null != handler) {
            Handler h = handler.getHandler(4);
            if (null != h) {
                h.post(httpTask.requestTask);
            }
        }
    }

    // 发送请求(含加密)
    public static void enqueueRequest(
            String url,
            String params,
            AbstractTokenHttpTask.TokenResultListener listener) {

        // This overload is chosen by passing a TokenResultListener; it sends the token header and
        // decrypts only the data field of the reply.
        AbstractTokenHttpTask httpTask = new CryptoTokenHttpTask();
        httpTask.requestTask.url = url;
        httpTask.requestTask.params = params;
        httpTask.requestTask.listener = listener;

        HandlerHolder handler = HandlerHolder.getInstance();
        if (null != handler) {
            Handler h = handler.getHandler(4);
            if (null != h) {
                h.post(httpTask.requestTask);
            }
        }
    }

    // 获取client
    public static OkHttpClient getClient() {
        // Every call builds a new OkHttpClient from the shared builder, so builder settings made
        // before the call apply to it. If build throws, the previous client, possibly null, is
        // returned.
        try {
            synchronized (lock) {
                if (clientBuilder == null) {
                    clientBuilder = new OkHttpClient.Builder();
                }
                client = clientBuilder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    // 关闭okhttp client对象
    public static void shutdownClient() {
        try {
            synchronized (lock) {
                // Clients built from one OkHttp builder share its dispatcher and connection pool.
                // Clearing clientBuilder as well as client makes the next request start from a new
                // builder, instead of reusing the dispatcher whose executor was just shut down.
                if (Config.httpClientMode == 1) {
                    if (client != null) {
                        LogBuffer.log("");
                        DebugLogBuffer.log("");
                        client.dispatcher().executorService().shutdown();
                        client.connectionPool().evictAll();
                        clientBuilder = null;
                        client = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
