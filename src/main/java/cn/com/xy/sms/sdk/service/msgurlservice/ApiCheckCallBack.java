/*
 * Receives the reply to MsgUrlService.apiCheck for an ApiCheckTask. It clears the task's url from
 * manager.queryKeys and caches the JSON only if urlResultIsValid accepts it. It then saves the
 * JSON to the database either way and hands it to the task's callBack with codes 1 and 16.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

final class ApiCheckCallBack implements XyCallBack {
	private ApiCheckTask task;

	ApiCheckCallBack(ApiCheckTask task) {
		this.task = task;
	}

	@Override
	public final void execute(Object... objects) {
		try {
			JSONObject object = (JSONObject) objects[0];

			this.task.manager.queryKeys.remove(this.task.url);
			if (MsgUrlService.urlResultIsValid(object)) {
					this.task.manager.queryCache.put(this.task.url,
							((JSONObject) object));
			}

			// A null reply throws on toString here, and the empty catch swallows it, so nothing is
			// saved or delivered.
			MsgUrlService.saveUrlsResultToDb(this.task.url, this.task.sender,
					this.task.msgId, this.task.time, 
					((JSONObject) object).toString());

			XyUtil.doXycallBackResult(this.task.callBack, 1, object,
					this.task.url, 16);
		} catch (Throwable t) {
		}
	}
}
