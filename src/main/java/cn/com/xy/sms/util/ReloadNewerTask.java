/*
 * Loads up to 60 more records at or before the secondary cache's timestamp into that cache, newest
 * first.
 */
package cn.com.xy.sms.util;

final class ReloadNewerTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;

	ReloadNewerTask(SmsResultCache owner, String phone) {
		this.owner = owner;
		this.phoneNumber = phone;
	}

	public final void run() {
	    SmsResultCache.loadRecordsToCache(owner.secondaryCache, phoneNumber, owner.secondaryCache.getTimestamp(), 1, 60);
	}
}
