/*
 * Network callback for a queued VerifyTask. It lets handleNetResponse store the response, then
 * merges it with the task's flight data.
 */
package cn.com.xy.sms.sdk.service.flight;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class TaskCallBack implements XyCallBack {
	private VerifyTask task;

	TaskCallBack(VerifyTask task) {
		this.task = task;
	}

	@Override
	public final void execute(Object... args) {
		JSONObject responseObj = FlightVerifier.handleNetResponse(task.msgId, task.channel, task.msgNum, task.callBack, args);
		if (responseObj != null) {
			// Unlike RequestCallBack, this passes the body through buildResultJson, so code 1
			// carries the flight fields and labels; a failed merge reports -3.
			task.flightData.setVerifyResult(responseObj);
			JSONObject pubNums = FlightVerifier.buildResultJson(task.flightData);
			if (pubNums == null) {
				XyUtil.doXycallBackResult(task.callBack, -3, "no data");
				return;
			} else {
				XyUtil.doXycallBackResult(task.callBack, 1, pubNums);
				return;
			}
		}
	}
}
