/*
 * Points the primary cache at a phone number and timestamp. It then fills that cache with up to 30
 * records received strictly after that time, oldest first.
 */
package cn.com.xy.sms.util;

final class LoadBeforeTask implements Runnable {
	private SmsResultCache owner;
	private String phoneNumber;
	private long timestamp;

	LoadBeforeTask(SmsResultCache owner, String phone, long time) {
		this.owner = owner;
		this.phoneNumber = phone;
		this.timestamp = time;
	}

	public final void run() {
		owner.primaryCache.setSessionKey(phoneNumber);
		owner.primaryCache.setTimestamp(timestamp);
		SmsResultCache.loadRecordsToCache(owner.primaryCache, phoneNumber, timestamp, 0, 30);
	}

}
