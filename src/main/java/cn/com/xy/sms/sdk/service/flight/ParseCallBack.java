/*
 * Receives the parser's result for one message and either continues with
 * FlightVerifier.verifyFlight or reports -3.
 */
package cn.com.xy.sms.sdk.service.flight;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

final class ParseCallBack implements SdkCallBack {

	private String msgId;
	private String channel;
	private String msgContent;
	private XyCallBack callBack;

	ParseCallBack(String msgId, String channel, String msgContent, XyCallBack callBack) {
		this.msgId = msgId;
		this.channel = channel;
		this.msgContent = msgContent;
		this.callBack = callBack;
	}

	@Override
	public final void execute(Object... objects) {
		// objects[0] is the parser's code and objects[1] its data; fewer than two arguments
		// reports -3 with null.
		if(objects != null && objects.length > 1) {
			int resultCode = (Integer)objects[0];
			if(resultCode >= 0) {
				new StringBuilder("time_parse:").append(System
						.currentTimeMillis() - FlightVerifier.startTime);
				// The message text is forwarded and becomes the cache-key input.
				FlightVerifier.verifyFlight(msgId, channel, msgContent, objects[1], callBack);
			} else if(resultCode == -1 || resultCode == -3) {
				XyUtil.doXycallBackResult(callBack, -3, objects[1]);
			}
		} else {
			XyUtil.doXycallBackResult(callBack, -3, null);
		}
	}
}
