/*
 * Keeps encrypted location records in a local SQLite table and hands them back as JSON. The single
 * instance must be opened with a Context before use; until then, insert and delete do nothing and
 * queries return an empty array. A trigger caps the table at a row limit by dropping the oldest
 * rows after each insert. The public methods are synchronized, and each one gets the database from
 * the helper and closes it before returning.
 */
package com.baidu.map.mecp.location.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.map.mecp.util.Codec;
import com.baidu.map.mecp.util.Log2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationStore {
    /**
     * Null until open() is called; every public method checks it first.
     */
    private DbHelper dbHelper;

    private LocationStore() {
    }

    /**
     * The holder class delays creating the instance until getInstance() first loads it, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static LocationStore instance = new LocationStore();
    }

    public static LocationStore getInstance() {
        return SingletonHolder.instance;
    }

    private class DbHelper extends SQLiteOpenHelper {
        /**
         * Maximum row count kept by the trigger; the constructor always overwrites this default.
         */
        private int limit = 10000;

        private DbHelper(Context context, int limit) {
            super(context, "mecp_locdata.db", null, 1);
            this.limit = limit;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_TABLE_SQL = new StringBuffer()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append("locdatas")
                    .append(" (")
                    .append("id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("time")
                    .append(" INTEGER, ")
                    .append("info")
                    .append(" TEXT);").toString();
            db.execSQL(CREATE_TABLE_SQL);

            // After an insert pushes the count above limit, the trigger deletes count minus limit
            // rows with the smallest time: with limit 10000 and 10001 rows, the one oldest row
            // goes.
            String CREATE_TRIGGER_SQL = new StringBuffer()
                    .append("CREATE TRIGGER IF NOT EXISTS ")
                    .append("delete_till_limit")
                    .append(" AFTER INSERT ON ")
                    .append("locdatas")
                    .append(" WHEN ")
                    .append("(SELECT COUNT(*) FROM ")
                    .append("locdatas")
                    .append(")>").append(limit).append(" BEGIN\n")
                    .append("    DELETE FROM ")
                    .append("locdatas")
                    .append(" WHERE ")
                    .append("id")
                    .append(" IN  (SELECT ")
                    .append("id")
                    .append(" FROM ")
                    .append("locdatas")
                    .append(" ORDER BY ")
                    .append("time")
                    .append(" LIMIT (SELECT COUNT(*)-").append(limit)
                    .append(" FROM ")
                    .append("locdatas")
                    .append(" ));\nEND;\n").toString();
            // The limit is written into the trigger text, and onCreate runs only when the database
            // is first created, so a later open with another limit leaves the old cap in place.
            db.execSQL(CREATE_TRIGGER_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Single schema version, nothing to upgrade
        }
    }

    public void open(Context context) {
        open(context, 10000);
    }

    /**
     * Each call replaces the helper; the limit matters only if this helper creates the database.
     */
    public void open(Context context, int limit) {
        dbHelper = new DbHelper(context, limit);
    }

    public synchronized void insert(long time, String info) {
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("time", time);
            // If encryption throws, the row is still inserted, with its time and no info value.
            values.put("info", Codec.encrypt(info));
        } catch (Exception e) {
            Log2.log("DB save encrypt exception");
        }
        db.insert("locdatas", null, values);
        db.close();
    }

    public synchronized void deleteByIds(List<String> ids) {
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder str = new StringBuilder();
        //add id list to string
        boolean start = true;
        for (String id : ids) {
            if (!start) {
                str.append(',');
            }
            // ids are escaped as SQL literals
            str.append(id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
            start = false;
        }
        String CMD = new StringBuffer()
                .append("DELETE FROM ")
                .append("locdatas")
                .append(" WHERE ")
                .append("id")
                .append(" IN  (")
                .append(str.toString()).append(");").toString();
        db.execSQL(CMD);
        db.close();
    }

    public synchronized JSONArray queryRecent(int count) {
        JSONArray arr = new JSONArray();
        if (dbHelper == null) {
            return arr;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows come in ascending time order, so up to count of the oldest records are returned.
        String CMD = new StringBuffer()
                .append("SELECT * FROM ")
                .append("locdatas")
                .append(" ORDER BY ")
                .append("time")
                .append(" LIMIT ")
                .append(count)
                .toString();
        Cursor cursor = db.rawQuery(CMD, new String[]{});
        String msg = "getLDC decrypt exception";
        try {
            try {
                while (cursor.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    // The id and time are read back as strings, and info is decrypted before it
                    // goes into the JSON object.
                    obj.put("id",
                            cursor.getString(cursor.getColumnIndex(
                                    "id")));
                    obj.put("time",
                            cursor.getString(cursor.getColumnIndex(
                                    "time")));
                    obj.put("info",
                            Codec.decrypt(cursor.getString(cursor.getColumnIndex(
                                    "info"))));
                    arr.put(obj);
                }
                return arr;
            } catch (JSONException e) {
                msg = "getLDC json exception";
            } catch (Exception e) {
                //不需要干任何事，可能存在脏数据
            }
            // Either failure stops the loop. A JSON error logs its own message, any other
            // exception, such as a row that fails to decrypt, logs the decrypt message, and the
            // rows read before the failure are returned.
            Log2.log(msg);
        } finally {
            cursor.close();
            db.close();
        }
        return arr;
    }
}
