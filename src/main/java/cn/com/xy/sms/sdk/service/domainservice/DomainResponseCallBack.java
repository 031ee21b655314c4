/*
 * Passes the domainData answer to DomainUpdateTask: the static parseResponse decides whether the
 * objects hold a usable answer, and only then does saveResponse store it. Any Throwable from
 * either step is caught here and goes no further.
 */
package cn.com.xy.sms.sdk.service.domainservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;

import org.json.JSONObject;

/**
 * Saves the "domainData" service's answer through its task; an answer that parseResponse does not
 * accept is dropped.
 */
final class DomainResponseCallBack implements XyCallBack {
	private DomainUpdateTask task;

	DomainResponseCallBack(DomainUpdateTask task) {
		this.task = task;
	}

	@Override
	public final void execute(Object... objects) {
		try {
			JSONObject response = DomainUpdateTask.parseResponse(objects);
			if (response != null) {
				task.saveResponse(response);
			}
		} catch (Throwable t) {
		}
	}
}
