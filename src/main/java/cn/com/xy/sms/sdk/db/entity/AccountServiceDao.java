/*
 * Stores account-service rows in tb_account_services through DBManager and reads them back,
 * converting between JSON objects and columns. A save takes JSON items and picks the columns to
 * write from each item's state and the caller's isDefault flag. It then either updates the rows
 * that match on area code, number and sign, or inserts a new row. A read turns each row back into
 * a JSONObject, defaulting a missing version to "0" and parsing the stored extend and services
 * text as JSON. Database and parse failures are swallowed, so callers get an empty array, null or
 * a skipped write instead of an exception.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class AccountServiceDao {

	// Values of the state column. A save with state -1 writes empty services and extend. A
	// non-default save with state 0 leaves version, services and extend untouched.
	private final static int STATE_INVALID = -1;
	private final static int STATE_PENDING = 0;
	private final static int STATE_SYNC = 1;

	// The isDefault argument value at which saveServices first deletes every row whose isDefault
	// column is 1.
	private final static int DEFAULT = 1;
	private final static String ID = "id";
	private final static String STATE = "state";
	private final static String EXTEND = "extend";
	private final static String SIGN = "sign";
	private final static String NUMBER = "number";
	// Returns every row whose isDefault column equals the argument. A positive aliveTime also
	// keeps only rows older than that span: aliveTime 3600000 at a current time of 10000000 adds
	// lastUpdateTime < 6400000. The constants declared further down are compile-time constants, so
	// their position does not matter. On failure the array holds whatever was read before the
	// error, possibly nothing.
	public static JSONArray queryServicesByDefault(int isDefault, long aliveTime) {
		JSONArray array = new JSONArray();
		XyCursor cursor = null;
		try {
			List<String> params = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			sb.append(" isDefault = ? ");
			params.add(String.valueOf(isDefault));
			if(aliveTime > 0l) {
				sb.append(" AND " + LASTUPDATETIME + " < ?");
				params.add(String.valueOf(System.currentTimeMillis() - aliveTime));
			}
			String where = sb.toString();
			String[] wehreParams = params.toArray(new String[params.size()]);
			cursor = DBManager.query(TABLE_NAME, new String[] {ID, PUBID, VERSION, LASTUPDATETIME, ISDEFAULT, SERVICES, NUMBER, SIGN, AREACODE, STATE, EXTEND}, where, wehreParams);
			fillServicesFromCursor(cursor, array);	
		} catch(Throwable e) {

		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return array;
	}
	private final static String PUBID = "pubId";
	private final static String VERSION = "version";
	private final static String LASTUPDATETIME = "lastUpdateTime";
	private final static String ISDEFAULT = "isDefault";
	private final static String SERVICES = "services";
	private final static String AREACODE = "areaCode";
	private final static String TABLE_NAME = "tb_account_services";
	// Looks up the row for an exact number and area code. An absent sign is matched as SQL NULL,
	// because "= ?" never matches NULL. The area code is bound as given; unlike the save path, no
	// 'CN' default is applied. Returns null when nothing matches or an error occurs. If several
	// rows match, each pass replaces service, so the last row read wins.
	public static JSONObject querySingleService(String number, String areaCode, String sign) {
		JSONObject service = null;
		XyCursor cursor = null;
		try {
			String[] columns = new String[] {ID, PUBID, VERSION, LASTUPDATETIME, ISDEFAULT, SERVICES, NUMBER, SIGN, AREACODE, STATE, EXTEND};
			List<String> params = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			sb.append(" number = ? ");
			params.add(number);
			sb.append(" AND " + AREACODE + "= ? ");
			params.add(areaCode);
			if(StringUtils.isNull(sign)) {
				sb.append(" AND "+ SIGN +" IS NULL ");
			} else {
				sb.append(" AND "+ SIGN +" = ? ");
				params.add(sign);
			}
			String where = sb.toString();
			String[] wehreParams = params.toArray(new String[params.size()]);
			cursor = DBManager.query(TABLE_NAME, columns, where, wehreParams);
			if (cursor != null && cursor.getCount() > 0) {
				int idIndex = cursor.getColumnIndex(ID);
				int pubIdIndex = cursor.getColumnIndex(PUBID);
				int versionIndex = cursor.getColumnIndex(VERSION);
				int isDefaultIndex = cursor.getColumnIndex(ISDEFAULT);
				int servicesIndex = cursor.getColumnIndex(SERVICES);
				int extendIndex = cursor.getColumnIndex(EXTEND);
				int lastUpdateTimeIndex = cursor.getColumnIndex(LASTUPDATETIME);
				int numberIndex = cursor.getColumnIndex(NUMBER);
				int signIndex = cursor.getColumnIndex(SIGN);
				int areaCodeIndex = cursor.getColumnIndex(AREACODE);
				int stateIndex = cursor.getColumnIndex(STATE);
				while (cursor.moveToNext()) {
					service = new JSONObject();
					service.put(ID, cursor.getInt(idIndex));
					service.put(PUBID, cursor.getLong(pubIdIndex));
					String version = cursor.getString(versionIndex);
					// A null or empty stored version reads as "0", the same as the column default.
					if(StringUtils.isNull(version)) {
						version = "0";
					}
					service.put(VERSION, version);
					service.put(ISDEFAULT, cursor.getInt(isDefaultIndex));
					service.put(LASTUPDATETIME, cursor.getLong(lastUpdateTimeIndex));
					service.put(NUMBER, cursor.getString(numberIndex));
					service.put(SIGN, cursor.getString(signIndex));
					service.put(AREACODE, cursor.getString(areaCodeIndex));
					service.put(STATE, cursor.getInt(stateIndex));
					putParsedObject(service, EXTEND, cursor.getString(extendIndex));
					putParsedArray(service, SERVICES, cursor.getString(servicesIndex));
				}
			}
		} catch(Throwable e) {

		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return service;
	}
	// Deletes every row whose isDefault column is 1. saveServices runs the same delete inline when
	// called with DEFAULT.
	private static void clearDefaultServices() {
		try {
			String table = TABLE_NAME;
			String whereClause = " isDefault = ?";
			String[] whereArgs = {"1"};
			DBManager.delete(table, whereClause, whereArgs);
		} catch(Throwable e) {

		}
	}
	// Leaves an absent value out of the ContentValues. An update then keeps the column's current
	// value, and an insert gets the table default ('CN' for areaCode, NULL for number and sign).
	private static void putIfNotEmpty(ContentValues values, String key, String value) {
		try {
			if(StringUtils.isNull(value)) {
				return;
			}
			values.put(key, value);
		} catch(Throwable e) {

		}
	}
	// Appends one JSONObject per row, in the same shape as querySingleService. Extend or services
	// text that is empty or fails to parse is left out of the item. An exception stops the loop
	// but keeps the items already appended.
	private static void fillServicesFromCursor(XyCursor cursor, JSONArray array) {
		try {
			if(cursor != null && cursor.getCount() > 0) {
				int idIndex = cursor.getColumnIndex(ID);
				int pubIdIndex = cursor.getColumnIndex(PUBID);
				int versionIndex = cursor.getColumnIndex(VERSION);
				int isDefaultIndex = cursor.getColumnIndex(ISDEFAULT);
				int servicesIndex = cursor.getColumnIndex(SERVICES);
				int extendIndex = cursor.getColumnIndex(EXTEND);
				int lastUpdateTimeIndex = cursor.getColumnIndex(LASTUPDATETIME);
				int numberIndex = cursor.getColumnIndex(NUMBER);
				int signIndex = cursor.getColumnIndex(SIGN);
				int areaCodeIndex = cursor.getColumnIndex(AREACODE);
				int stateIndex = cursor.getColumnIndex(STATE);
				while (cursor.moveToNext()) {
					JSONObject item = new JSONObject();
					item.put(ID, cursor.getInt(idIndex));
					item.put(PUBID, cursor.getLong(pubIdIndex));
					String version = cursor.getString(versionIndex);
					if(StringUtils.isNull(version)) {
						version = "0";
					}
					item.put(VERSION, version);
					item.put(ISDEFAULT, cursor.getInt(isDefaultIndex));
					item.put(LASTUPDATETIME, cursor.getLong(lastUpdateTimeIndex));
					item.put(NUMBER, cursor.getString(numberIndex));
					item.put(SIGN, cursor.getString(signIndex));
					item.put(AREACODE, cursor.getString(areaCodeIndex));
					item.put(STATE, cursor.getInt(stateIndex));
					putParsedObject(item, EXTEND, cursor.getString(extendIndex));
					putParsedArray(item, SERVICES, cursor.getString(servicesIndex));
					array.put(item);
				}
			}
		} catch(Throwable e) {

		}
	}
	// Writes a batch of JSON items. With DEFAULT, all default rows are deleted first and every
	// item is inserted, so the batch replaces the stored default set. With 0, each item updates
	// the rows that match its area code, number and sign, or is inserted if none match. Any other
	// value inserts without a lookup. Each item has its own try block and cursor, so a bad item is
	// skipped without stopping the rest.
	public static void saveServices(JSONArray services, long lastUpdateTime, int isDefault) {
		if(services == null || services.length() <= 0) {
			return;
		}
		try {
			int size = services.length();
			String table = TABLE_NAME;
			if(isDefault == DEFAULT) {
				try {
					String whereClause = " isDefault = ?";
					String[] whereArgs = {"1"};
					DBManager.delete(table, whereClause, whereArgs);
				} catch(Throwable e) {

				}
			}
			for(int i = 0; i < size; i++) {
				XyCursor cursor = null;
				try {
					JSONObject service = services.optJSONObject(i);
					if(service == null) {
						continue;
					}
					try {
						String number = service.optString("number");
						String sign = service.optString("sign");
						String areaCode = service.optString("areaCode");
						long pubId = service.optLong("pubId");
						int state = service.optInt("state");
						String where = null;
						String[] whereArgs = null;
						if (isDefault == 0) {
							List<String> params = new ArrayList<String>();
							StringBuffer sb = new StringBuffer();
							sb.append(" areaCode = ? ");
							// An empty area code is matched as 'CN', the column default that an
							// insert without areaCode would store.
							params.add(StringUtils.isNull(areaCode) ? "CN" : areaCode);
							sb.append(" AND number = ? ");
							params.add(number);
							if(StringUtils.isNull(sign)) {
								sb.append(" AND sign IS NULL ");
							} else {
								sb.append(" AND sign = ? ");
								params.add(sign);
							}
							where = sb.toString();
							whereArgs = params.toArray(new String[params.size()]);
							cursor = DBManager.query(table, new String[]{PUBID}, where, whereArgs);
						}
						ContentValues values = new ContentValues();
						values.put(PUBID, pubId);
						// The stored isDefault comes from the item's extend.isDefault (1 when
						// missing), not from the isDefault argument.
						int exisIsDefault = getIsDefault(service);
						JSONArray serviceArr = service.optJSONArray(SERVICES);
						JSONObject extend = service.optJSONObject("extend");
						values.put(ISDEFAULT, exisIsDefault);
						values.put(LASTUPDATETIME, lastUpdateTime);
						putIfNotEmpty(values, NUMBER, number);
						putIfNotEmpty(values, SIGN, sign);
						putIfNotEmpty(values, AREACODE, areaCode);
						values.put(STATE, state);
						// Example: a non-default save of a state-0 item writes only pubId,
						// isDefault, lastUpdateTime, number, sign, areaCode and state, so an
						// update keeps the row's current version, services and extend. State -1
						// stores empty strings for services and extend.
						if(isDefault == 1 || state != STATE_PENDING) {
							values.put(VERSION, service.optString(VERSION, "0"));
							values.put(SERVICES, (state != STATE_INVALID && serviceArr != null) ? serviceArr.toString() : "");
							values.put(EXTEND, (state != STATE_INVALID && extend != null) ? extend.toString() : "");
						}
						// The lookup ran only for isDefault 0, so otherwise the cursor is null and
						// the item is inserted. The update reuses the lookup's where clause, so it
						// changes every matching row.
						if (isDefault == 0 && cursor != null && cursor.getCount() > 0) {
							DBManager.update(table, values, where, whereArgs);
						} else {
							DBManager.insert(table, values);
						}
					} catch(Throwable e) {
						//ignore
					}
				} catch (Throwable e) {
					//ignore
				} finally {
					XyCursor.closeCursor(cursor, true);
				}
			}
		} catch(Throwable e) {
			//ignore
		}
	}
	// Applies the same per-item rules as the loop body of saveServices to a single object, without
	// deleting any default rows first.
	private static void saveService(JSONObject service, long lastUpdateTime, int isDefault) {
		if(service == null) {
			return;
		}
		XyCursor cursor = null;
		try {
			String number = service.optString("number");
			String sign = service.optString("sign");
			String areaCode = service.optString("areaCode");
			long pubId = service.optLong("pubId");
			int state = service.optInt("state");
			String where = null;
			String[] whereArgs = null;
			if (isDefault == 0) {
				List<String> params = new ArrayList<String>();
				StringBuffer sb = new StringBuffer();
				sb.append(" areaCode = ? ");
				params.add(StringUtils.isNull(areaCode) ? "CN" : areaCode);
				sb.append(" AND number = ? ");
				params.add(number);
				if(StringUtils.isNull(sign)) {
					sb.append(" AND sign IS NULL ");
				} else {
					sb.append(" AND sign = ? ");
					params.add(sign);
				}
				where = sb.toString();
				whereArgs = params.toArray(new String[params.size()]);
				cursor = DBManager.query(TABLE_NAME, new String[]{PUBID}, where, whereArgs);
			}
			ContentValues values = new ContentValues();
			values.put(PUBID, pubId);
			int exisIsDefault = getIsDefault(service);
			JSONArray serviceArr = service.optJSONArray(SERVICES);
			JSONObject extend = service.optJSONObject("extend");
			values.put(ISDEFAULT, exisIsDefault);
			values.put(LASTUPDATETIME, lastUpdateTime);
			putIfNotEmpty(values, NUMBER, number);
			putIfNotEmpty(values, SIGN, sign);
			putIfNotEmpty(values, AREACODE, areaCode);
			values.put(STATE, state);
			if(isDefault == 1 || state != STATE_PENDING) {
				values.put(VERSION, service.optString(VERSION, "0"));
				values.put(SERVICES, (state != STATE_INVALID && serviceArr != null) ? serviceArr.toString() : "");
				values.put(EXTEND, (state != STATE_INVALID && extend != null) ? extend.toString() : "");
			}
			if (isDefault == 0 && cursor != null && cursor.getCount() > 0) {
				DBManager.update(TABLE_NAME, values, where, whereArgs);
			} else {
				DBManager.insert(TABLE_NAME, values);
			}
		} catch(Throwable e) {
			//ignore
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}
	// Sets key to the parsed object only for non-empty text. Text that is not a JSON object is
	// ignored, and the key stays absent.
	private static void putParsedObject(JSONObject service, String key, String source) {
		try {
			if(!TextUtils.isEmpty(source)) {
				service.put(key, new JSONObject(source));
			}
		} catch(Throwable e) {
			//ignore
		}
	}
	// Returns true for null, for state -1, and when services is missing, not an array, or empty. A
	// missing state reads as 0 and does not count as empty.
	public static boolean isEmptyService(JSONObject service) {
		if(service == null) {
			return true;
		}
		int state = service.optInt("state");
		if(state == -1) {
			return true;
		}
		JSONArray arr = service.optJSONArray("services");
		return arr != null ? arr.length() <= 0 : true;
	}
	// Reads isDefault from the nested extend object. It falls back to 1 for a null service, a
	// missing extend, or a missing or non-numeric value; for example, extend {"isDefault":0} gives
	// 0.
	private static int getIsDefault(JSONObject service) {
		if(service == null) {
			return 1;
		}
		JSONObject extend = service.optJSONObject("extend");
		if(extend == null) {
			return 1;
		}
		return extend.optInt(ISDEFAULT, 1);
	}
	private static void putParsedArray(JSONObject service, String key, String source) {
		try {
			if(!TextUtils.isEmpty(source)) {
				service.put(key, new JSONArray(source));
			}
		} catch (Throwable e) {
			//ignore
		}
	}
	private final static String DROP_TABLE_SQL = " DROP TABLE IF EXISTS "
			+ TABLE_NAME;
	// A row inserted without version, lastUpdateTime, isDefault, areaCode or state gets '0', 0, 0,
	// 'CN' or 0 respectively. The saves above always write isDefault, lastUpdateTime and state
	// explicitly.
	public final static String CREATE_ACCOUNT_SERVICES_SQL = "create table  if not exists "
			+ TABLE_NAME
			+ " ("
			+ ID
			+ " INTEGER PRIMARY KEY,"
			+ PUBID
			+ " LONG,"
			+ VERSION
			+ " TEXT DEFAULT '0',"
			+ LASTUPDATETIME
			+ " LONG DEFAULT '0',"
			+ ISDEFAULT
			+ " INTEGER DEFAULT '0',"
			+ SERVICES
			+ " TEXT,"
			+ NUMBER
			+ " TEXT,"
			+ SIGN
			+ " TEXT,"
			+ AREACODE
			+ " TEXT DEFAULT 'CN',"
			+ STATE
			+ " INTEGER DEFAULT '0',"
			+ EXTEND
			+ " TEXT" + " )";
	
}
