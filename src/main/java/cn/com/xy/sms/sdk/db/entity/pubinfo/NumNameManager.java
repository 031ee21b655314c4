/*
 * Learns number names from message signs and keeps them in tb_num_name, one row per num.
 * saveSignInfo extracts a 【…】 sign with SIGN, writes it only when the message is newer and the
 * name differs, and then asks PublicInfoCache to refresh the number. queryDataByNum reads the row
 * back as a NumNameRecord, and updateMarkByNum sets the ec/cmd marks separately. Database errors
 * are swallowed throughout and give null or no change.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.service.pubInfo.PublicInfoCache;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The names of numbers, taken from the sign (【name】 at the start or end) of the messages they
 * send. One row per number in tb_num_name; a newer message replaces the name.
 */
public class NumNameManager {

	private static final String TABLE = "tb_num_name";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE
			+ " (id INTEGER PRIMARY KEY, num TEXT, name TEXT, cnum TEXT, last_name_pubid TEXT, save_time INTEGER DEFAULT 0,"
			+ " ec TEXT, mark_ec INTEGER DEFAULT 0, cmd TEXT, mark_cmd INTEGER DEFAULT 0)";

	/**
	 * Group 1 is a sign at the start (after any blanks) and group 2 one at the end. The brackets
	 * are kept in the match, e.g. "【Shop】code 1234" gives "【Shop】".
	 */
	private static final Pattern SIGN = Pattern.compile("^\\s*(【[^【】]+】)|(【[^【】]+】)\\s*$");

	/** The number's record, or null; expiredCheck drops a record older than 30 days. */
	public static NumNameRecord queryDataByNum(String num, boolean expiredCheck) {
		if (StringUtils.isNull(num)) {
			return null;
		}
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE, new String[] { "num", "name", "cnum", "last_name_pubid", "save_time", "ec", "mark_ec", "cmd", "mark_cmd" }, "num = ?",
					new String[] { num });
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// 2592000000 ms is 30 × 86400000, i.e. 30 days counted from save_time, which holds the
			// message's receive time.
			if (expiredCheck && System.currentTimeMillis() - cursor.getLong(cursor.getColumnIndex("save_time")) > 2592000000L) {
				return null;
			}
			// Only the first row for the number is read.
			return new NumNameRecord(cursor);
		} catch (Throwable e) {
			return null;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/**
	 * Sets the marks of the number's ec and cmd (1: still to be sent to the server with its next
	 * public-info query).
	 */
	public static void updateMarkByNum(String num, int markEc, int markCmd) {
		List<String> nums = new ArrayList<String>();
		nums.add(num);
		updateMarkByNum(nums, markEc, markCmd);
	}

	/**
	 * The same values go to each number, and a failure stops the loop silently, leaving the later
	 * numbers unchanged.
	 */
	public static void updateMarkByNum(List<String> nums, int markEc, int markCmd) {
		ContentValues values = new ContentValues();
		values.put("mark_ec", markEc);
		values.put("mark_cmd", markCmd);
		try {
			for (String num : nums) {
				DBManager.update(TABLE, values, "num = ?", new String[] { num });
			}
		} catch (Throwable e) {
		}
	}

	/** Whether numbers' names (their message signs) go to the server with public-info queries: on unless the host's "numname_power" is false. */
	public static boolean numNamePower() {
		return SysParamEntityManager.getBooleanParam(Constant.getContext(), "numname_power", true);
	}

	/** The name last stored for the number, or null. */
	public static String getLatestNumName(String num) {
		// No expiry check is made here, so a name older than 30 days is still returned.
		NumNameRecord record = queryDataByNum(num, false);
		return record != null ? record.getName() : null;
	}

	/**
	 * Stores the sign of a message that the number sent as its name (a message without a sign is
	 * skipped); an older message than the stored one changes nothing. The number's cached info is
	 * refreshed when its name changes.
	 */
	public static void saveSignInfo(String num, String content, String cnum, long receiveTime, Map extend) {
		if (StringUtils.isNull(num) || StringUtils.isNull(content)) {
			return;
		}
		Matcher m = SIGN.matcher(content);
		// find takes the leftmost match, so when a message has signs at both ends the leading one
		// wins.
		if (!m.find()) {
			return;
		}
		String name = m.group(1) != null ? m.group(1) : m.group(2);
		ContentValues values = new ContentValues();
		values.put("num", num);
		values.put("name", name);
		values.put("cnum", cnum);
		// save_time is the message's receive time, not the time of the write, and both the 30-day
		// expiry and the newer-message check below use it.
		values.put("save_time", receiveTime);
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE, new String[] { "name", "save_time" }, "num = ?", new String[] { num });
			if (cursor != null && cursor.moveToFirst()) {
				// An older message, or the same name again, returns here without writing or
				// refreshing; finally still closes the cursor.
				if (receiveTime < cursor.getLong(1) || name.equals(cursor.getString(0))) {
					return;
				}
				DBManager.update(TABLE, values, "num = ?", new String[] { num });
			} else {
				DBManager.insert(TABLE, values);
			}
		} catch (Throwable e) {
			return;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		// Reached only after an update or insert went through without throwing.
		PublicInfoCache.refreshNumInfo(num);
	}
}
