/*
 * Builds and runs Volley requests whose responses are parsed from JSON with fastjson and handed to
 * a ResponseCallback. JsonRequestBuilder collects the method, URL, headers (with a default Charset
 * header) and parameters, and folds the parameters into the query string for method 0. build then
 * creates the request with a single-attempt retry policy. On a network thread,
 * parseNetworkResponse picks one of three body layouts by beanType, which the builder's
 * response-type setters set together with the type reference. deliverResponse and deliverError
 * call the listener directly or on a given Rx Scheduler, then clear it so a request reports to its
 * listener once.
 */
package com.meizu.assistant.service.location;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.service.module.YGKJResponseBean;
import com.meizu.assistant.tools.AssistantLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;

public class JsonRequest<T> extends Request<T> {
    /**
     * The builder passes its own header and parameter maps here, so changes made through the
     * builder after build show up in this request.
     */
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final TypeReference<T> typeReference;
    /**
     * Selects the body layout: 0 wraps the value in an MzResponseBean, 1 is the value itself, and
     * 2 nests a YGKJResponseBean inside an MzResponseBean.
     */
    private final int beanType;
    /**
     * Scheduler that callbacks are moved onto; null means the listener is called on the thread
     * Volley delivers on.
     */
    private final Scheduler delay;
    /**
     * Not final because it is set to null after the first callback.
     */
    private ResponseCallback<T> listener;
    /**
     * Passed back as the first argument of every callback so one listener can tell requests apart.
     */
    private final int tagId;

    /**
     * Routes Volley's setTag through withTag so callers of either get this request back.
     */
    @Override
    public Request setTag(Object tag) {
        return this.withTag(tag);
    }

    JsonRequest(int method,
                int tagId,
                String url,
                Map<String, String> headers,
                Map<String, String> params,
                TypeReference<T> typeReference,
                int beanType,
                Scheduler delay,
                ResponseCallback<T> listener) {
        super(method, url, null);
        this.tagId = tagId;
        this.headers = headers;
        this.params = params;
        this.typeReference = typeReference;
        this.beanType = beanType;
        this.delay = delay;
        this.listener = listener;
    }

    /**
     * Returns JsonRequest rather than Request so chained calls keep the subtype.
     */
    public JsonRequest<T> withTag(Object mTag) {
        super.setTag(mTag);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The builder always passes a map, so the fallback to Volley's default applies only to
        // direct constructor callers.
        return this.headers != null ? this.headers : super.getHeaders();
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley reads these for the request body on methods that send one; for method 0 the
        // builder has already put them in the URL.
        return this.params != null ? this.params : super.getParams();
    }


    @Override
    protected void deliverResponse(final T response) {
        AssistantLog.debug("JsonRequest", "deliverResponse--mListener:\n" + this.listener);
        Action1<Integer> deliverAction = new Action1<Integer>() {
            public void call(Integer integer) {
                // The null check plus clearing makes delivery one-shot: whichever of success or
                // error runs first wins, and later calls do nothing.
                if (JsonRequest.this.listener != null) {
                    JsonRequest.this.listener.onSuccess(JsonRequest.this.tagId, response);
                    JsonRequest.this.listener = null;
                }
            }
        };
        if (delay == null) {
            deliverAction.call(0);
        } else {
            // just(0) emits once, and observeOn runs the action on the given scheduler; the
            // integer is ignored. Anything the listener throws lands in the second action and is
            // only logged.
            Observable.just(0).observeOn(delay).subscribe(deliverAction, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.w("JsonRequest", "deliverResponse:", throwable);
                }
            });
        }
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    public void deliverError(final VolleyError error) {
        AssistantLog.debug("JsonRequest", "deliverError--error:" + (error == null ? "" : error.getMessage()));
        Action1<Integer> deliverAction = new Action1<Integer>() {
            public void call(Integer integer) {
                if (JsonRequest.this.listener != null) {
                    JsonRequest.this.listener.onError(JsonRequest.this.tagId, error);
                    JsonRequest.this.listener = null;
                }
            }
        };
        if (delay == null) {
            deliverAction.call(0);
        } else {
            Observable.just(0).observeOn(delay).subscribe(deliverAction, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.w("JsonRequest", "deliverError:", throwable);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The builder only ever sets 0, 1 or 2, using 0 when no response-type setter is called;
        // other values can come only through the package-private constructor.
        switch (this.beanType) {
            case 0:
                return this.parseMzResponse(response);
            case 1:
                return this.parseRawResponse(response);
            case 2:
                return this.parseYgkjResponse(response);
            default:
                return Response.error(new VolleyError("Unknow bean type"));
        }
    }

    @SuppressWarnings("unchecked")
    private Response<T> parseMzResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to utf-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            MzResponseBean responseBean = (MzResponseBean) JSON.parseObject(body, MzResponseBean.class);
            AssistantLog.debug("JsonRequest", "MzResponseBean : " + responseBean);
            // An envelope code other than 200 becomes a VolleyError whose NetworkResponse carries
            // that code as its status, so onError can read it from
            // error.networkResponse.statusCode.
            if (responseBean == null) {
                return Response.error(new VolleyError("ResponseBean is null"));
            } else if (responseBean.getCode() != 200) {
                NetworkResponse error = new NetworkResponse(responseBean.getCode(), (byte[]) null, (Map) null, false);
                return Response.error(new VolleyError(error));
            } else {
                Object result = null;
                // Without a type reference only the envelope is checked, and success is delivered
                // with a null value.
                if (this.typeReference != null) {
                    String jsonObject = responseBean.getValue();
                    // A String target takes the value text unparsed; any other type is parsed by
                    // fastjson.
                    if (this.typeReference.getType() == String.class) {
                        result = jsonObject;
                    } else {
                        result = JSON.parseObject(jsonObject, this.typeReference);
                    }

                    AssistantLog.debug("JsonRequest", "result : " + result);
                    if (result == null) {
                        // The code is 200 at this point, so the error carries a NetworkResponse
                        // with status 200, which sets an empty or unparsable value apart from an
                        // envelope error code.
                        return Response.error(responseBean.getCode() == 200 ? new VolleyError(new NetworkResponse(responseBean.getCode(), (byte[]) null, (Map) null, false)) : new VolleyError("result is null"));
                    }
                }

                return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    private Response<T> parseRawResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Object result = null;
            // Requires a non-null type reference. The whole body, not an envelope field, is
            // returned as text or parsed into T.
            if (this.typeReference.getType() == String.class) {
                result = body;
            } else {
                result = JSON.parseObject(body, this.typeReference);
            }

            AssistantLog.debug("JsonRequest", "RawResponseBean : " + result);
            if (result == null) {
                return Response.error(new VolleyError("ResponseBean is null"));
            } else {
                return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    private Response<T> parseYgkjResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            MzResponseBean responseBean = (MzResponseBean) JSON.parseObject(body, MzResponseBean.class);
            // Outer layer: an MzResponseBean with code 200 and a non-null value, which is itself
            // JSON for a YGKJResponseBean.
            if (responseBean != null && responseBean.getCode() == 200 && responseBean.getValue() != null) {
                YGKJResponseBean ygkvJsonBean = JSON.parseObject(responseBean.getValue(), YGKJResponseBean.class);
                // The status passes only when it is made of zero characters alone. "0" and "000"
                // become empty after the zeros are removed and pass, while "1001" leaves "11" and
                // fails. An empty status also passes.
                if (ygkvJsonBean != null && ygkvJsonBean.jsonr != null && ygkvJsonBean.jsonr.status != null && ygkvJsonBean
                        .jsonr.status.replace("0", "").length() <= 0) {
                    // The payload is jsonr.data, converted the same way as in the other layouts.
                    String jsonObject = ygkvJsonBean.jsonr.data;
                    Object result = null;
                    if (this.typeReference.getType() == String.class) {
                        result = jsonObject;
                    } else {
                        result = JSON.parseObject(jsonObject, this.typeReference);
                    }

                    AssistantLog.debug("JsonRequest", "parseYGKJNetworkResponse YGKJResponseBean : " + result);
                    if (result == null) {
                        return Response.error(new VolleyError("ResponseBean is null"));
                    } else {
                        return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } else {
                    // Both rejection paths put the whole response body in the error message.
                    return Response.error(new VolleyError("ResponseBean is error: " + body));
                }
            } else {
                return Response.error(new VolleyError("ResponseBean is error: " + body));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Mutable, chainable collector of request settings. Defaults are method 0 (GET), caching on,
     * beanType 0 and tagId 0, which no setter here changes.
     */
    public static class JsonRequestBuilder<T> {
        private String url;
        private int tagId = 0;
        private int method = 0;
        private Map<String, String> headers = new HashMap();
        /**
         * LinkedHashMap keeps insertion order, so query parameters appear in the URL in the order
         * they were added.
         */
        private Map<String, String> params = new LinkedHashMap();
        private boolean shouldCache = true;
        private Object tag;
        private TypeReference<T> typeReference;
        private int beanType;
        private Scheduler delay;
        private ResponseCallback<T> listener;

        public JsonRequestBuilder() {
            this.initDefaults();
        }

        private void initDefaults() {
            // Added first, so a later header with the key Charset replaces it.
            this.headers.put("Charset", "UTF-8");
        }

        public JsonRequestBuilder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public JsonRequestBuilder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public JsonRequestBuilder<T> addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * Entries with a null or empty key are skipped, and null values are stored as empty
         * strings; an existing key is overwritten.
         */
        public JsonRequestBuilder<T> addHeaders(Map<String, String> headers) {
            Iterator iterator = headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry en = (Map.Entry) iterator.next();
                if (TextUtils.isEmpty((CharSequence) en.getKey())) {
                    continue;
                }

                AssistantLog.debug("JsonRequest", "addHeader-->>> key=" + (String) en.getKey() + ", value=" + (String) en
                        .getValue());
                String value = en.getValue() == null ? "" : (String) en.getValue();
                this.headers.put((String) en.getKey(), value);
            }

            return this;
        }

        public JsonRequestBuilder<T> addParam(String key, String value) {
            AssistantLog.debug("JsonRequest", "addParamer-->>> key=" + key + ", value=" + value);
            // A null value becomes an empty string; the key is stored as given.
            if (value == null) {
                value = "";
            }

            this.params.put(key, value);
            return this;
        }

        public JsonRequestBuilder<T> addParams(Map<String, String> params) {
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry en = (Map.Entry) iterator.next();
                if (TextUtils.isEmpty((CharSequence) en.getKey())) {
                    continue;
                }

                AssistantLog.debug("JsonRequest", "addParamer-->>> key=" + (String) en.getKey() + ", value=" + (String) en
                        .getValue());
                String value = en.getValue() == null ? "" : (String) en.getValue();
                this.params.put((String) en.getKey(), value);
            }

            return this;
        }

        public JsonRequestBuilder<T> setListener(ResponseCallback<T> listener) {
            this.listener = listener;
            return this;
        }

        public JsonRequestBuilder<T> setShouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public JsonRequestBuilder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each response-type setter sets both the type reference and beanType, so the last one
         * called decides the layout.
         */
        public JsonRequestBuilder<T> setMzResponseType(TypeReference<T> typeReference) {
            this.typeReference = typeReference;
            this.beanType = 0;
            return this;
        }

        public JsonRequestBuilder<T> setRawResponseType(TypeReference<T> typeReference) {
            this.typeReference = typeReference;
            this.beanType = 1;
            return this;
        }

        public JsonRequestBuilder<T> setYgkjResponseType(TypeReference<T> typeReference) {
            this.typeReference = typeReference;
            this.beanType = 2;
            return this;
        }

        public JsonRequestBuilder<T> setDelay(Scheduler delay1) {
            this.delay = delay1;
            return this;
        }

        public JsonRequest<T> build() {
            // A missing URL is only logged; build still goes on.
            if (this.url == null) {
                Log.w("JsonRequest", "You must use setUrl() to set a valid Url in this Builder!");
            }

            // For GET the parameters go into the query string and the builder's url is replaced
            // with the result. Calling build again on the same builder therefore appends them a
            // second time.
            if (this.method == 0 && !this.params.isEmpty()) {
                this.url = buildUrlWithParams(this.url, this.params);
            }

            AssistantLog.debug("JsonRequest", "JsonRequest----mUrl=" + this.url);
            JsonRequest result = new JsonRequest(this.method,
                    this.tagId,
                    this.url,
                    this.headers,
                    this.params,
                    this.typeReference,
                    this.beanType,
                    this.delay,
                    this.listener);
            // 5000 ms timeout, zero retries and backoff multiplier 1, so each request is tried
            // once.
            result.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
            result.setShouldCache(this.shouldCache);
            // Applied even when no tag was set, leaving the tag null.
            result.withTag(this.tag);
            return result;
        }

        /**
         * Returns the queued request so the caller can cancel it or read its tag.
         */
        public JsonRequest<T> submit(RequestQueue queue) {
            JsonRequest request = this.build();
            queue.add(request);
            return request;
        }

        /**
         * Appends parameters after any query the URL already has, and Uri.Builder encodes them:
         * key b with value "x y" is added as b=x%20y. Empty keys are skipped, null values are sent
         * as empty, and any exception returns the URL unchanged.
         */
        private static String buildUrlWithParams(String url, Map<String, String> params) {
            try {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                Iterator iterator = params.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry en = (Map.Entry) iterator.next();
                    if (TextUtils.isEmpty((CharSequence) en.getKey())) {
                        continue;
                    }

                    String value = en.getValue() == null ? "" : (String) en.getValue();
                    builder.appendQueryParameter((String) en.getKey(), value);
                }

                Uri built = builder.build();
                return built.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
        }
    }
}
