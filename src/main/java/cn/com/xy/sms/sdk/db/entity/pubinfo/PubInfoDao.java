/*
 * Stores and reads public-account data. savePubInfo writes an account's tb_public_info row and one
 * tb_public_num_info row per number, updating by key and inserting when nothing changed, and
 * queryNameType reads a number's nameType back for an area. The other helpers parse the menu JSON
 * kept in tb_public_info.menu and its items' actions. Bad input gives a default (null, 0, false,
 * -1) instead of an exception, except in parseMenuData.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.service.pubInfo.PubInfoService;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public-number rows of the SDK's database: which public account a number belongs to, per
 * area (tb_public_num_info).
 */
public class PubInfoDao {

	public static final String CREATE_NUM_TABLE_SQL = "create table if not exists tb_public_num_info"
			+ " (id INTEGER PRIMARY KEY, pubId TEXT, num TEXT, purpose TEXT, areaCode TEXT, nameType TEXT, ptype INTEGER DEFAULT 0, lastloadtime INTEGER DEFAULT 0)";

	/** The public accounts' info as the server sent it, one row per pubId; menu holds its parsed menus (JSON). */
	public static final String CREATE_INFO_TABLE_SQL = "create table if not exists tb_public_info"
			+ " (id INTEGER PRIMARY KEY, pubId TEXT UNIQUE, rid TEXT, pubName TEXT, classifyCode TEXT, logoType TEXT,"
			+ " rectLogoName TEXT, circleLogoName TEXT, backColor TEXT, backColorEnd TEXT, scale TEXT, menu TEXT,"
			+ " updateInfoTime INTEGER DEFAULT 0)";

	/**
	 * Each field is copied only when the answer has it, so a field the server left out keeps its
	 * stored value on update.
	 */
	private static final String[] INFO_COLUMNS = { "rid", "pubName", "classifyCode", "logoType", "rectLogoName",
			"circleLogoName", "backColor", "backColorEnd", "scale" };

	/**
	 * Stores a public account's info (an entry of PubInfoJsonBuilder.parsePubInfoResponse): its
	 * tb_public_info row with its menus, and a tb_public_num_info row for each of its numbers.
	 */
	public static void savePubInfo(JSONObject pubInfo) {
		String pubId = pubInfo == null ? null : pubInfo.optString("pubId");
		if (StringUtils.isNull(pubId)) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("pubId", pubId);
			for (String column : INFO_COLUMNS) {
				if (pubInfo.has(column)) {
					values.put(column, pubInfo.optString(column));
				}
			}
			JSONArray menus = pubInfo.optJSONArray("pubMenuInfolist");
			if (menus != null) {
				// The menus are kept as their JSON text; parseMenuData turns them back into an
				// array.
				values.put("menu", menus.toString());
			}
			values.put("updateInfoTime", System.currentTimeMillis());
			// pubId is UNIQUE, and this update-then-insert keeps one row per account.
			if (DBManager.update("tb_public_info", values, "pubId = ?", new String[] { pubId }) == 0) {
				DBManager.insert("tb_public_info", values);
			}
			JSONArray nums = pubInfo.optJSONArray("pubNumInfolist");
			for (int i = 0; nums != null && i < nums.length(); i++) {
				// getJSONObject throws on an item that is not an object, and the catch below ends
				// the save there, after the info row and the earlier numbers were already written.
				JSONObject num = nums.getJSONObject(i);
				ContentValues numValues = new ContentValues();
				numValues.put("pubId", pubId);
				numValues.put("num", num.optString("num"));
				numValues.put("purpose", num.optString("purpose"));
				numValues.put("areaCode", num.optString("areaCode"));
				numValues.put("nameType", num.optString("nameType"));
				numValues.put("ptype", num.optInt("ptype"));
				numValues.put("lastloadtime", System.currentTimeMillis());
				// Number rows are keyed by num and areaCode together, so one number can have a
				// separate row for each area.
				String[] args = { num.optString("num"), num.optString("areaCode") };
				if (DBManager.update("tb_public_num_info", numValues, "num = ? and areaCode = ?", args) == 0) {
					DBManager.insert("tb_public_num_info", numValues);
				}
			}
		} catch (Throwable e) {
		}
	}

	/** The nameType stored for the number in the area, -1 when none is. */
	public static int queryNameType(String num, String areaCode) {
		XyCursor cursor = null;
		try {
			// areaCode is matched as a substring with LIKE, so "10" also matches a stored "010";
			// only the first matching row is read.
			cursor = DBManager.query("tb_public_num_info", new String[] { "nameType" }, "num = ? and areaCode like ?",
					new String[] { num, "%" + areaCode + "%" });
			if (cursor != null && cursor.moveToFirst() && !StringUtils.isNull(cursor.getString(0))) {
				// A nameType that is not a number throws here, and the catch below turns that into
				// -1.
				return Integer.parseInt(cursor.getString(0));
			}
		} catch (Throwable e) {
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return -1;
	}

	/** The action of a menu item that came without one: the item itself, with its menu type as the action's type. */
	public static String buildActionData(String menuType, JSONObject menu) {
		try {
			// The menu is copied through its text so that adding type leaves the caller's object
			// unchanged; an existing type key is overwritten.
			JSONObject action = new JSONObject(menu.toString());
			action.put("type", menuType);
			return action.toString();
		} catch (Throwable e) {
			return null;
		}
	}

	/** The ruleExtendVal of a menu item's action (JSON), 0 when it names none. */
	public static int getRuleExtendVal(String actionData) {
		try {
			// optInt gives 0 for a missing or non-numeric value, and text that is not a JSON
			// object also gives 0.
			return new JSONObject(actionData).optInt("ruleExtendVal");
		} catch (Throwable e) {
			return 0;
		}
	}

	/** Whether a menu item's action (JSON) asks to be shown with a corner mark (isCornerClick). */
	public static boolean isCornerClick(String flag, String actionData) {
		try {
			// optBoolean is true only for true or the text "true" in any case; anything else, or
			// unparsable actionData, gives false.
			return new JSONObject(actionData).optBoolean("isCornerClick");
		} catch (Throwable e) {
			return false;
		}
	}

	/** The menus of a public account, from their stored form (tb_public_info.menu). */
	public static JSONArray parseMenuData(String menuJson) throws JSONException {
		// Unlike the helpers above, bad text throws JSONException to the caller.
		return new JSONArray(menuJson);
	}

	/** The SIM slot given as text, -1 when none or not a number. */
	public static int parseSimIndex(String simIndex) {
		try {
			// Blanks are trimmed, e.g. " 1 " gives 1, while null or non-numeric text gives -1.
			return Integer.parseInt(simIndex.trim());
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * Forgets that the number was asked of the server, so that it is looked up again (its stored
	 * rows stay: they are kept per area code).
	 */
	public static void removeNum(String num) {
		if (StringUtils.isNull(num)) {
			return;
		}
		PubInfoService.resetNumState(num);
	}
}
