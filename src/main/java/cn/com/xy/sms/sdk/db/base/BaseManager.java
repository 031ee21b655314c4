/*
 * Builds ContentValues for the managers' inserts and updates from alternating column and value
 * strings.
 */
package cn.com.xy.sms.sdk.db.base;

import android.content.ContentValues;

/**
 * Helpers of the SDK's table managers.
 */
public class BaseManager {

	/**
	 * The values given as pairs (column, value, column, value...), added to values (a new set
	 * when null). A pair whose value is null is left out.
	 */
	public static ContentValues getContentValues(ContentValues values, String... pairs) {
		if (values == null) {
			values = new ContentValues();
		}
		// The i + 1 bound drops a trailing column with no value: ("a","1","b",null,"c") puts only
		// a=1, since b's value is null and c has none.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				values.put(pairs[i], pairs[i + 1]);
			}
		}
		return values;
	}
}
