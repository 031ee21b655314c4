/*
 * Loads up to 60 more records received after the primary cache's stored timestamp into that cache,
 * oldest first.
 */
package cn.com.xy.sms.util;

final class LoadOlderTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;

	LoadOlderTask(SmsResultCache owner, String phone) {
		this.owner = owner;
		this.phoneNumber = phone;
	}

	public final void run() {
		SmsResultCache.loadRecordsToCache(owner.primaryCache, phoneNumber, owner.primaryCache.getTimestamp(), 0, 60);
	}
}
