/*
 * Runs one POST request per task. RequestRunnable encrypts the params and enqueues the call on
 * OkHttp. HttpCallback receives the outcome on an OkHttp thread and hands it to ResponseRunnable
 * or ErrorRunnable, which report to a ResultListener. The callback fills the task's runnable
 * fields before posting them, and every step runs on the handler from HandlerHolder.getHandler(4),
 * so listener methods are called there. Subclasses only decide how the request body is encoded and
 * how the response body is decoded.
 */
package com.lorleza.geek.sdk.data;

import android.os.Handler;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.scene.HandlerHolder;
import com.lorleza.geek.sdk.util.LogBuffer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbstractHttpTask {

    /**
     * The three runnables belong to this task and carry one request's state.
     * HttpClientManager.enqueueRequest creates a new task per call, so its requests do not share
     * them.
     */
    ResponseRunnable responseTask = new ResponseRunnable(this);

    ErrorRunnable errorTask = new ErrorRunnable();

    RequestRunnable requestTask = new RequestRunnable(this);

    /**
     * Applied to the params string just before it becomes the request body. decrypt is applied to
     * the whole response body after it is read and before the listener sees it.
     */
    protected abstract String encrypt(String s);

    protected abstract String decrypt(String s);

    /**
     * Bridges OkHttp's background callbacks back to the handler: it copies the outcome into the
     * task's error or response runnable and posts that runnable.
     */
    public static final class HttpCallback implements Callback {

        ResultListener listener;
        AbstractHttpTask task;
        String url;

        public HttpCallback(
                ResultListener listener,
                AbstractHttpTask task,
                String url) {
            this.listener = listener;
            this.task = task;
            this.url = url;
        }

        @Override
        public final void onFailure(Call call, IOException exception) {
            if (task != null) {
                LogBuffer.logFormatted(R.string.geek_sdk_log_okhttp_response_error, exception);
                ErrorRunnable errorTask = task.errorTask;
                errorTask.listener = listener;
                errorTask.exception = exception;
                errorTask.call = call;

                // If HandlerHolder has no instance or no handler for this index, nothing is posted
                // and the listener is never called.
                HandlerHolder handler = HandlerHolder.getInstance();
                if (null != handler) {
                    Handler h = handler.getHandler(4);
                    if (null != h) {
                        h.post(task.errorTask);
                    }
                }
            }
        }

        @Override
        public final void onResponse(Call call, Response response) {
            if (task != null) {
                // 解析处理Response响应
                ResponseRunnable responseTask = task.responseTask;
                // The response is handed over unread; ResponseRunnable reads and closes it on the
                // handler thread.
                responseTask.listener = listener;
                responseTask.response = response;

                HandlerHolder handler = HandlerHolder.getInstance();
                if (null != handler) {

                    Handler h = handler.getHandler(4);
                    if (null != h) {
                        h.post(task.responseTask);
                    }
                }
            }
        }
    }

    static final class RequestRunnable implements Runnable {

        String url;
        String params;
        ResultListener listener;
        AbstractHttpTask task;

        public RequestRunnable(AbstractHttpTask httpTask) {
            this.task = httpTask;
        }

        @Override
        public final void run() {
            // An exception from encrypt or anything else in this block is only printed, so the
            // listener then gets no callback at all.
            try {
                if (task != null) {
                    String encryptParam = task.encrypt(params);
                    LogBuffer.logFormatted(R.string.geek_sdk_log_request_params, url, params);

                    MediaType mediaType = MediaType.parse(Constants.MEDIA_TYPE);
                    OkHttpClient.Builder httpClientBuilder = HttpClientManager.getClientBuilder();

                    // These settings go onto the shared builder. They apply to this request
                    // because getClient builds its client from that builder afterwards.
                    httpClientBuilder.retryOnConnectionFailure(true);
                    httpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
                    // The body is the encrypted params sent with Constants.MEDIA_TYPE. The
                    // "Connection: close" header asks the server not to keep the connection open.
                    Request request = new Request.Builder().
                            header(Constants.CLIENT_HEADER_NAME, Constants.CLIENT_HEADER_VALUE).
                            header("Connection", "close").
                            url(url).
                            post(RequestBody.create(mediaType, encryptParam)).
                            build();

                    HttpClientManager.getClient().newCall(request).enqueue(new AbstractHttpTask.HttpCallback(listener, task, url));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a finished response into listener calls, checking in order for a null response, a
     * non-200 status, an unreadable body and a decrypt failure.
     */
    private static final class ResponseRunnable implements Runnable {

        ResultListener listener;
        Response response;
        AbstractHttpTask task;

        public ResponseRunnable(AbstractHttpTask task) {
            this.task = task;
        }

        @Override
        public final void run() {
            try {
                // The early returns still pass through finally, so the response is closed on every
                // path.
                if (response == null) {
                    if (listener != null) {
                        LogBuffer.logResource(R.string.geek_sdk_log_response_empty);
                        listener.onError(new Exception("Error! response is null"));
                    }

                    return;
                }

                int resCode = response.code();
                // Any status other than 200, for example 404, fails without the body being read.
                if (resCode != 200) {
                    if (listener != null) {
                        LogBuffer.logFormatted(R.string.geek_sdk_log_network_error_code, resCode);
                        listener.onError(new Exception("Error! code not equal to 200"));
                    }

                    return;
                }

                // responseResult stays null if reading the body throws, which then leads to the
                // empty-body error below.
                String responseResult = null;
                try {
                    responseResult = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogBuffer.logFormatted(R.string.geek_sdk_log_okhttp_response_error, e);
                }

                if (null != responseResult) {
                    // decrypt and onSuccess share this try. An exception thrown inside the
                    // listener's onSuccess is therefore caught and passed to its onError as well,
                    // so one listener can see both calls.
                    try {
                        responseResult = task.decrypt(responseResult);
                        LogBuffer.logFormatted(R.string.geek_sdk_log_response_result, responseResult);

                        if (listener != null) {
                            listener.onSuccess(responseResult);
                        }
                    } catch (Throwable e) {

                        e.printStackTrace();
                        LogBuffer.logFormatted(R.string.geek_sdk_log_handle_response_exception, e.getMessage());

                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                } else if (listener != null) {
                    LogBuffer.logResource(R.string.geek_sdk_log_response_body_empty);
                    listener.onError(new Exception("Error! responseResult is null"));
                }
            } catch (Exception e) {
                // Exceptions outside the inner handlers, including any thrown by onError, are only
                // printed.
                e.printStackTrace();
            } finally {
                if (null != response) {
                    response.close();
                }
            }
        }
    }

    /**
     * Reports a network failure. The logged code is always 408, whatever the IOException was.
     */
    private static final class ErrorRunnable implements Runnable {

        IOException exception;
        ResultListener listener;
        Call call;

        public ErrorRunnable() {
        }

        @Override
        public final void run() {
            if (exception != null) {
                LogBuffer.logFormatted(R.string.geek_sdk_log_network_error, exception.getMessage());
            }

            LogBuffer.logFormatted(R.string.geek_sdk_log_network_error_code, 408);
            if (listener != null) {
                listener.onError(exception);
            }
        }
    }

    /**
     * onSuccess receives the body after decrypt. onError receives either the caught exception or a
     * plain Exception describing a null response, a non-200 status or an empty body.
     */
    public interface ResultListener {

        void onSuccess(String resultJson);

        void onError(Throwable throwable);
    }
}
