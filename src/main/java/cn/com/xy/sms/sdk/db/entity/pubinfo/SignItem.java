/*
 * Holds one stored sign-item row. It copies its group key, fingerprint, try date and try count out
 * of a positioned XyCursor once, at construction, and the getters only read those copies.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import cn.com.xy.sms.sdk.db.XyCursor;

/**
 * One row of tb_sign_item: an app fingerprint that tried a number's sign, with the day of the
 * try (yyyyMMdd) and how often it tried; items of one fingerprint group share a group key.
 */
public class SignItem {

	private String groupKey;
	private String fingerprint;
	private String tryDate;
	private int tryCount;

	/**
	 * Package-private, so only code in this package, such as SignItemDao, builds items. It reads
	 * the cursor's current row by column name, so the cursor must already sit on a row that
	 * carries all four columns.
	 */
	SignItem(XyCursor cursor) {
		groupKey = cursor.getString(cursor.getColumnIndex("group_key"));
		fingerprint = cursor.getString(cursor.getColumnIndex("fingerprint"));
		tryDate = cursor.getString(cursor.getColumnIndex("try_date"));
		tryCount = cursor.getInt(cursor.getColumnIndex("try_count"));
	}

	public String getGroupKey() {
		return groupKey;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public String getTryDate() {
		return tryDate;
	}

	public int getTryCount() {
		return tryCount;
	}
}
