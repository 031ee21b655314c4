/*
 * Guards and sends the server query for a number's public account. queryPubInfo answers at once
 * from PublicInfoCache, refuses a number answered within QUERY_CYCLE (24 × 3,600,000 ms, one day),
 * and otherwise builds the body with PubInfoJsonBuilder and the phone's ICCID and sends it with a
 * PubInfoIdCallback. markNumQueried and resetNumState write the times in queriedNums that the
 * cycle check reads; it is a ConcurrentHashMap, so these calls may come from different threads
 * without extra locking.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.PubInfoJsonBuilder;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Asks the SDK's server ("pubinfo") which public account a number belongs to; the answer
 * (PubInfoIdCallback) is stored, cached and handed to the caller as (0, info JSON, number), or
 * (-1, null, number).
 */
public final class PubInfoService {

	static final String logTag = "PubInfoService";

	/** A number the server answered for is not asked again within this time, unless the caller skips the cache. */
	private static final long QUERY_CYCLE = 24 * 3600000L;

	/** Numbers the server answered for, with the time of the answer. */
	private static final Map<String, Long> queriedNums = new ConcurrentHashMap<String, Long>();

	/**
	 * Asks the server for the public account of num in areaCode (key names the query; countFlag
	 * "1" sends the number's stored sign along). A number whose info is cached, or that was
	 * answered within a day, is not asked again unless skipCache.
	 */
	public static void queryPubInfo(boolean forceCheck, String key, String num, String areaCode, String channel,
			String countFlag, XyCallBack callback, int retry, boolean isBg, boolean flag, boolean skipCache,
			Map<String, String> headers) {
		// An empty number gets -1 and no request.
		if (StringUtils.isNull(num)) {
			XyUtil.doXycallBackResult(callback, -1, null, num);
			return;
		}
		// skipCache bypasses both the cached info and the one-day wait, so every such call sends a
		// request.
		if (!skipCache) {
			JSONObject cached = PublicInfoCache.getPubInfoByNum(num);
			if (cached != null) {
				XyUtil.doXycallBackResult(callback, 0, cached.toString(), num);
				return;
			}
			Long queried = queriedNums.get(num);
			// E.g. answered at T and asked again at T + 23 h: 82,800,000 < 86,400,000 ms, so -1;
			// at T + 25 h the server is asked again.
			if (queried != null && System.currentTimeMillis() - queried < QUERY_CYCLE) {
				XyUtil.doXycallBackResult(callback, -1, null, num);
				return;
			}
		}
		String postData = PubInfoJsonBuilder.buildNumQueryJson(num, null, areaCode,
				IccidLocationUtil.getICCID(Constant.getContext()), countFlag);
		// No request body could be built: -1 and no request.
		if (postData == null) {
			XyUtil.doXycallBackResult(callback, -1, null, num);
			return;
		}
		NetUtil.executeNewServiceHttpRequest("pubinfo", postData,
				new PubInfoIdCallback(num, key, postData, "pubinfo", postData, callback, num, key), forceCheck, isBg,
				true, headers);
	}

	static void logQueryCallback(String num, String sceneId, Object[] args) {
		// Arrays.toString prints a null args array as "null".
		LogManager.d(logTag, "query callback num:" + num + " scene:" + sceneId + " result:" + Arrays.toString(args));
	}

	/** The server answered for the number now. */
	static void markNumQueried(String num) {
		// A later answer replaces the earlier time, starting the cycle anew.
		queriedNums.put(num, System.currentTimeMillis());
	}

	/** The server could not answer for the number: it may be asked again at once. */
	public static void resetNumState(String num) {
		queriedNums.remove(num);
	}
}
