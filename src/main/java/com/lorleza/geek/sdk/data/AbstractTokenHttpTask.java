/*
 * Runs the same request pipeline as the plain task, but adds a token header and a listener that
 * receives a code. TokenRequestRunnable adds the encrypted Constants.TOKEN as a "token" header.
 * TokenCallback posts the outcome to the handler and then calls HttpClientManager.shutdownClient.
 * TokenResponseRunnable decrypts only the "data" field of a JSON body. Each listener error carries
 * an int code: the HTTP status, 500 for a null response or 408 for a network failure. As in the
 * plain task, the callback fills a runnable's fields before posting it, and listener calls arrive
 * on the handler from HandlerHolder.getHandler(4).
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

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractTokenHttpTask {

    /**
     * One runnable of each kind per task. Each request made through
     * HttpClientManager.enqueueRequest uses a new task, so these hold one request's state.
     */
    TokenResponseRunnable responseTask = new TokenResponseRunnable(this);

    TokenErrorRunnable errorTask = new TokenErrorRunnable();

    TokenRequestRunnable requestTask = new TokenRequestRunnable(this);

    /**
     * Used twice per request, on the params body and on the token header value. decrypt is applied
     * only to the response's data field.
     */
    protected abstract String encrypt(String s);

    protected abstract String decrypt(String s);

    public static final class TokenCallback implements Callback {

        TokenResultListener listener;
        AbstractTokenHttpTask task;
        String url;

        public TokenCallback(
                TokenResultListener listener,
                AbstractTokenHttpTask task,
                String url) {
            this.listener = listener;
            this.task = task;
            this.url = url;
        }

        @Override
        public final void onFailure(Call call, IOException exception) {
            if (task != null) {
                LogBuffer.logFormatted(R.string.geek_sdk_log_okhttp_response_error, exception);
                TokenErrorRunnable errorTask = task.errorTask;
                errorTask.listener = listener;
                errorTask.exception = exception;
                errorTask.call = call;

                // After posting, the callback shuts the client down. shutdownClient acts only when
                // Config.httpClientMode is 1; the next request then starts from a fresh builder
                // and client.
                HandlerHolder handler = HandlerHolder.getInstance();
                if (null != handler) {
                    Handler h = handler.getHandler(4);
                    if (null != h) {
                        h.post(task.errorTask);
                    }
                }

                // 针对客户端请求,在请求失败后回调关闭client
                HttpClientManager.shutdownClient();
            }
        }

        @Override
        public final void onResponse(Call call, Response response) {
            if (task != null) {
                // 解析处理Response响应
                TokenResponseRunnable responseTask = task.responseTask;
                // The response is handed over unread; TokenResponseRunnable reads and closes it on
                // the handler thread.
                responseTask.listener = listener;
                responseTask.response = response;

                HandlerHolder handler = HandlerHolder.getInstance();
                if (null != handler) {

                    Handler h = handler.getHandler(4);
                    if (null != h) {
                        h.post(task.responseTask);
                    }
                }

                // 针对客户端请求,在请求完成后回调关闭client
                HttpClientManager.shutdownClient();
            }
        }
    }

    static final class TokenRequestRunnable implements Runnable {

        String url;
        String params;
        TokenResultListener listener;
        AbstractTokenHttpTask task;

        public TokenRequestRunnable(AbstractTokenHttpTask httpTask) {
            this.task = httpTask;
        }

        @Override
        public final void run() {
            // Failures here, including any from encrypt, are only printed, so the listener gets no
            // callback.
            try {
                if (task != null) {
                    String encryptParam = task.encrypt(params);
                    LogBuffer.logFormatted(R.string.geek_sdk_log_request_params, url, params);

                    MediaType mediaType = MediaType.parse(Constants.MEDIA_TYPE);
                    OkHttpClient.Builder httpClientBuilder = HttpClientManager.getClientBuilder();

                    // Set on the shared builder before getClient builds from it, so they take
                    // effect for this call.
                    httpClientBuilder.retryOnConnectionFailure(true);
                    httpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
                    // The header value is Constants.TOKEN passed through encrypt, so with the
                    // Codec subclass it is sent encoded rather than as the constant itself.
                    Request request = new Request.Builder().
                            header(Constants.CLIENT_HEADER_NAME, Constants.CLIENT_HEADER_VALUE).
                            header("Connection", "close").
                            header("token", task.encrypt(Constants.TOKEN)).
                            url(url).
                            post(RequestBody.create(mediaType, encryptParam)).
                            build();

                    HttpClientManager.getClient().newCall(request).enqueue(new AbstractTokenHttpTask.TokenCallback(listener, task, url));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static final class TokenResponseRunnable implements Runnable {

        TokenResultListener listener;
        Response response;
        AbstractTokenHttpTask task;

        public TokenResponseRunnable(AbstractTokenHttpTask task) {
            this.task = task;
        }

        @Override
        public final void run() {
            try {
                // A null response is reported with code 500.
                if (response == null) {
                    if (listener != null) {
                        LogBuffer.logResource(R.string.geek_sdk_log_response_empty);
                        listener.onError(new Exception("Error! response is null"), 500);
                    }

                    return;
                }

                int resCode = response.code();
                // Non-200 statuses pass their own code without the body being read; for example, a
                // 503 reply gives onError(exception, 503).
                if (resCode != 200) {
                    if (listener != null) {
                        LogBuffer.logFormatted(R.string.geek_sdk_log_network_error_code, resCode);
                        listener.onError(new Exception("Error! code not equal to 200"), resCode);
                    }

                    return;
                }

                String responseResult = null;
                try {
                    responseResult = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogBuffer.logFormatted(R.string.geek_sdk_log_okhttp_response_error, e);
                }

                if (null != responseResult) {
                    try {
                        // The body must be a JSON object. Anything else throws here and reaches
                        // onError with code 200, since resCode can only be 200 by this point.
                        JSONObject jsonObject = new JSONObject(responseResult);
                        // Only the data field is decrypted, and other fields pass through
                        // unchanged. If the decrypted text starts with '{' or '[', data is
                        // replaced by the parsed object or array; otherwise data keeps its
                        // original string. For example, {'code':0,'data':X} where decrypt(X) is
                        // [1,2] reaches onSuccess with data as the array [1,2].
                        if (jsonObject.has("data")) {
                            String data = jsonObject.optString("data");
                            String decrypt;
                            JSONArray jsonArray;
                            JSONObject object;
                            // If decrypt returns null, startsWith throws, and the listener gets
                            // onError with code 200.
                            decrypt = task.decrypt(data);
                            if (decrypt.startsWith("{")) {
                                object = new JSONObject(decrypt);
                                jsonObject.put("data", object);

                            } else if (decrypt.startsWith("[")) {
                                jsonArray = new JSONArray(decrypt);
                                jsonObject.put("data", jsonArray);
                            }
                        }
                        // Without a data field, the body is still parsed and re-serialized through
                        // JSONObject before it is passed on.
                        responseResult = jsonObject.toString();
                        LogBuffer.logFormatted(R.string.geek_sdk_log_response_result, responseResult);

                        if (listener != null) {
                            listener.onSuccess(responseResult);
                        }

                    } catch (Throwable e) {
                        // This catch also covers onSuccess, so an exception thrown by the listener
                        // there is sent back to its onError.
                        e.printStackTrace();
                        LogBuffer.logFormatted(R.string.geek_sdk_log_handle_response_exception, e.getMessage());

                        if (listener != null) {
                            listener.onError(e, resCode);
                        }
                    }
                } else if (listener != null) {
                    LogBuffer.logResource(R.string.geek_sdk_log_response_body_empty);
                    listener.onError(new Exception("Error! responseResult is null"), resCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns, so the response is always
                // closed here.
                if (null != response) {
                    response.close();
                }
            }
        }
    }

    /**
     * Every network failure reaches the listener with the fixed code 408, whatever the IOException
     * was.
     */
    private static final class TokenErrorRunnable implements Runnable {

        IOException exception;
        TokenResultListener listener;
        Call call;

        public TokenErrorRunnable() {
        }

        @Override
        public final void run() {
            if (exception != null) {
                LogBuffer.logFormatted(R.string.geek_sdk_log_network_error, exception.getMessage());
            }

            LogBuffer.logFormatted(R.string.geek_sdk_log_network_error_code, 408);
            if (listener != null) {
                listener.onError(exception, 408);
            }
        }
    }

    /**
     * resultJson is the whole response object, with data decrypted and parsed where possible.
     */
    public interface TokenResultListener {

        void onSuccess(String resultJson);

        void onError(Throwable throwable, int resCode);
    }
}
