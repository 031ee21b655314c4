/*
 * Points the secondary cache at a phone number and timestamp. It then fills that cache with up to
 * 30 records received at or before that time, newest first.
 */
package cn.com.xy.sms.util;

final class LoadAfterTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;
	private long timestamp;

	LoadAfterTask(SmsResultCache owner, String phone, long time) {
		this.owner = owner;
		this.phoneNumber = phone;
		this.timestamp = time;
	}

	public final void run() {
	  owner.secondaryCache.setSessionKey(phoneNumber);
	  owner.secondaryCache.setTimestamp(timestamp);
	  SmsResultCache.loadRecordsToCache(owner.secondaryCache, phoneNumber, timestamp, 1, 30);
	}
}
