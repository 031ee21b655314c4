/*
 * Abstract base around one SQLiteDatabase, which must be passed in through setDatabase before any
 * query; subclasses supply only the name and version. Every read path (query, rawQuery, queryOne,
 * rawQueryFirst) ends in toList, and each closes its cursor in a finally block even when the read
 * throws. prepare checks sqlite_master to tell a new table from an existing one before running the
 * DAO's onUpgrade.
 */
package com.xy.bizport.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.BaseDao;
import com.xy.bizport.db.dao.ColumnMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SQLite database of the SDK. Rows come back as JSONObjects keyed by column name. Each DAO's
 * table is prepared once per process on its first use: its onUpgrade gets oldVersion 0 when the
 * table does not exist yet, else the database's version.
 */
public abstract class DatabaseManager {

    private SQLiteDatabase database;

    /**
     * Names of the tables this manager has already prepared; prepare's lock guards it.
     */
    private final Set<String> preparedTables = new HashSet<>();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public synchronized void prepare(BaseDao dao) {
        String table = dao.getTableName();
        // Set.add returns false for a name that is already present, so later calls for the same
        // table do nothing.
        if (preparedTables.add(table)) {
            int version = getDatabaseVersion();
            // With database version 3, for example, a missing table gives onUpgrade(db, 0, 3) and
            // an existing one gives onUpgrade(db, 3, 3).
            int oldVersion = queryOne("sqlite_master", "name=? AND type='table'", new String[]{table}) == null ? 0 : version;
            dao.onUpgrade(getDatabase(), oldVersion, version);
        }
    }

    public JSONObject queryOne(String table, String where, String[] args) {
        // A limit of "1" makes SQLite return at most one row, and null columns selects all of
        // them.
        List<JSONObject> rows = query(table, null, where, args, null, "1", null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JSONObject queryOne(String sql) {
        return rawQueryFirst(sql);
    }

    public JSONObject rawQueryFirst(String sql, String... args) {
        List<JSONObject> rows = rawQuery(sql, args, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JSONObject> rawQuery(String sql, String[] args) {
        return rawQuery(sql, args, null);
    }

    public List<JSONObject> rawQuery(String sql, String[] args, ColumnMapper mapper) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            return toList(cursor, mapper);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<JSONObject> query(String table, String[] columns, String where, String[] args, String orderBy,
            String limit, ColumnMapper mapper) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, where, args, null, null, orderBy, limit);
            return toList(cursor, mapper);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void execSQL(String sql, Object[] args) {
        getDatabase().execSQL(sql, args);
    }

    private static List<JSONObject> toList(Cursor cursor, ColumnMapper mapper) {
        List<JSONObject> rows = new ArrayList<>();
        String[] names = cursor.getColumnNames();
        // An empty result gives an empty list, never null, which the queryOne and rawQueryFirst
        // callers turn into null.
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < names.length; i++) {
                // A mapper renames each column key; without one, the cursor's own column name is
                // used.
                String key = mapper == null ? names[i] : mapper.map(names[i]);
                try {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(key, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(key, cursor.getDouble(i));
                            break;
                        // NULL columns are left out of the row, so the key is absent rather than
                        // holding JSONObject.NULL.
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        // Text columns, and any type not matched above, are read with getString.
                        default:
                            row.put(key, cursor.getString(i));
                    }
                } catch (JSONException e) {
                    LogManager.e("DatabaseManager", "bad column " + key, e);
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
