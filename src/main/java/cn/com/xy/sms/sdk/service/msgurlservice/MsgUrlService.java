/*
 * Decides for each message url whether the server's "URLValidity" check must run, and runs it off
 * the caller's thread. getUrlCheckData answers from the sender's PerKeyCache when it can;
 * otherwise it marks the url pending in that cache and queues an ApiCheckTask on the url pool.
 * checkValidUrls queues a host check and a batch check on the same pool. The single check
 * (apiCheck) and the batch check (checkValidUrlNetBatch) both build their body with buildUrlsJson
 * and send it under SERVICE_NAME. Results are judged by urlResultIsValid and getVailResult, and
 * stored with the database helpers either at once or on the pool.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.db.entity.UrlCheckRecordDao;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the urls of messages with the "URLValidity" service. A url's result is {"url",
 * "result"}; result 404 means the check failed. Results are kept per sender in memory, per
 * message in the match cache and per url in the check records.
 */
public class MsgUrlService {

	private static final String SERVICE_NAME = "URLValidity";

	/**
	 * The only failing result number: urlResultIsValid passes any other number, and getVailResult
	 * returns this when the server's answer has no result.
	 */
	private static final int RESULT_FAILED = 404;

	/**
	 * Calls the callback once before returning: -6 for a missing argument, 0 with the result held
	 * in memory, -7 while the url is being checked, -2 when a check starts now; after -2 the check
	 * reports (1, result, url, 16).
	 */
	public static void getUrlCheckData(String sender, String msgId, String url, long time, Map params,
			SdkCallBack callBack) {
		if (StringUtils.isNull(sender) || StringUtils.isNull(msgId) || StringUtils.isNull(url)) {
			XyUtil.doXycallBackResult(callBack, -6, "param error", url, 16);
			return;
		}
		// The cache is per sender, so the same url from two senders is looked up and checked
		// separately.
		PerKeyCache cache = PerKeyCache.getOrCreate(sender);
		JSONObject result = cache.queryCache.get(url);
		if (result != null) {
			XyUtil.doXycallBackResult(callBack, 0, result, url, 16);
			return;
		}
		// queryKeys holds urls already queued for a check; a repeat call gets -7 instead of
		// starting a second request.
		if (cache.queryKeys.contains(url)) {
			XyUtil.doXycallBackResult(callBack, -7, "in queue", url, 16);
			return;
		}
		// The url is marked before the task is queued, and -2 is given before execute, so the
		// caller hears -2 before any result of the check can arrive.
		cache.queryKeys.add(url);
		XyUtil.doXycallBackResult(callBack, -2, "need parse", url, 16);
		ThreadPools.getMsgUrlPoolExecutor().execute(new ApiCheckTask(url, sender, msgId, cache, time, callBack, params));
	}

	/** Lets the host check each url, stores its results and sends the urls to the server's check. */
	public static void checkValidUrls(String[] urls, String channel, String source, String type, Map extra) {
		ThreadPools.getMsgUrlPoolExecutor().execute(new CheckUrlsTask(0, urls, channel, source, type, extra));
		ThreadPools.getMsgUrlPoolExecutor().execute(new BatchCheckTask());
	}

	static boolean urlResultIsValid(JSONObject result) {
		// E.g. {"url":u,"result":200} passes; {"result":404}, {"url":u} (no result) and null fail.
		return result != null && result.has("result") && result.optInt("result") != RESULT_FAILED;
	}

	/** The server's result of the first url of its answer; 404 when it has none. */
	static int getVailResult(JSONArray results) {
		JSONObject item = results.optJSONObject(0);
		// optJSONObject gives null for an empty array or a non-object first item, so [] and
		// [{"url":u}] both give 404, while [{"result":200}] gives 200.
		return item != null ? item.optInt("result", RESULT_FAILED) : RESULT_FAILED;
	}

	/** The url check stored with the message, or null. */
	static JSONObject readUrlsResultFromDb(String url, String sender, String msgId) {
		JSONObject row = MatchCacheManager.getDataByParam(msgId);
		// A stored row is used only when it was saved for this same url and holds a non-empty
		// result; any other row counts as no result.
		if (row == null || !url.equals(row.optString("url")) || StringUtils.isNull(row.optString("url_check_result"))) {
			return null;
		}
		try {
			return new JSONObject(row.optString("url_check_result"));
		} catch (Exception e) {
			// Stored text that is not a JSON object is treated like no result.
			return null;
		}
	}

	static void saveUrlsResultToDb(String url, String sender, String msgId, long time, String result) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("url", url);
		values.put("url_check_result", result);
		MatchCacheManager.insertOrUpdate(values, 16);
	}

	/** Checks one url with the server; callBack gets the url's result. */
	static void apiCheck(final String url, String sender, String msgId, Map params, JSONObject stored,
			final XyCallBack callBack) {
		// The body is the one-url form {"urls":[url]}, the same format the batch check sends.
		String body = buildUrlsJson(new String[] { url });
		UrlValidityCallBack validityCallBack = new UrlValidityCallBack(SERVICE_NAME, false, params, body,
				new HashMap(), url, new XyCallBack() {
					@Override
					public void execute(Object... objects) {
						try {
							JSONObject result = new JSONObject();
							result.put("url", url);
							// callBack gets {"url":url,"result":objects[0]}, the first value
							// UrlValidityCallBack hands back; if building it throws, callBack is
							// not called.
							result.put("result", objects[0]);
							XyUtil.doXycallBackResult(callBack, result);
						} catch (Exception e) {
						}
					}
				}, msgId);
		NetUtil.executeNewServiceHttpRequest(SERVICE_NAME, body, validityCallBack, false, false, true, params);
	}

	/** Sends the urls to the server's check in one request. */
	static void checkValidUrlNetBatch(List<String> urls, boolean forceCheck) {
		// A null or empty list sends no request.
		if (urls == null || urls.isEmpty()) {
			return;
		}
		String body = buildUrlsJson(urls.toArray(new String[urls.size()]));
		NetUtil.executeNewServiceHttpRequest(SERVICE_NAME, body, new UrlBatchCheckCallBack(SERVICE_NAME, forceCheck,
				body), forceCheck, false, true, null);
	}

	/** Stores the server's results now. */
	static void saveUrlResult(JSONArray results, String url, int result) {
		// The check records and the match cache are both updated from the same results array.
		UrlCheckRecordDao.updateCheckResults(results);
		MatchCacheManager.updateCheckStatu(results);
	}

	/** Stores the server's results: now when the check was forced, else on the url pool. */
	static void saveUrlResult(JSONArray results, String url, int result, boolean forceCheck) {
		// Forced: the results are written on the caller's thread before this returns; otherwise a
		// SaveUrlResultTask writes them later on the url pool and this returns at once.
		if (forceCheck) {
			saveUrlResult(results, url, result);
		} else {
			ThreadPools.getMsgUrlPoolExecutor().execute(new SaveUrlResultTask(results, url, result));
		}
	}

	/** {"urls": [...]} */
	private static String buildUrlsJson(String[] urls) {
		try {
			JSONArray array = new JSONArray();
			for (String url : urls) {
				array.put(url);
			}
			// E.g. {"a","b"} gives {"urls":["a","b"]}, keeping the urls' order.
			return new JSONObject().put("urls", array).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
