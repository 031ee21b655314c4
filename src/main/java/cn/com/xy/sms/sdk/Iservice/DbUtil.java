/*
 * Runs SQL queries, inserts, updates and deletes on a given SQLiteDatabase, or passes them to
 * ConversationManager when the database argument is null. Every method catches any Throwable and
 * returns a fixed value instead of throwing: null from the string query, -1 from update and
 * delete, and -1 from insert unless its 0 guard applies.
 */
package cn.com.xy.sms.sdk.Iservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.util.ConversationManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbUtil {

	public static JSONArray rawQueryJSONArray(SQLiteDatabase db, String sql) {
		JSONArray qureyJson = null;
		boolean isClose = false;
		Cursor cr = null;
		try {
			if (db == null) {
				qureyJson = ConversationManager.rawQueryJSONArray(sql);
			} else {
				// Only the cursor opened here is closed in finally; the ConversationManager path
				// opens no cursor in this method.
				isClose = true;
				cr = db.rawQuery(sql, null);
				qureyJson = rawQueryJSONArray(cr);
			}
		} catch (Throwable e) {

		} finally {
			if (isClose && cr != null && !cr.isClosed()) {
				cr.close();
			}
		}
		return qureyJson;
	}

	/**
	 * Reads from the cursor's current position to its end, one JSONObject per row keyed by column
	 * name, with every value read as a string. The cursor is left open for the caller. An empty
	 * cursor gives an empty array, while any failure part-way throws away the partial rows and
	 * gives null.
	 */
	public static JSONArray rawQueryJSONArray(Cursor c) {
		JSONArray qureyJson;
		try {
			qureyJson = new JSONArray();
			while (c.moveToNext()) {
				String[] columnsName = c.getColumnNames();
				JSONObject jsonObj = new JSONObject();

				for (int i = 0; i < columnsName.length; i++) {
					String value = c.getString(i);
					jsonObj.put(columnsName[i], value);
				}

				qureyJson.put(jsonObj);
			}
		} catch (Throwable e) {
			qureyJson = null;
		}
		return qureyJson;
	}

	public static long insert(SQLiteDatabase db, String table, ContentValues values) {
		long returnInt = -1;
		try {
			// A null table or empty values returns 0 without touching the database, so callers can
			// tell "nothing to insert" from the -1 left by an exception.
			if (table == null || values == null || values.size() <= 0) {
				returnInt = 0;
			} else {
				if (db == null) {
					returnInt = ConversationManager.insert(table, values);
				} else {
					returnInt = db.insert(table, null, values);
				}
			}
		} catch (Throwable e) {

		}
		return returnInt;
	}

	public static int update(SQLiteDatabase db, String tableName, ContentValues updateValue, String where, String[] arg) {
		// Stays -1 when the update call throws.
		int returnInt = -1;
		try {
			if (db == null) {
				returnInt = ConversationManager.update(tableName,
                        updateValue, where, arg);
			} else {
				returnInt = db.update(tableName, updateValue, where, arg);
			}
		} catch (Throwable e) {

		}
		return returnInt;
	}

	public static int delete(SQLiteDatabase db, String tableName, String where, String[] arg) {
		// Stays -1 when the delete call throws.
		int returnInt = -1;
		try {
			if (db == null) {
				returnInt = ConversationManager.delete(tableName, where, arg);
			} else {
				returnInt = db.delete(tableName, where, arg);
			}
		} catch (Throwable e) {

		}
		return returnInt;
	}
}
