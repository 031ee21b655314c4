/*
 * Closes a database handle only when it is non-null and still open, so a repeated call or a null
 * handle does nothing.
 */
package cn.com.xy.sms.sdk.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Closes a database that XyCursor was handed by a manager other than DBManager.
 */
public class SqliteDbCloserC {

	public static void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
