/*
 * Builds and sends the blocking HTTP calls of the news feature and parses each JSON response into
 * a result bean. The article and manual-article lists post a JSON body made of contentDisParam and
 * clientInfo, and topics use a GET with query parameters. Dislike feedback posts a signed form
 * body, while the device and app fields from buildCommonParams go in the URL query. Transport
 * errors reach callers as NewsException from HttpRequestUtil, and responses are decoded as UTF-8
 * before parsing.
 */
package com.meizu.flyme.media.news.lite;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.media.news.helper.HttpRequestUtil;
import com.meizu.flyme.media.news.helper.NewsException;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.RequestSigner;
import com.meizu.flyme.media.news.util.DeviceUtils;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.media.news.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class NewsRequests {

    private static final String TAG = "NewsFullRequests";

    /**
     * 请求文章列表
     */
    static NewsFullArticleListResult requestArticles(int channelId, int page, int count, String city,
                                                     String search, int month, int day, Boolean isMoreList, Boolean isQueryFromPush) throws NewsException {
        NewsLog.logDebug(TAG, "requestArticles channelId=%d pageNo=%d city='%s' search='%s' month=%d day=%d isMoreList=%b isQueryFromPush=%b",
                channelId, page, city, search, month, day, isMoreList, isQueryFromPush);

        // If building the JSON throws, the body falls back to an empty string and the request is
        // still sent, with Content-Length 0.
        String params;
        try {
            JSONObject contentDisParam = new JSONObject();
            // The channelId argument is sent under the key subChannelId.
            contentDisParam.put("subChannelId", channelId);
            contentDisParam.put("page", page);
            contentDisParam.put("count", count);
            contentDisParam.put("city", city);
            contentDisParam.put("keyword", search);
            contentDisParam.put("month", month);
            contentDisParam.put("day", day);
            contentDisParam.put("isMoreList", isMoreList);
            // queryFrom is 1 when the query comes from a push and 0 otherwise, while isMoreList is
            // sent as given.
            if (isQueryFromPush) {
                contentDisParam.put("queryFrom", 1);
            } else {
                contentDisParam.put("queryFrom", 0);
            }

            JSONObject clientInfoObject = new JSONObject();
            clientInfoObject.put("imei", DeviceUtils.getImei());
            clientInfoObject.put("sn", DeviceUtils.getSerial());
            // Unlike the manual-article request, this one also sends openudid, filled from the
            // Android id.
            clientInfoObject.put("openudid", DeviceUtils.getAndroidId());

            JSONObject object = new JSONObject();
            object.put("contentDisParam", contentDisParam);
            object.put("clientInfo", clientInfoObject);
            params = object.toString();
        } catch (Exception e) {
            NewsLog.logError(TAG, "requestArticles e=%s", e);
            params = "";
        }

        byte[] entity = params.getBytes();
        Map<String, String> headers = new HashMap<>(5);
        headers.put("Connection","Keep-Alive");
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type","application/json; charset=UTF-8");
        // Content-Length comes from the same byte array that backs the input stream, so the two
        // always agree.
        headers.put("Content-Length", String.valueOf(entity.length));
        headers.put("Accept", "*/*");
        InputStream inputStream = new ByteArrayInputStream(entity);
        String content = new String(HttpRequestUtil.postBytes("http://open-iflow.example/api/v3/content/dis/list", headers, inputStream), StandardCharsets.UTF_8);
        // Parse errors are not caught here and reach the caller.
        return JSON.parseObject(content, NewsFullArticleListResult.class);
    }

    /**
     * 请求专题列表
     */
    static NewsLiteTopicResult requestTopics(int channelId, int page, int count) throws NewsException {
        NewsLog.logDebug(TAG, "requestTopics columnId=%d pageNo=%d", channelId, page);
        Map<String, String> headers;
        headers = new HashMap<>(4);
        headers.put("Connection","Keep-Alive");
        headers.put("Charset", "UTF-8");
        headers.put("Accept", "*/*");
        // No body is sent, so there is no Content-Type or Content-Length. page, count and columnId
        // become query parameters through UrlUtils.buildUrl, and channelId is sent under the name
        // columnId.
        Map<String, Object> params = new HashMap<>(2);
        params.put("page", page);
        params.put("count", count);
        params.put("columnId", channelId);
        String url = UrlUtils.buildUrl("http://reader.example/android/unauth/trafficExt/newsCard/issue", params);
        String content = new String(HttpRequestUtil.getBytes(url, headers), StandardCharsets.UTF_8);
        return JSON.parseObject(content, NewsLiteTopicResult.class);
    }

    /**
     * 请求手动维护文章列表
     */
    static ManualArticleResponse requestManualArticles(int channelId, int page, int count) throws NewsException {
        NewsLog.logDebug(TAG, "requestManualArticles channelId=%d pageNo=%d", channelId, page);

        String params;
        try {
            // Same request shape as requestArticles but with only subChannelId, page and count.
            // clientInfo holds only imei and sn, and the request goes to a different endpoint.
            JSONObject contentDisParam = new JSONObject();
            contentDisParam.put("subChannelId", channelId);
            contentDisParam.put("page", page);
            contentDisParam.put("count", count);

            JSONObject clientInfoObject = new JSONObject();
            clientInfoObject.put("imei", DeviceUtils.getImei());
            clientInfoObject.put("sn", DeviceUtils.getSerial());

            JSONObject object = new JSONObject();
            object.put("contentDisParam", contentDisParam);
            object.put("clientInfo", clientInfoObject);
            params = object.toString();
        } catch (Exception e) {
            NewsLog.logError(TAG, "requestArticles e=%s", e);
            params = "";
        }

        byte[] entity = params.getBytes();
        Map<String, String> headers = new HashMap<>(5);
        headers.put("Connection","Keep-Alive");
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type","application/json; charset=UTF-8");
        headers.put("Content-Length", String.valueOf(entity.length));
        headers.put("Accept", "*/*");
        InputStream inputStream = new ByteArrayInputStream(entity);
        String content = new String(HttpRequestUtil.postBytes("http://open-iflow.example/api/v2/content/dis/manual/list", headers, inputStream), StandardCharsets.UTF_8);
        return JSON.parseObject(content, ManualArticleResponse.class);
    }

    /**
     * 不喜欢反馈
     */
    static DislikeResult requestDislike(String infos, NewsFullArticleBean article, int feedbackId, int channelId) throws NewsException {
        // The signed fields go in the body and the common device fields in the query string. Both
        // are encoded by encodeParams, so their key order follows HashMap iteration.
        Map<String, String> params = buildDislikeParams(infos, article, feedbackId, channelId);
        Map<String, String> headerParams = buildCommonParams(channelId);
        NewsLog.logDebug(TAG, "dislikeParams", params);
        NewsLog.logDebug(TAG, "commonParams", headerParams);

        String body = encodeParams(params);
        String commonParam = encodeParams(headerParams);
        byte[] entity = body.getBytes();
        Map<String, String> headers = new HashMap<>(5);
        headers.put("Connection", "Keep-Alive");
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type","application/x-www-form-urlencoded");
        headers.put("Content-Length", String.valueOf(entity.length));
        headers.put("Accept", "*/*");
        InputStream inputStream = new ByteArrayInputStream(entity);
        // The query string is appended after "?" as it is, because encodeParams has already
        // URL-encoded every key and value.
        String content = new String(HttpRequestUtil.postBytes("https://dw-reader.example/android/unauth/article/reportNgFeedBack?" + commonParam, headers, inputStream), StandardCharsets.UTF_8);
        return JSON.parseObject(content, DislikeResult.class);
    }

    /**
     * Requires a non-null article. The map's channelId entry is always "0"; the int channelId
     * argument is used only to look up dataSourceType and bizId through NewsFullManager. A null
     * infos, recoid or cpEntityId is passed through UrlUtils.nullToEmpty before it is stored.
     */
    static Map<String, String> buildDislikeParams(String infos, NewsFullArticleBean article, int feedbackId, int channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("ngType", String.valueOf(feedbackId));
        params.put("infos", UrlUtils.nullToEmpty(infos));
        params.put("resourceType", String.valueOf(article.getCpId()));
        params.put("channelId", "0");
        params.put("recoid", UrlUtils.nullToEmpty(article.getRecoid()));
        params.put("uniqueId", UrlUtils.nullToEmpty(article.getCpEntityId()));
        params.put("articleId", String.valueOf(article.getContentId()));
        params.put("contentType", String.valueOf(article.getSubType()));
        params.put("cpChannelId", String.valueOf(article.getCategoryId()));
        params.put("dataSourceType", NewsFullManager.getInstance().getAlgoVer(channelId));
        params.put("bizId", NewsFullManager.getInstance().getMainChannelId(channelId));
        // Signing runs last, after every field has been put, so the signer receives the complete
        // map.
        RequestSigner.sign(params);
        return params;
    }

    /**
     * Despite the local name, these values are not sent as HTTP headers: requestDislike
     * URL-encodes them into the query string. sdkVersion is a fixed number, while the network type
     * and IP address are read from the manager's context on each call.
     */
    public static Map<String, String> buildCommonParams(int channelId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceinfo", DeviceUtils.getDeviceSignature());
        headers.put("v", String.valueOf(NewsFullManager.getInstance().getVersionCode()));
        headers.put("vn", NewsFullManager.getInstance().getVersionName());
        headers.put("os", DeviceUtils.getBuildMask());
        headers.put("nt", NetworkUtils.getNetworkTypeName(NewsFullManager.getInstance().getContext()));
        headers.put("deviceType", DeviceUtils.getModel());
        headers.put("pkgName", NewsFullManager.getInstance().getPackageName());
        headers.put("sdkVersion", String.valueOf(3002002));
        headers.put("ip", DeviceUtils.getIpAddress(NewsFullManager.getInstance().getContext()));
        return headers;
    }

    /**
     * Produces key=value pairs joined by &, URL-encoding both sides as UTF-8. Order follows the
     * map's iteration, so {a:"x y", b:"1"} may give "a=x+y&b=1" or "b=1&a=x+y". If encoding
     * throws, whatever was appended so far is returned.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
