/*
 * Looks up a url's preview for a sender, answering from UrlPreviewService.getCachedResult when it
 * returns data and otherwise handing off to requestBatchUrls with the same cache, requestKey and
 * callBack. On a hit it stores the response in cache.mapCache and clears requestKey from
 * cache.mapKeys. It then reports the response to callBack with code 24 and schedules
 * identification of the url.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;

final class ParseUrlTask implements Runnable {
	private String sender;
	private String channel;
	private String url;
	private PerKeyCache cache;
	private String requestKey;
	private SdkCallBack callBack;

	ParseUrlTask(String sender, String channel, String url, PerKeyCache cache, String requestKey,
			SdkCallBack callBack) {
		this.sender = sender;
		this.channel = channel;
		this.url = url;
		this.cache = cache;
		this.requestKey = requestKey;
		this.callBack = callBack;
	}

	@Override
	public final void run() {
		try {
			ThreadPools.nameCurrentThread("xy-msgUrlPool", 10);
			JSONObject urlResponse = UrlPreviewService.getCachedResult(this.sender, this.url);
			if (urlResponse == null) {
				UrlPreviewService.requestBatchUrls(this.sender, this.url, this.cache, this.requestKey,
						this.callBack);
				// The miss path leaves mapKeys untouched here, so requestKey stays set until the
				// batch request's handling removes it.
				return;
			}
			this.cache.mapCache.put(this.url, urlResponse);
			this.cache.mapKeys.remove(this.requestKey);
			XyUtil.doXycallBackResult(this.callBack, 1, urlResponse, this.sender, 24);

			// Identification is scheduled only on the cache-hit path, after the caller has its
			// answer.
			UrlPreviewService.scheduleUrlIdent(this.url);
		} catch (Throwable ignored) {
		}
	}
}
