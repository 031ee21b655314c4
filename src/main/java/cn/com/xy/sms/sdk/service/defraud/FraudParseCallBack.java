/*
 * Adapts the engine's four result callbacks to the SDK callback. Each callback passes its data to
 * DefraudParseService.callBack with the matching result code and the original SMS. The final
 * callback also writes a log record for the message.
 */
package cn.com.xy.sms.sdk.service.defraud;

import cn.com.xy.sms.sdk.Iservice.DefraudParseEngineCallBack;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.util.SdkCallBack;
import cn.com.xy.sms.util.UUIDUtils;

import java.util.Map;

/**
 * Holds the caller's callback and the SMS for the whole asynchronous parse, so each stage's result
 * can be tied back to that message.
 */
final class FraudParseCallBack implements DefraudParseEngineCallBack {
	private SdkCallBack sdkCallBack;
	private SMSOriginalObj originalObj;

	FraudParseCallBack(SdkCallBack sdkCallBack, SMSOriginalObj originalObj) {
		this.sdkCallBack = sdkCallBack;
		this.originalObj = originalObj;
	}

	@Override
	public void onDefraudParseFinish(String msg, Map<String, Object> data) {
		// The caller is told the parse is finished before the log record is written.
		DefraudParseService.callBack(sdkCallBack, DefraudParseService.RESULT_ALL_FINISH, msg, data, originalObj);
		// Logs the final data under a fresh unique id, together with the sender's number and the
		// cached short channel.
		ConversationManager.saveLogInfo(UUIDUtils.uniqId(), originalObj.getPhoneNum(), SysParamEntityManager.getShortChannelFromCache(),
				"02", "FRAUD_SMS_PARSE", data);
	}

	@Override
	public void onParticipleParseResult(String msg, Map<String, Object> data) {
		DefraudParseService.callBack(sdkCallBack, DefraudParseService.RESULT_PARTICIPLE, msg, data, originalObj);
	}

	@Override
	public void onPredictParseResult(String msg, Map<String, Object> data) {
		DefraudParseService.callBack(sdkCallBack, DefraudParseService.RESULT_PREDICT, msg, data, originalObj);
	}

	@Override
	public void onScriptParseResult(String msg, Map<String, Object> data) {
		DefraudParseService.callBack(sdkCallBack, DefraudParseService.RESULT_SCRIPT, msg, data, originalObj);
	}

}
