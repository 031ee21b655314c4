/*
 * Performs one blocking HTTP request with HttpURLConnection on the calling thread and turns the
 * outcome into a ProtoResultCallback call. requestWithBody sends an optional UTF-8 body and
 * reports any status other than 200 as SERVER_ERROR. Any thrown exception is reported as
 * NETWORK_ERROR; otherwise the whole body is read as UTF-8 text for onSuccess. deliver routes the
 * callback through the Handler when one was given, so the request still blocks its caller while
 * the callback may run on the Handler's thread.
 */
package com.baidu.map.mecp.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange over HttpURLConnection. The result goes to the callback on the given Handler,
 * or on the calling thread when there is none.
 */
public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR, SERVER_ERROR, DECODE_ERROR
    }

    public abstract static class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }

    private final String method;
    private final ProtoResultCallback callback;
    private final Handler handler;
    /**
     * Both timeouts are in milliseconds and stay 0 unless set before the request;
     * HttpURLConnection treats 0 as waiting without limit.
     */
    private int connectTimeout;
    private int readTimeout;

    /**
     * With no Handler, the callback runs synchronously on the thread that calls request.
     */
    public HttpClient(String method, ProtoResultCallback callback) {
        this(method, callback, null);
    }

    public HttpClient(String method, ProtoResultCallback callback, Handler handler) {
        this.method = method;
        this.callback = callback;
        this.handler = handler;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void request(String url) {
        requestWithBody(url, null);
    }

    public void requestWithBody(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Only a non-null body enables output, and request passes null, so it sends no body.
            // An empty string still opens the output stream and writes zero bytes.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including 201 or 204, is reported as SERVER_ERROR, and
            // the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                deliver(null, HttpStateError.SERVER_ERROR);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks and kept whole in memory until the end of the
            // stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoding happens once, after all bytes arrive, so a multibyte UTF-8 character split
            // across two chunks still decodes correctly.
            deliver(bytes.toString("UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
            deliver(null, HttpStateError.NETWORK_ERROR);
        } finally {
            // The finally block disconnects even after the early return on SERVER_ERROR.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(final String result, final HttpStateError error) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(error);
                }
            }
        };
        if (handler != null) {
            // post only queues the task, so the callback may run after requestWithBody has already
            // returned.
            handler.post(task);
        } else {
            task.run();
        }
    }
}
