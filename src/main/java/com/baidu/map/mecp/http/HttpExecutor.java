/*
 * Runs HTTP POST requests off the calling thread. send rejects a null URL, then submits an
 * HttpPostTask to a cached thread pool, and the task reads this executor's connect and read
 * timeouts.
 */
package com.baidu.map.mecp.http;

import android.os.Build;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {
    
    static {
        // On API level 8 and below, HTTP keep-alive is switched off for the whole process before
        // any connection is made.
        if (Build.VERSION.SDK_INT <= 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    int connectTimeout = 4000;
    int readTimeout = 4000;

    private ExecutorService executor = Executors.newCachedThreadPool();

    public void send(String url, String jsonParam, HttpClient.ProtoResultCallback callback, Handler handler) {
        if (url == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        executor.submit(new HttpPostTask(this, callback, handler, url, jsonParam));
    }

    abstract static class HttpTask implements Runnable {
        public abstract void execute();

        @Override
        public void run() {
            execute();
        }
    }
}
