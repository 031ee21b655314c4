/*
 * Reads and updates tb_sign_item rows through DBManager, and looks up stored signs in tb_num_name.
 * queryByNum hands out SignItem lists ordered by group key. updateStatusByNum marks all of a
 * number's rows, so a later onlyNew query skips them once the status is no longer 0. getSign
 * checks a message's sender names one at a time. Every failure is swallowed: a failed query gives
 * null and a failed update does nothing.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The message signs the SDK has stored (as names of the numbers that sent them, tb_num_name).
 */
public class SignItemDao {

	/**
	 * status defaults to 0, the value the onlyNew query selects; try_count defaults to 0 when an
	 * insert leaves it out.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists tb_sign_item (id INTEGER PRIMARY KEY,"
			+ " num TEXT, group_key TEXT, fingerprint TEXT, try_date TEXT, try_count INTEGER DEFAULT 0, status INTEGER DEFAULT 0)";

	/** The number's sign items by group (onlyNew: those not sent yet, status 0); null on error. */
	public static List<SignItem> queryByNum(String num, boolean onlyNew) {
		XyCursor cursor = null;
		try {
			// Ordering by group_key keeps the items of one group next to each other in the
			// returned list.
			cursor = DBManager.query("tb_sign_item", null, onlyNew ? "num = ? and status = 0" : "num = ?",
					new String[] { num }, null, null, "group_key", null);
			List<SignItem> items = new ArrayList<SignItem>();
			// A null cursor yields an empty list rather than null; null is kept for a thrown
			// error.
			while (cursor != null && cursor.moveToNext()) {
				items.add(new SignItem(cursor));
			}
			return items;
		} catch (Throwable e) {
			return null;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/** Sets the status of the number's sign items (1: sent). */
	public static void updateStatusByNum(String num, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		try {
			DBManager.update("tb_sign_item", values, "num = ?", new String[] { num });
		} catch (Throwable e) {
		}
	}

	/** The first of the senders a message names that is a stored sign, in its stored form (【name】); else null. */
	public static String getSign(String[] corps) {
		if (corps == null) {
			return null;
		}
		for (String corp : corps) {
			XyCursor cursor = null;
			try {
				// The name is wrapped in 【】 because that bracketed form is what the query matches
				// in tb_num_name. A query that throws or finds nothing moves on to the next name.
				cursor = DBManager.query("tb_num_name", new String[] { "name" }, "name = ?", new String[] { "【" + corp + "】" });
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Throwable e) {
			} finally {
				XyCursor.closeCursor(cursor, true);
			}
		}
		return null;
	}
}
