/*
 * Persists configuration entries in one database table keyed by key name and reads them back as
 * JSON. saveAll passes each incoming JSON object through filterValidColumns (which relies on
 * toSnakeCase and isValidColumn), then stampTimes, then toContentValues. It then upserts the entry
 * by trying an update before an insert. queryByKeyName and queryMaxLong read from the same table,
 * whose schema comes from getCreateTableSql. The public methods swallow errors, so callers never
 * get an exception, only a missing write, a null or a 0.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalOnlineConfig {
    /**
     * The *_COLUMN names are used in SQL and ContentValues; the *_FIELD names are the keys
     * queryByKeyName returns, which are camelCase except for the two timestamps.
     */
    private final static String TABLE_NAME         = "tb_local_online_config";
    private static String       KEY_NAME_COLUMN    = "key_name";
    private static String       KEY_VALUE_COLUMN   = "key_value";
    private static String       EXTEND_VAL_COLUMN  = "extend_val";
    private static String       VERSION_COLUMN     = "version";
    private static String       CREATED_AT_COLUMN  = "created_at";
    private static String       UPDATED_AT_COLUMN  = "updated_at";
    private static String       KEY_NAME_FIELD     = "keyName";
    private static String       KEY_VALUE_FIELD    = "keyValue";
    private static String       VERSION_FIELD      = "version";
    private static String       EXTEND_VAL_FIELD   = "extendVal";
    private static String       CREATED_AT_FIELD   = "created_at";
    private static String       UPDATED_AT_FIELD   = "updated_at";

    /**
     * key_name is the primary key, so the table holds at most one row per key; both timestamps
     * default to 0 when an insert omits them.
     */
    public static String getCreateTableSql() {
        StringBuffer createtSql = new StringBuffer();
        createtSql.append(" create table if not exists ");
        createtSql.append(TABLE_NAME);
        createtSql.append(" (" + KEY_NAME_COLUMN + " TEXT PRIMARY KEY,");
        createtSql.append(KEY_VALUE_COLUMN + " TEXT,");
        createtSql.append(EXTEND_VAL_COLUMN + " TEXT,");
        createtSql.append(VERSION_COLUMN + " TEXT,");
        createtSql.append(CREATED_AT_COLUMN + " long DEFAULT '0',");
        createtSql.append(UPDATED_AT_COLUMN + " long DEFAULT '0')");
        return createtSql.toString();
    }

    /**
     * Lowercases the first character, and turns an uppercase letter into "_" plus its lowercase
     * form only when a lowercase letter follows it. For example, "extendVal" becomes "extend_val"
     * and "specialUpdatedAt" becomes "special_updated_at", but "keyID" stays "keyID" because
     * neither capital is followed by a lowercase letter. Names already in snake_case pass through
     * unchanged.
     */
    private static String toSnakeCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder result = new StringBuilder();
        result.append(str.substring(0, 1).toLowerCase());
        for (int i = 1; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i + 1 < str.length() && Character.isLowerCase(str.charAt(i + 1))) {
                    result.append("_");
                    c = Character.toLowerCase(c);
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Matching ignores case, which covers capitals that toSnakeCase leaves in place.
     */
    private static boolean isValidColumn(String columnName) {
        return columnName.equalsIgnoreCase(KEY_NAME_COLUMN) || columnName.equalsIgnoreCase(KEY_VALUE_COLUMN)
                || columnName.equalsIgnoreCase(EXTEND_VAL_COLUMN) || columnName.equalsIgnoreCase(VERSION_COLUMN)
                || columnName.equalsIgnoreCase(UPDATED_AT_COLUMN) || columnName.equalsIgnoreCase(CREATED_AT_COLUMN);
    }

    /**
     * Unknown keys other than the special_updated_at marker are dropped and every kept value is
     * stored as a string. A null input gives an
     * empty object.
     */
    private static JSONObject filterValidColumns(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    String snakeKey = toSnakeCase(key);
                    if (isValidColumn(snakeKey) || "special_updated_at".equals(snakeKey))
                        result.put(snakeKey, jsonObject.optString(key));
                } catch (Exception e) {

                }
            }
        }
        return result;
    }
    
    /***
     * Saves each configuration entry: rows matching the key name are updated, others are inserted.
     */
    public static void saveAll(JSONArray jsonArray) {
        try {
        	JSONArray jsonArrayAdd = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every entry is filtered and stamped before any database write, so each object
                // holds only known columns plus the timestamps from stampTimes.
                JSONObject data = stampTimes(filterValidColumns(jsonArray.optJSONObject(i)));
                jsonArrayAdd.put(data);
            }
            // An empty input array returns without touching the database.
            if (jsonArrayAdd.length() <= 0) {
                return;
            }
            for (int i = 0; i < jsonArrayAdd.length(); i++) {
                JSONObject jObject = jsonArrayAdd.optJSONObject(i);
                ContentValues contentValues = toContentValues(jObject);

                // After stampTimes this key is present, so created_at is dropped from the update
                // and an existing row keeps its original creation time.
                boolean hasCreatedAtColumn = contentValues.containsKey(CREATED_AT_COLUMN);
                if (hasCreatedAtColumn) {
                    contentValues.remove(CREATED_AT_COLUMN);
                }

                // Zero affected rows means no row with this key name exists yet, so the entry is
                // inserted instead.
                int rows = DBManager.update(TABLE_NAME, contentValues, KEY_NAME_COLUMN + "=?",
                        new String[] { jObject.optString(KEY_NAME_COLUMN) });

                if (rows <= 0) {
                    if (hasCreatedAtColumn) {
                        // A new row's created_at is set to its updated_at value, so a preserved
                        // updated_at of 100 gives created_at 100; ContentValues converts the
                        // stored string to a long.
                        long createdAt = contentValues.containsKey(UPDATED_AT_COLUMN) ? contentValues
                                .getAsLong(UPDATED_AT_COLUMN) : System.currentTimeMillis();
                        contentValues.put(CREATED_AT_COLUMN, createdAt);
                    }
                    DBManager.insert(TABLE_NAME, contentValues);
                }
            }
        } catch (Throwable e) {

        }
    }

    public static JSONObject queryByKeyName(String keyName) {
        XyCursor jCursor = null;
        try {
            String[] columns = { KEY_NAME_COLUMN, KEY_VALUE_COLUMN, EXTEND_VAL_COLUMN, VERSION_COLUMN, UPDATED_AT_COLUMN,
                    CREATED_AT_COLUMN };
            // Because key_name is the primary key, at most one row can match and only the first is
            // read.
            jCursor = DBManager.query(TABLE_NAME, columns, KEY_NAME_COLUMN + "=?", new String[] { keyName });
            if (jCursor != null && jCursor.moveToFirst()) {
                JSONObject result = new JSONObject();

                // Every column is read as a string, timestamps included, so callers get for
                // example "100" rather than a number.
                result.put(KEY_NAME_FIELD, jCursor.getString(jCursor.getColumnIndex(KEY_NAME_COLUMN)));
                result.put(KEY_VALUE_FIELD, jCursor.getString(jCursor.getColumnIndex(KEY_VALUE_COLUMN)));
                result.put(EXTEND_VAL_FIELD, jCursor.getString(jCursor.getColumnIndex(EXTEND_VAL_COLUMN)));
                result.put(VERSION_FIELD, jCursor.getString(jCursor.getColumnIndex(VERSION_COLUMN)));
                result.put(UPDATED_AT_FIELD, jCursor.getString(jCursor.getColumnIndex(UPDATED_AT_COLUMN)));
                result.put(CREATED_AT_FIELD, jCursor.getString(jCursor.getColumnIndex(CREATED_AT_COLUMN)));

                return result;
            }
        } catch (Throwable e) {

        } finally {
            if (jCursor != null) {
                XyCursor.closeCursor(jCursor, true);
            }
        }
        // Reached when no row matches or the query throws.
        return null;
    }

    /**
     * Always sets created_at to the current time. The special_updated_at marker is removed first,
     * and updated_at keeps its incoming value only if the marker was present and the object
     * already has updated_at; otherwise it becomes now. For example, {key_name:"a",
     * updated_at:"100", special_updated_at:"1"} keeps updated_at 100, while the same object
     * without the marker gets the current time.
     */
    private static JSONObject stampTimes(JSONObject data) {
        try {
            data.put(CREATED_AT_COLUMN, System.currentTimeMillis());
            data.put(UPDATED_AT_COLUMN, data.remove("special_updated_at") != null && data.has("updated_at") ? data
                    .optLong("updated_at") : System.currentTimeMillis());
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each value is stored in its string form, including the long timestamps that stampTimes
     * added.
     */
    private static ContentValues toContentValues(JSONObject json) {
        ContentValues cv = new ContentValues();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            cv.put(key, json.optString(key));
        }
        return cv;
    }
    
    /**
     * column is placed directly into the SQL text, so it must name a column of this table. The
     * method returns that column's largest value, or 0 when no row comes back or the query throws.
     */
    public static long queryMaxLong(String column) {
		XyCursor jCursor = null;
		try {
			String sql = "SELECT MAX(" + column + ") AS result FROM " + TABLE_NAME;
			jCursor = DBManager.rawQuery(sql, null);
			if (jCursor != null && jCursor.moveToFirst()) {
				return jCursor.getLong(jCursor.getColumnIndex("result"));
			}
		} catch (Throwable e) {

		} finally {
			if (jCursor != null) {
				XyCursor.closeCursor(jCursor, true);
			}
		}
		return 0;
	}
}
