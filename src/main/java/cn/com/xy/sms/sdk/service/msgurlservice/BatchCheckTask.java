/*
 * Background job that loads the pending urls from UrlCheckRecordDao and passes them to
 * MsgUrlService.checkValidUrlNetBatch with true as the second argument; any failure is swallowed.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import cn.com.xy.sms.sdk.db.entity.UrlCheckRecordDao;

final class BatchCheckTask implements Runnable {
	BatchCheckTask() {
	}
	
	@Override
	public final void run() {
		try {
			MsgUrlService.checkValidUrlNetBatch(UrlCheckRecordDao.getPendingUrls(), true);
		} catch (Throwable t) {
			t.getMessage();
		}
	}
}
