/*
 * Network callback for the bubble path. It passes the raw response to handleNetResponse and
 * reports code 1 with the stored body on success.
 */
package cn.com.xy.sms.sdk.service.flight;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class RequestCallBack implements XyCallBack {
	private String msgId;
	private String channel;
	private String msgContent;
	private XyCallBack callBack;

	RequestCallBack(String msgId, String channel, String msgContent, XyCallBack callBack) {
		this.msgId = msgId;
		this.channel = channel;
		this.msgContent = msgContent;
		this.callBack = callBack;
	}

	@Override
	public final void execute(Object... objects) {
		// msgContent holds the MD5 key that sendVerifyRequest passed as msgNum; failures are
		// already reported inside handleNetResponse.
		JSONObject responseObj = FlightVerifier.handleNetResponse(msgId, channel, msgContent, callBack, objects);
		if (responseObj != null) {
			XyUtil.doXycallBackResult(callBack, 1, responseObj);
		}
	}
}
