/*
 * Loads records after the primary cache's timestamp, oldest first. The limit is the newer-access
 * count, which this read resets to zero.
 */
package cn.com.xy.sms.util;

final class ReloadOlderTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;

	ReloadOlderTask(SmsResultCache owner, String phone) {
		this.owner = owner;
		this.phoneNumber = phone;
	}

	public final void run() {
		SmsResultCache.loadRecordsToCache(owner.primaryCache, phoneNumber, owner.primaryCache.getTimestamp(), 0, owner.timeTracker.consumeNewerHits());
	}
}
