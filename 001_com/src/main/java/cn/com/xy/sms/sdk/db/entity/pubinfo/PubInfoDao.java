package cn.com.xy.sms.sdk.db.entity.pubinfo;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * The public-number rows of the SDK's database: which public account a number belongs to, per
 * area (tb_public_num_info).
 */
public class PubInfoDao {

	public static final String CREATE_NUM_TABLE_SQL = "create table if not exists tb_public_num_info"
			+ " (id INTEGER PRIMARY KEY, pubId TEXT, num TEXT, purpose TEXT, areaCode TEXT, nameType TEXT, ptype INTEGER DEFAULT 0, lastloadtime INTEGER DEFAULT 0)";

	/** The SIM slot given as text, -1 when none or not a number. */
	public static int parseSimIndex(String simIndex) {
		try {
			return Integer.parseInt(simIndex.trim());
		} catch (Throwable e) {
			return -1;
		}
	}

	/** Forgets the number's public account, so that it is looked up again. */
	public static void removeNum(String num) {
		if (StringUtils.isNull(num)) {
			return;
		}
		try {
			DBManager.delete("tb_public_num_info", "num = ?", new String[] { num });
		} catch (Throwable e) {
		}
	}
}
