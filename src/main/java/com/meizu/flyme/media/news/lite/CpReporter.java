/*
 * Sends exposure and click reports for feed articles to the content provider. For each event,
 * reportExposure or reportClick first looks for tracking URLs on the article and fires a GET at
 * each one. Only when that list is null or empty does it fall back to reportRealLog, which posts a
 * form-encoded body whose realLog and clientInfo fields are JSON strings. Every network failure is
 * caught and logged here, so callers never see an exception and a report is never retried.
 */
package com.meizu.flyme.media.news.lite;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.media.news.helper.HttpRequestUtil;
import com.meizu.flyme.media.news.helper.NewsException;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CpReporter {

    private static final String TAG = "NewsFullCpReport";

    /**
     * The two paths never both run. An article with tracking URLs never reaches reportRealLog, and
     * one without them reaches it only when isNeedExposureEvent returns exactly 1. A null article
     * is ignored.
     */
    public static void reportExposure(int mainChannelId, NewsFullArticleBean article) {
        if (article == null) {
            return;
        }
        List<String> exposeUrls = article.getExposeUrls();
        if (exposeUrls != null && !exposeUrls.isEmpty()) {
            for (String exposeUrl : exposeUrls) {
                try {
                    // The response bytes are discarded. Each URL is tried on its own, so a failing
                    // URL is logged and the loop moves on to the next.
                    HttpRequestUtil.getBytes(exposeUrl, null);
                    NewsLog.logDebug(TAG, "reportExposureToCp exposeUrl='%s'", exposeUrl);
                } catch (Exception e) {
                    NewsLog.logErrorWithThrowable(e, TAG, "reportExposureToCp");
                }
            }
        } else {
            if (article.isNeedExposureEvent() == 1) {
                // Passes -1 as timeElapsed, so this payload never carries a timeElapsed field.
                // mainChannelId is mapped through NewsFullManager before being sent as channelId.
                CpReporter.reportRealLog("exposure", article.getEntityUniqId(),
                        article.getSubType(), article.getCategoryId(), article.getRequestId(),
                        article.getExtent(), NewsFullManager.getInstance().getPackageName(),
                        NewsFullManager.getInstance().getMainChannelId(mainChannelId),
                        article.getCpId(), -1);
            }
        }
    }

    /**
     * Works like reportExposure, but uses the click URL list and the isNeedClickEvent flag.
     */
    public static void reportClick(int mainChannelId, NewsFullArticleBean article) {
        if (article == null) {
            return;
        }
        List<String> clickUrls = article.getClickUrls();
        if (clickUrls != null && !clickUrls.isEmpty()) {
            for (String clickUrl : clickUrls) {
                try {
                    HttpRequestUtil.getBytes(clickUrl, null);
                    NewsLog.logDebug(TAG, "reportClickToCp clickUrl='%s'", clickUrl);
                } catch (Exception e) {
                    NewsLog.logErrorWithThrowable(e, TAG, "reportClickToCp");
                }
            }
        } else {
            if (article.isNeedClickEvent() == 1) {
                CpReporter.reportRealLog("click", article.getEntityUniqId(),
                        article.getSubType(), article.getCategoryId(), article.getRequestId(),
                        article.getExtent(), NewsFullManager.getInstance().getPackageName(),
                        NewsFullManager.getInstance().getMainChannelId(mainChannelId),
                        article.getCpId(), -1);
            }
        }
    }

    /**
     * Some parameter names differ from the keys sent: subChannelId goes out as categoryId and pkg
     * as fromPage, and the ints are sent as strings. Any exception while building or posting is
     * logged and dropped.
     */
    public static void reportRealLog(String logType, String entityUniqId, int contentType, int subChannelId,
                               String requestId, String extend, String pkg, String channelId,
                               int cpId, int timeElapsed) {
        try {
            JSONObject realLogObject = new JSONObject();
            realLogObject.put("logType", logType);
            realLogObject.put("entityUniqId", entityUniqId);
            realLogObject.put("contentType", String.valueOf(contentType));
            realLogObject.put("categoryId", String.valueOf(subChannelId));
            realLogObject.put("requestId", requestId);
            realLogObject.put("fromPage", pkg);
            // Only positive values are sent. Both callers in this class pass -1, so for them the
            // key is absent.
            if (timeElapsed > 0) {
                realLogObject.put("timeElapsed", String.valueOf(timeElapsed));
            }

            JSONObject clientInfoObject = new JSONObject();
            clientInfoObject.put("imei", DeviceUtils.getImei());
            clientInfoObject.put("sn", DeviceUtils.getSerial());
            // openudid is always the constant "0" here, while requestArticles sends the Android
            // id.
            clientInfoObject.put("openudid", "0");

            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("channelId", channelId));
            params.add(new Pair<>("cpId", String.valueOf(cpId)));
            params.add(new Pair<>("realLog", String.valueOf(realLogObject)));
            params.add(new Pair<>("clientInfo", String.valueOf(clientInfoObject)));
            byte[] entity = buildQueryString(params).getBytes();
            Map<String, String> headers = new HashMap<>(5);
            headers.put("Connection", "Keep-Alive");
            headers.put("Charset", "UTF-8");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the size of the exact byte array that is streamed, so it is
            // computed only after the body is complete.
            headers.put("Content-Length", String.valueOf(entity.length));
            headers.put("Accept", "*/*");
            HttpRequestUtil.postBytes("http://open-iflow.example/open/api/content/realLog", headers, new ByteArrayInputStream(entity));
            NewsLog.logDebug(TAG, "realLogReport:%s", JSON.toJSONString(params, true));
        } catch (NewsException e) {
            NewsLog.logError(TAG, "request e=%s", e);
        } catch (Exception e) {
            NewsLog.logError(TAG, "request e=%s", e);
        }
    }

    /**
     * Joins the pairs as key=value with & between them, in list order, URL-encoding both sides as
     * UTF-8. For example, (channelId,"5") and (cpId,"3") give "channelId=5&cpId=3", and a space in
     * a value becomes "+". If encoding throws, the pairs appended so far are returned.
     */
    private static String buildQueryString(List<Pair<String, String>> params) {
        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            for (Pair<String, String> param : params) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(param.first, "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(param.second, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
