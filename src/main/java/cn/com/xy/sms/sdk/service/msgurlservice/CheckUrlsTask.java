/*
 * Checks urls one at a time through the SDK action's checkValidUrl, using the shared channel,
 * source, type and extra map, and stores each integer result with
 * UrlCheckRecordDao.saveCheckResult.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import cn.com.xy.sms.sdk.db.entity.UrlCheckRecordDao;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import java.util.Map;

final class CheckUrlsTask implements Runnable {
	private int startIndex;
	private String[] urls;
	private String channel;
	private String source;
	private String type;
	private Map extra;

	CheckUrlsTask(int startIndex, String[] urls, String channel, String source, String type,
			Map extra) {
		this.startIndex = startIndex;
		this.urls = urls;
		this.channel = channel;
		this.source = source;
		this.type = type;
		this.extra = extra;
	}

	@Override
	public final void run() {
		try {
			// Starts at startIndex, so startIndex 2 over five urls checks indexes 2 to 4; an
			// exception ends the loop, and results saved before it remain.
			for (int i = this.startIndex; i < this.urls.length; ++i) {
				
				int result = DuoquUtils.getSdkDoAction().checkValidUrl(this.channel, this.source, this.type, this.urls[i], this.extra);
				
				UrlCheckRecordDao.saveCheckResult(this.urls[i], result);
			}
		} catch (Throwable t) {
			t.getMessage();
		}
	}
}
