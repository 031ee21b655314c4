/*
 * Closes the given database only when it is non-null and still open, so a null handle or a second
 * close does nothing.
 */
package cn.com.xy.sms.sdk.db.extra;

import android.database.sqlite.SQLiteDatabase;

/**
 * Closes a database that XyCursor was handed by a manager other than DBManager.
 */
public class DatabaseManager2 {

	public static void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
