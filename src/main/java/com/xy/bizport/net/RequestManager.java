/*
 * Singleton that sends signed requests to a gateway whose URL, access token and AES key come from
 * a token fetched on demand. send checks a whitelist header or a global switch, then waits for a
 * valid token and runs the request on the caller's thread or on the network scheduler. Callers
 * arriving while a token fetch is in flight wait in a callback list guarded by this object's lock.
 * Each request passes the interceptors and a block list of URLs that recently answered 502 to 504.
 */
package com.xy.bizport.net;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.net.builder.FormBuilder;
import com.xy.bizport.net.builder.HeaderBuilder;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.PeriodMemoryCache;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager implements RequestInterceptor {

    /**
     * beforeRequest calls these in registration order and afterRequest in reverse order.
     */
    private List<RequestInterceptor> interceptors = new ArrayList<>();
    /**
     * Callbacks waiting on the token fetch in flight, read and changed only while holding this
     * object's lock.
     */
    private List<Consumer<Boolean>> pendingCallbacks = new ArrayList<>();
    /**
     * Full request URLs that answered 502, 503 or 504; while an entry is present, beforeRequest
     * refuses that URL.
     */
    private PeriodMemoryCache<String> blockedRequests = new PeriodMemoryCache<>(50, 1800000l);

    private Token token = new Token();

    private RequestManager() {

    }

    public static RequestManager getInstance() {
        // The JVM initialises the holder class once, on first use, and does so thread-safely.
        return LazyHolder.instance;
    }

    /**
     * Joins all headers and the non-empty, non-array form values, sorted by key, as key=value
     * pairs with &, adds signKey, and digests the result. Example: headers dp and tk with form a=1
     * give "a=1&dp=…&tk=…&signKey=" followed by the last ten characters of the private key and of
     * dp. A form value replaces a header of the same name.
     */
    private String sign(HeaderBuilder headerBuilder, FormBuilder formBuilder) {
        TreeMap<String, String> map = new TreeMap<>();
        Map<String, String> headers = headerBuilder.getHeaders();
        JSONObject json = formBuilder.getJson();
        for(Map.Entry<String, String> entry : headers.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        Iterator<String> it = json.keys();
        while(it.hasNext()) {
            String key = it.next();
            Object o = json.opt(key);
            if (o instanceof JSONArray) {
                continue;
            }
            if (o != null && !TextUtils.isEmpty(o.toString())) {
                map.put(key, o.toString());
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!isFirst) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            isFirst = false;
        }
        String privateKey = SdkCompatUtils.getRsaPrivateKey();
        // The private key string and the dp header must each be at least ten characters long, or
        // substring throws.
        String privateKeyPart = privateKey.substring(privateKey.length() - 10);
        String deviceId = headers.get("dp");
        String deviceIdPart = deviceId.substring(deviceId.length() - 10);

        sb.append("&signKey=").append(privateKeyPart).append(deviceIdPart);
        return CommonUtils.digest(sb.toString());
    }

    private void handleTokenResponse(HttpResponse response) {
        List<Consumer<Boolean>> callbacks;
        // The token update and the emptying of the waiting list happen in one locked step, so a
        // caller arriving afterwards sees the new token instead of joining a list that will never
        // be notified.
        synchronized (this) {
            token.update(response.getBody());
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        // notify the blocked callback
        for (Consumer<Boolean> callback : callbacks) {
            // Callbacks run outside the lock, so other threads can enter awaitToken meanwhile.
            callback.accept(token.isValid());
        }
    }

    private void fetchToken(Consumer<Boolean> callback) {
        // Only the caller that finds no fetch in flight sends the token request; the others return
        // and are notified later by handleTokenResponse.
        if (!awaitToken(callback)) {
            HeaderBuilder headerBuilder = new HeaderBuilder();
            headerBuilder.addHeader("crypt", "2");
            FormBuilder formBuilder = new FormBuilder();
            LogManager.d("PublicService","RequestManager ---- start query token " + getTokenUrl() + " header: " + headerBuilder.getHeaders());
            HttpRequest httpRequest = new HttpRequest(30 * 1000, headerBuilder.getHeaders());
            HttpResponse httpResponse = httpRequest.post(getTokenUrl(), formBuilder.getJson());
            LogManager.d("PublicService","RequestManager ---- end query token " + getTokenUrl() + "  " + httpResponse.getStatus());
            handleTokenResponse(httpResponse);
        }
    }

    private void runWithToken(boolean sync, Consumer<Boolean> callback) {
        Runnable r = new SilenceRunnable() {

            @Override
            public void execute() {
                fetchToken(callback);
            }
        };
        // A queued callback runs on the thread of the fetch already in flight, whichever mode was
        // chosen here.
        if (sync) {
            r.run();
        } else {
            Schedulers.net().execute(r);
        }
    }

    // Returns true when no token request has to be started by the caller.
    private boolean awaitToken(Consumer<Boolean> callback) {
        // A valid token runs the callback at once and returns true. An invalid token with an empty
        // list registers the callback and returns false, so the caller fetches. With a non-empty
        // list it registers the callback and returns true, because a fetch is already running.
        synchronized (this) {
            if (!token.isValid()) {
                boolean pending = !pendingCallbacks.isEmpty();
                pendingCallbacks.add(callback);
                return pending;
            }
        }
        // With a valid token, the callback runs here after the lock is released.
        callback.accept(true);
        return true;
    }

    private String getTokenUrl() {
        String url = SysParamEntityManager.getStringParam(Constant.getContext(), "CUSTOM_DATAMANAGEMENT_SERVER_URL");
        if (TextUtils.isEmpty(url)) {
            url = "https://service.example/token";
        } else {
            url = url + (url.endsWith("/") ? "" : "/") + "token";
        }
        return url;
    }

    public void addInterceptor(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void afterRequest(String requestUrl, HeaderBuilder headerBuilder, HttpResponse response) {
        // token not valid
        if (response.getStatus() == 3012 || response.getStatus() == 3000 || response.getStatus() == 3013) {
            token.update(new JSONObject());
        }
        // 502, 503, 504
        if (response.getHttpCode() >= 502 && response.getHttpCode() <= 504) {
            String retryAfter = response.getHeader("Retry-After");
            // This default expiry holds unless Retry-After contains a number, which is passed as
            // it is; a non-numeric value, such as an HTTP date, keeps the default.
            long expires = 1800000l;
            if (!TextUtils.isEmpty(retryAfter)) {
                try {
                    expires = Long.parseLong(retryAfter);
                } catch (Exception ignored) {

                }
            }
            blockedRequests.putWithExpiry(requestUrl, "", expires);
        } else {
            blockedRequests.remove(requestUrl);
        }
        LogManager.d("PublicService","RequestManager ---- afterRequest " + requestUrl + " response: " + response.getJson());
        for (int i = interceptors.size() -1; i >= 0; i--) {
            interceptors.get(i).afterRequest(requestUrl, headerBuilder, response);
        }
    }

    @Override
    public void beforeRequest(String requestUrl, HeaderBuilder headerBuilder, FormBuilder formBuilder) {
        LogManager.d("PublicService","RequestManager ---- beforeRequest " + requestUrl + " header: " + headerBuilder.getHeaders() + "  body: " + formBuilder.toString());
        // sneakyThrow raises a checked Exception here, which send catches and answers with status
        // 9000 and the exception message.
        if (blockedRequests.contains(requestUrl)) {
            throw sneakyThrow(new Exception(requestUrl + " has been blocked"));
        }
        for (RequestInterceptor interceptor : interceptors) {
            interceptor.beforeRequest(requestUrl, headerBuilder, formBuilder);
        }
    }

    public void send(final String rule, final HeaderBuilder headerBuilder, final FormBuilder formBuilder, boolean sync, final Consumer<HttpResponse> callback) {
        // removeHeader takes inWhiteList out before signing and sending. The request goes ahead
        // only if that header was "true" or getSwitchValue(1L, null) returns "true"; otherwise the
        // caller gets 9001 with no network call.
        if (!"true".equalsIgnoreCase(headerBuilder.removeHeader("inWhiteList")) && !"true".equalsIgnoreCase(PublicServiceFactory.getInstance().getSwitchValue(1L, null))) {
            LogManager.d("PublicService","RequestManager beforeRequest limit on rule:" + rule);
            callback.accept(new HttpResponse(9001, "Request in limit"));
        } else {
            runWithToken(sync, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean p) {
                    if (!p) {
                        callback.accept(new HttpResponse(3012, "Token invalid"));
                        return;
                    }

                    String gatewayUrl = token.getGatewayUrl();

                    try {
                        // before send
                        beforeRequest(gatewayUrl + rule, headerBuilder, formBuilder);
                    } catch (Exception e) {
                        callback.accept(new HttpResponse(9000, e.getMessage()));
                        LogManager.d("PublicService","RequestManager ---- afterRequest " + rule + " exception: " + e);
                        return;
                    }

                    // tk and busver are added before signing so the signature covers them; si is
                    // added afterwards and is not part of its own input.
                    headerBuilder.addHeader("tk", token.getAccessToken());
                    formBuilder.putString("busver", "201811281800");
                    String signature = sign(headerBuilder, formBuilder);
                    formBuilder.putString("si", signature);

                    HttpRequest request = new HttpRequest(30 * 1000, headerBuilder.getHeaders());
                    HttpResponse response = request.post(gatewayUrl + rule, formBuilder.getJson());
                    // A body status of 500 or more, including an HTTP status above 500 copied by
                    // HttpResponse, reports the gateway to the token; negative statuses do not.
                    if (response.getStatus() >= 500) {
                        token.reportFailure(gatewayUrl);
                    }
                    // after send
                    afterRequest(gatewayUrl + rule, headerBuilder, response);
                    callback.accept(response);

                }
            });
        }
    }

    public byte[] getTokenKey() {
        return token.getAesKey();
    }

    public byte[] getTokenIv() {
        return token.getIv();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the checked throwable passes through unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), which tells
        // the compiler that path ends.
        throw (T) throwable;
    }

    private static class LazyHolder {
        private static final RequestManager instance = new RequestManager();
    }

}
