/*
 * Caches per-message results in tb_match_cache, one row per msg_id, so a message's url check,
 * bubble, flight verify, RCS result and mark/favorite flags sit side by side. Writers update by
 * msg_id and insert only when no row changed; the asynchronous variants hand that work to
 * ThreadPools' database executor. Readers turn rows into JSON objects of their non-null columns,
 * all read as text, with bubble_result and session_reuslt parsed into JSON where asked. Url
 * results are written by url rather than by msg_id, so one server answer reaches every message
 * that carries that url.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results kept per message in tb_match_cache: one row per msg_id, holding the results found for
 * it (the check of the message's url, its bubble, the verify result of its flight).
 */
public class MatchCacheManager {

	public static final String TABLE_NAME = "tb_match_cache";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY, msg_id TEXT, url TEXT,"
			+ " url_check_result TEXT, bubble_result TEXT, bubble_lasttime INTEGER,"
			+ " msg_num_md5 TEXT, flight_verify_result TEXT, mark INTEGER, favorite INTEGER,"
			+ " phonenum TEXT, rcs_result TEXT, rcs_lasttime INTEGER,"
			+ " sms_receivetime INTEGER, save_time INTEGER, session_reuslt TEXT)";

	/** The key of a message by its number and text: the MD5 of both. */
	public static String getMD5(String phoneNum, String msgContent) {
		// The two parts are joined with no separator before hashing, e.g. "10086" and "hi" hash
		// "10086hi"; a null part joins as the text null.
		return StringUtils.getMD5(phoneNum + msgContent);
	}

	/** The row of msgId as a JSON object of its non-null columns, or null when there is none. */
	public static JSONObject getDataByParam(String msgId) {
		XyCursor cursor = null;
		try {
			// All columns are selected, and only the first row of the msg_id is read.
			cursor = DBManager.query(TABLE_NAME, null, "msg_id=?", new String[] { msgId });
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			JSONObject row = new JSONObject();
			for (String column : cursor.getColumnNames()) {
				// Every column is read as text, so numbers such as bubble_lasttime come back as
				// strings.
				String value = cursor.getString(cursor.getColumnIndex(column));
				if (value != null) {
					row.put(column, value);
				}
			}
			return row;
		} catch (Throwable e) {
			// A failed read returns null, the same as a missing row.
			return null;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/**
	 * Updates the row of the values' msg_id, or inserts one when there is none. dataType names the
	 * kind of result the values carry (16: a url check, 7: a flight verify); the row is found by msg_id whatever the
	 * kind.
	 */
	public static void insertOrUpdate(ContentValues values, int dataType) {
		// values must carry msg_id. Every row with that id is updated, and a newly inserted row
		// gets exactly these values.
		String msgId = values.getAsString("msg_id");
		// The update's row count decides: 0 (or less) means the message has no row yet.
		if (DBManager.update(TABLE_NAME, values, "msg_id=?", new String[] { msgId }) <= 0) {
			DBManager.insert(TABLE_NAME, values);
		}
	}

	/** insertOrUpdate of a message's bubble (dataType 5) on the database thread. */
	public static void insertOrUpdateAsy(ContentValues values) {
		// Returns at once and the write runs later on the database executor, so a read made right
		// after this call may not see it yet.
		ThreadPools.getDbExecutor().execute(new InsertOrUpdateTask(values));
	}

	/** Turns the row's bubble_result text into its JSON object, in place; a text that is no JSON object stays. */
	public static void handOnlyRichObjData(JSONObject row) {
		// optString with a null fallback gives null when the key is absent, so a row with no
		// bubble is left as it is.
		String bubble = row.optString("bubble_result", null);
		if (!StringUtils.isNull(bubble)) {
			try {
				// Text that parses as an array, or not at all, throws here and is kept as text;
				// e.g. "[1]" stays a string.
				row.put("bubble_result", new JSONObject(bubble));
			} catch (Exception e) {
				// not a JSON object: left as text
			}
		}
	}

	/**
	 * Stores the server's url results, items {"url", "result"}, as the url check of every message
	 * row of that url.
	 */
	public static void updateCheckStatu(JSONArray results) {
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			// Items that are not objects or that lack a url are skipped rather than failing the
			// batch.
			if (item == null || !item.has("url")) {
				continue;
			}
			ContentValues values = new ContentValues();
			// The item's whole JSON text is stored, not just its result field.
			values.put("url_check_result", item.toString());
			// Only existing rows with this url change; a url that no message row has is not
			// inserted.
			DBManager.update(TABLE_NAME, values, "url=?", new String[] { item.optString("url") });
		}
	}

	/** Row id to bubble JSON of the rows whose bubble names the layout file fileId. */
	public static Map<Integer, String> queryIdsByExtendValue(String fileId) {
		Map<Integer, String> rows = new HashMap<Integer, String>();
		XyCursor cursor = null;
		try {
			// LIKE with %fileId% matches fileId anywhere in the bubble text, and a % or _ inside
			// fileId also acts as a wildcard.
			cursor = DBManager.query(TABLE_NAME, new String[] { "id", "bubble_result" }, "bubble_result like ?",
					new String[] { "%" + fileId + "%" });
			// Nothing is caught here: a failing query reaches the caller, but finally still closes
			// the cursor.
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
		// bubble_lasttime is set to the time of this write, not to any time held in the bubble.
		values.put("bubble_lasttime", System.currentTimeMillis());
		DBManager.update(TABLE_NAME, values, "id=?", new String[] { id });
	}

	/** Drops the keys of a result that carry no value (null, JSON null or empty text). */
	public static void removeUselessKey(JSONObject result) {
		if (result == null) {
			return;
		}
		// names() is a snapshot taken before any removal, so removing keys inside the loop is
		// fine; it is null for an empty object.
		JSONArray names = result.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			Object value = result.opt(names.optString(i));
			// Only these three count as empty, so 0, false and an empty array stay; e.g.
			// {"a":"","b":0} keeps only b.
			if (value == null || JSONObject.NULL.equals(value) || "".equals(value)) {
				result.remove(names.optString(i));
			}
		}
	}

	/**
	 * Sets the mark and favorite flags of the message's row (made when there is none) on the
	 * database thread.
	 */
	public static void updateMarkAndFavoriteAsy(final String msgId, final String phoneNum, final String msgContent,
			final int mark, final int favorite) {
		ThreadPools.getDbExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("msg_id", msgId);
				// msg_num_md5 is written too, so a row created here carries the message's key.
				values.put("msg_num_md5", getMD5(phoneNum, msgContent));
				values.put("mark", mark);
				values.put("favorite", favorite);
				// dataType 0 is passed, and insertOrUpdate keys by msg_id whatever the kind.
				insertOrUpdate(values, 0);
			}
		});
	}

	/** Drops the RCS result of the message, so that it is parsed again. */
	public static void resetRcsResult(String msgId) {
		ContentValues values = new ContentValues();
		// rcs_lasttime goes back to 0 along with the result. A message with no row stays
		// unchanged, since only update is called.
		values.putNull("rcs_result");
		values.put("rcs_lasttime", 0);
		DBManager.update(TABLE_NAME, values, "msg_id=?", new String[] { msgId });
	}

	/**
	 * Puts the rows of the selection, in that order and limit ("offset,count"), into map by
	 * msg_id: each row's non-null columns, its bubble_result as an object and its session_reuslt
	 * as an array.
	 */
	public static void loadDataByParamToMap(String selection, String[] args, String orderBy, String limit,
			Map<String, JSONObject> map) {
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE_NAME, null, selection, args, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (String column : cursor.getColumnNames()) {
					String value = cursor.getString(cursor.getColumnIndex(column));
					if (value == null) {
						continue;
					}
					// Only text that starts with { or [ is parsed, and a parse failure throws and
					// ends the whole load at this row.
					if ("bubble_result".equals(column) && value.startsWith("{")) {
						row.put(column, new JSONObject(value));
					} else if ("session_reuslt".equals(column) && value.startsWith("[")) {
						row.put(column, new JSONArray(value));
					} else {
						row.put(column, value);
					}
				}
				// Rows without msg_id are dropped, and a later row with the same msg_id replaces
				// the earlier one in map.
				if (row.has("msg_id")) {
					map.put(row.getString("msg_id"), row);
				}
			}
		} catch (Throwable e) {
			// a row that can't be read ends the load: what was read stays
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/** Deletes the rows of the given message ids. */
	public static void deleteDataByMsgIds(Set<?> msgIds) {
		// One delete runs per id. String.valueOf lets ids of any type match as text, e.g. Long 42
		// becomes "42".
		for (Object msgId : msgIds) {
			DBManager.delete(TABLE_NAME, "msg_id=?", new String[] { String.valueOf(msgId) });
		}
	}
}
