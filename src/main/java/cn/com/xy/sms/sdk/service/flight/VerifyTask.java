/*
 * Runs one queued flight check on an executor thread. It builds the request body from the parsed
 * flight, sends it, and passes the reply to a TaskCallBack that holds this task.
 */
package cn.com.xy.sms.sdk.service.flight;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.CloseableAd;
import cn.com.xy.sms.sdk.net.NetUtil;

final class VerifyTask implements Runnable {
	final String msgId;
	final String channel;
	/**
	 * Callers pass the cache key from MatchCacheManager.getMD5(channel, msgNum), not the raw
	 * number; the reply is cached under it.
	 */
	final String msgNum;
	final XyCallBack callBack;
	final CloseableAd flightData;

	VerifyTask(String msgId, String channel, String msgNum, XyCallBack callBack, CloseableAd flightData) {
		this.msgId = msgId;
		this.channel = channel;
		this.msgNum = msgNum;
		this.callBack = callBack;
		this.flightData = flightData;
	}

	@Override
	public final void run() {
		try {
			TaskCallBack taskCallBack = new TaskCallBack(this);
			String param = FlightVerifier.buildRequestBody(flightData, channel);
			// Same path as FlightVerifier.verifyPath. If this throws, the catch reports -3 to the
			// callback and releases the msgId from ruleKeys.
			NetUtil.executeServiceHttpRequest("flight/verify", param, null, false, false, false, taskCallBack);
		} catch (Throwable e) {
			FlightVerifier.handleNetResponse(msgId, channel, msgNum, callBack);
		}
	}
}
