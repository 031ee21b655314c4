/*
 * Turns the asynchronous PubInfoService query into a bounded wait. The answer is collected in a
 * shared map through a chain of callback wrappers that holds the latch. The caller's callback gets
 * that map once the latch opens or timeout ms have passed, so on a timeout it receives whatever
 * the map holds by then, possibly nothing.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.service.pubInfo.PubInfoService;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The public-account info of the number a notification (a message) comes from.
 */
public class ParseNotificationManager {

	/**
	 * Asks for the public account of phoneNumber (the message's sign, if it has one, is stored as
	 * the number's name first, so that it goes along) and waits for the answer up to timeout ms.
	 * callBack then gets a map of xy_pubinfo_state (the answer's state, "0" when found) and
	 * xy_pubinfo_data (the account's info JSON). params: "areaCode", "skipCache" ("1"), and
	 * "addCache" ("1": keep the answer in the SDK's cache).
	 */
	public static void queryPubInfo(Context context, String phoneNumber, String msgContent, long timeout,
			HashMap params, SdkCallBack callBack) {
		// A concurrent map, since the answer may be written by another thread while this one reads
		// it after the wait.
		ConcurrentHashMap<String, String> result = new ConcurrentHashMap<String, String>();
		// The latch has one count; await below returns once it reaches zero or when the timeout
		// ends, whichever comes first.
		CountDownLatch latch = new CountDownLatch(1);
		try {
			// A null params becomes an empty map, so the look-ups below find no keys.
			HashMap<String, String> extend = params != null ? params : new HashMap<String, String>();
			if (msgContent != null) {
				// The sign is stored with the current time before the query, so the query can see
				// it; a null msgContent skips this step.
				NumNameManager.saveSignInfo(phoneNumber, msgContent, null, System.currentTimeMillis(), extend);
			}
			String areaCode = extend.get("areaCode");
			// Without an "areaCode" in params, the area code comes from the SIM's ICCID.
			if (areaCode == null) {
				areaCode = IccidLocationUtil.queryIccidAreaCode(IccidLocationUtil.getICCID(context));
			}
			// The number is passed twice, and skipCache becomes true only for exactly "1".
			PubInfoService.queryPubInfo(false, phoneNumber, phoneNumber, areaCode, null, "1",
					new PubInfoQueryCallBack(new CallBackAdapter(new PubInfoCallback(result, phoneNumber, latch)),
							phoneNumber, extend),
					0, false, false, "1".equals(extend.get("skipCache")), extend);
			// An interrupted wait throws InterruptedException, which is caught below and reported
			// as an error.
			latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			// Any failure sets the state to QUERY_PUB_OTHER_ERROR; values written before the
			// failure stay in the map.
			result.put("xy_pubinfo_state", "QUERY_PUB_OTHER_ERROR");
		}
		// Reached on every path, after the wait and on the calling thread; a null callBack is
		// skipped.
		XyUtil.doXycallBackResult(callBack, result);
	}
}
