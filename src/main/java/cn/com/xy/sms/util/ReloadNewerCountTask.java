/*
 * Loads records at or before the secondary cache's timestamp into it, newest first. The tracker's
 * older-access count sets the limit; a count of zero loads nothing.
 */
package cn.com.xy.sms.util;

final class ReloadNewerCountTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;

	ReloadNewerCountTask(SmsResultCache owner, String phone) {
		this.owner = owner;
		this.phoneNumber = phone;
	}

	public final void run() {
		SmsResultCache.loadRecordsToCache(owner.secondaryCache, phoneNumber, owner.secondaryCache.getTimestamp(), 1, owner.timeTracker.getOlderHits());
	}
}
