package cn.com.xy.sms.sdk.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's log store, conversation.db (tables t_log and t_log_exception), which the log service
 * (Iservice.LogService) writes and reads through these members, and the SDK's front for handing
 * that service a log.
 */
public class ConversationManager {

	private static final String DB_NAME = "conversation.db";

	private static SQLiteOpenHelper helper;

	private static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(Constant.getContext(), DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE IF NOT EXISTS t_log (log_id TEXT, date_time TEXT, cls_name TEXT,"
							+ " method_name TEXT, log_name TEXT, log_json TEXT)");
					db.execSQL("CREATE TABLE IF NOT EXISTS t_log_exception (except_id TEXT, date_time TEXT,"
							+ " cls_name TEXT, method_name TEXT, log_name TEXT, log_exception TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/** Each row as a JSONObject of its columns' text; null on a failure. */
	public static JSONArray rawQueryJSONArray(String sql) {
		return rawQueryJSONArray(sql, null);
	}

	private static JSONArray rawQueryJSONArray(String sql, String[] args) {
		Cursor c = null;
		try {
			c = getDatabase().rawQuery(sql, args);
			JSONArray rows = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getString(i));
				}
				rows.put(row);
			}
			return rows;
		} catch (Throwable e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * "limit" is the clause as written ("limit 100"), as the log service builds it; selection takes
	 * its values from args.
	 */
	public static JSONArray queryLog(String table, String[] columns, String selection, String[] args, String orderBy,
			String limit) {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns == null ? "*" : TextUtils.join(",", columns))
				.append(" FROM ").append(table);
		if (!TextUtils.isEmpty(selection)) {
			sql.append(" WHERE ").append(selection);
		}
		if (!TextUtils.isEmpty(orderBy)) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (!TextUtils.isEmpty(limit)) {
			sql.append(' ').append(limit);
		}
		return rawQueryJSONArray(sql.toString(), args);
	}

	public static long insert(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}

	/** The rows in one transaction; the number inserted. */
	public static long insert(String table, List<ContentValues> values) {
		SQLiteDatabase db = getDatabase();
		long count = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (db.insert(table, null, v) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public static int update(String table, ContentValues values, String where, String[] args) {
		return getDatabase().update(table, values, where, args);
	}

	public static int delete(String table, String where, String[] args) {
		return getDatabase().delete(table, where, args);
	}

	public static void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	/** Runs the statement now, on the calling thread (the log service's posting callback). */
	public static synchronized void exeSQLSyn(String sql, JSONObject execSQL) {
		execSQL(sql);
	}

	/**
	 * Runs the given statement, or else deletes the table's rows whose id (log_id, or except_id in
	 * t_log_exception) is one of args, on the log thread.
	 */
	public static void deleteLog(final String table, final String sql, final String[] args) {
		ThreadPools.getLServiceExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(sql)) {
						execSQL(sql);
					} else {
						String idColumn = "t_log_exception".equals(table) ? "except_id" : "log_id";
						for (String id : args) {
							delete(table, idColumn + "=?", new String[] { id });
						}
					}
				} catch (Throwable e) {
				}
			}
		});
	}

	/** A statistics log: its base params (channel) and the caller's values. */
	public static void saveLog(String id, String channel, String stageCode, String statisticalItem, Object... args) {
		saveLogInfo(id, null, channel, stageCode, statisticalItem, args);
	}

	/** A statistics log of one message (msgId): its base params (channel, msgId) and the caller's values. */
	public static void saveLogInfo(String id, String msgId, String channel, String stageCode, String statisticalItem,
			Object... args) {
		try {
			JSONObject base = new JSONObject().put("channel", channel).putOpt("msgId", msgId);
			DexUtil.saveLogInfo(id, stageCode, statisticalItem, base.toString(),
					new JSONArray(Arrays.asList(args)).toString(), System.currentTimeMillis(), null);
		} catch (Throwable e) {
		}
	}

	/** What a call returned, logged under its class and method name. */
	public static void saveLogOut(String id, String clsName, String methodName, Object... args) {
		DexUtil.saveLogOut(id, clsName, methodName, args);
	}
}
