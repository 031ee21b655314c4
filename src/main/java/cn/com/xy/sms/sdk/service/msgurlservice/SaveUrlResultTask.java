/*
 * Runs MsgUrlService.saveUrlResult(array, url, result) on whatever thread executes it, swallowing
 * any error so a failed save ends only this task.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import org.json.JSONArray;

final class SaveUrlResultTask implements Runnable {
	private JSONArray array;
	private String url;
	private int result;

	SaveUrlResultTask(JSONArray array, String url, int result) {
		this.array = array;
		this.url = url;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			MsgUrlService.saveUrlResult(this.array, this.url, this.result);
		} catch (Throwable t) {
			t.getMessage();
		}
	}
}
