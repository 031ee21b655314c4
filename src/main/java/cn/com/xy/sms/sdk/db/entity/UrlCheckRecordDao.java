/*
 * Tracks the urls the device checked in tb_url_check_record. saveCheckResult records a local
 * result as pending, getPendingUrls lists the urls still waiting, and updateCheckResults writes
 * the server's answers and marks those urls checked. A url appears once, since each write updates
 * by url and inserts only when nothing was updated.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The urls checked on the device, in tb_url_check_record: one row per url with its check result
 * and whether the server has checked it yet (status 0: pending, 1: checked).
 */
public class UrlCheckRecordDao {

	public static final String TABLE_NAME = "tb_url_check_record";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY, url TEXT, result INTEGER, status INTEGER default 0, check_time INTEGER)";

	/** Stores the device's result for url; the url waits for the server's check. */
	public static void saveCheckResult(String url, int result) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("result", result);
		// status goes back to 0 even for a url that was already checked, so saving it again queues
		// it for the server once more.
		values.put("status", 0);
		values.put("check_time", System.currentTimeMillis());
		if (DBManager.update(TABLE_NAME, values, "url=?", new String[] { url }) <= 0) {
			DBManager.insert(TABLE_NAME, values);
		}
	}

	/** The urls the server has not checked yet. */
	public static List<String> getPendingUrls() {
		List<String> urls = new ArrayList<String>();
		XyCursor cursor = null;
		try {
			// Exceptions are not caught here; finally only closes the cursor.
			cursor = DBManager.query(TABLE_NAME, new String[] { "url" }, "status=?", new String[] { "0" });
			while (cursor.moveToNext()) {
				urls.add(cursor.getString(0));
			}
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return urls;
	}

	/** Stores the server's results, items {"url", "result"}, as checked. */
	public static void updateCheckResults(JSONArray results) {
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			if (item == null || !item.has("url")) {
				continue;
			}
			ContentValues values = new ContentValues();
			// optInt gives 0 when the item has no numeric result.
			values.put("result", item.optInt("result"));
			values.put("status", 1);
			values.put("check_time", System.currentTimeMillis());
			// Only urls already recorded change; a url the device never saved is not inserted.
			DBManager.update(TABLE_NAME, values, "url=?", new String[] { item.optString("url") });
		}
	}
}
