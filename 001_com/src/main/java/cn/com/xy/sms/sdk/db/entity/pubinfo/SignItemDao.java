package cn.com.xy.sms.sdk.db.entity.pubinfo;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

/**
 * The message signs the SDK has stored (as names of the numbers that sent them, tb_num_name).
 */
public class SignItemDao {

	/** The first of the senders a message names that is a stored sign, in its stored form (【name】); else null. */
	public static String getSign(String[] corps) {
		if (corps == null) {
			return null;
		}
		for (String corp : corps) {
			XyCursor cursor = null;
			try {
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
