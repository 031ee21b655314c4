/*
 * Keeps one row per SIM card in tb_iccid_info, keyed by the iccid after StringUtils.in, which the
 * writer and the readers both apply so stored and looked-up keys match. insertIccid updates the
 * card's row or inserts one, and the two readers share queryColumn to fetch a single column.
 * Errors are swallowed: writes fail silently and reads return null.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.content.Context;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * Where each SIM card (by ICCID) is from: tb_iccid_info, one row per card. The area code the user
 * set for a card (user_areacode) is kept beside the located one.
 */
public class IccidInfoManager {

	private static final String TABLE = "tb_iccid_info";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
			+ " (id INTEGER PRIMARY KEY, iccid TEXT, mid TEXT, province TEXT, area_code TEXT, city TEXT,"
			+ " operator TEXT, user_areacode TEXT, update_time INTEGER DEFAULT 0)";

	/** Stores the located area of the card, replacing an earlier one. */
	public static void insertIccid(String iccid, String mid, String province, String areaCode, String city,
			String operator, Context context) {
		if (StringUtils.isNull(iccid)) {
			return;
		}
		// user_areacode is not among these values, so updating an existing row keeps the code the
		// user set, and a newly inserted row has it null.
		ContentValues values = new ContentValues();
		values.put("iccid", StringUtils.in(iccid));
		values.put("mid", mid);
		values.put("province", province);
		values.put("area_code", areaCode);
		values.put("city", city);
		values.put("operator", operator);
		values.put("update_time", System.currentTimeMillis());
		try {
			// update returns the count of rows it changed; 0 means the card has no row yet, so one
			// is inserted.
			if (DBManager.update(TABLE, values, "iccid = ?", new String[] { StringUtils.in(iccid) }) <= 0) {
				DBManager.insert(TABLE, values);
			}
		} catch (Throwable e) {
		}
	}

	/** The card's located area code, or null. */
	public static String queryAreaCode(String iccid) {
		return queryColumn(iccid, "area_code");
	}

	/** The area code the user set for the card, or null. */
	public static String queryUserAreaCode(String iccid) {
		return queryColumn(iccid, "user_areacode");
	}

	/**
	 * column comes only from the two readers above, and only the first matching row is read.
	 */
	private static String queryColumn(String iccid, String column) {
		if (StringUtils.isNull(iccid)) {
			return null;
		}
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE, new String[] { column }, "iccid = ?", new String[] { StringUtils.in(iccid) });
			// A missing row and a failed query both give null, so callers cannot tell the two
			// apart.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Throwable e) {
			return null;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}
}
