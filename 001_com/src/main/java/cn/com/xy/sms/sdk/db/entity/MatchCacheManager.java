package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results kept per message in tb_match_cache: one row per msg_id, holding the results found for
 * it (the check of the message's url, its bubble).
 */
public class MatchCacheManager {

	public static final String TABLE_NAME = "tb_match_cache";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY, msg_id TEXT, url TEXT,"
			+ " url_check_result TEXT, bubble_result TEXT, bubble_lasttime INTEGER)";

	/** The row of msgId as a JSON object of its non-null columns, or null when there is none. */
	public static JSONObject getDataByParam(String msgId) {
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE_NAME, null, "msg_id=?", new String[] { msgId });
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			JSONObject row = new JSONObject();
			for (String column : cursor.getColumnNames()) {
				String value = cursor.getString(cursor.getColumnIndex(column));
				if (value != null) {
					row.put(column, value);
				}
			}
			return row;
		} catch (Throwable e) {
			return null;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/**
	 * Updates the row of the values' msg_id, or inserts one when there is none. dataType names the
	 * kind of result the values carry (16: a url check); the row is found by msg_id whatever the
	 * kind.
	 */
	public static void insertOrUpdate(ContentValues values, int dataType) {
		String msgId = values.getAsString("msg_id");
		if (DBManager.update(TABLE_NAME, values, "msg_id=?", new String[] { msgId }) <= 0) {
			DBManager.insert(TABLE_NAME, values);
		}
	}

	/**
	 * Stores the server's url results, items {"url", "result"}, as the url check of every message
	 * row of that url.
	 */
	public static void updateCheckStatu(JSONArray results) {
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			if (item == null || !item.has("url")) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("url_check_result", item.toString());
			DBManager.update(TABLE_NAME, values, "url=?", new String[] { item.optString("url") });
		}
	}

	/** Row id to bubble JSON of the rows whose bubble names the layout file fileId. */
	public static Map<Integer, String> queryIdsByExtendValue(String fileId) {
		Map<Integer, String> rows = new HashMap<Integer, String>();
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE_NAME, new String[] { "id", "bubble_result" }, "bubble_result like ?",
					new String[] { "%" + fileId + "%" });
			while (cursor.moveToNext()) {
				rows.put(cursor.getInt(0), cursor.getString(1));
			}
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return rows;
	}

	/** Stores the bubble JSON on row id, stamped now. */
	public static void updateBubbleLastTimeById(String id, String bubbleJson) {
		ContentValues values = new ContentValues();
		values.put("bubble_result", bubbleJson);
		values.put("bubble_lasttime", System.currentTimeMillis());
		DBManager.update(TABLE_NAME, values, "id=?", new String[] { id });
	}
}
