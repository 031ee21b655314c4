/*
 * Generic table access that concrete DAOs specialise with a table name, primary key, database
 * manager and value filter. Every call reaches the database through getDatabase, which first lets
 * the manager prepare this DAO. Writes pass a row through toColumns (key renaming), then
 * prepareValues (the DAO's filter), then toValues (ContentValues). Where-based writes take their
 * bind arguments from the same row through whereArgs. Reads return the rows that the manager's
 * rawQuery builds from the SQL.
 */
package com.xy.bizport.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One table of a DatabaseManager's database, read and written as JSONObjects. Values pass through
 * prepareValues before they are written; where clauses take their values as parameters. The
 * "...ByWhere" forms (insertOrUpdate, update, saveAll with a where) bind each "column=?" of the
 * clause to that column's value in the row.
 */
public abstract class BaseDao {

    /**
     * Captures the column name of each "name = ?" in a where clause, with spaces allowed around
     * "="; e.g. "num=? AND status = ?" yields num, then status.
     */
    private static final Pattern WHERE_COLUMN = Pattern.compile("(\\w+)\\s*=\\s*\\?");

    public abstract String getTableName();

    public abstract String getPrimaryKey();

    public abstract DatabaseManager getDatabaseManager();

    protected abstract JSONObject prepareValues(JSONObject param);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Rows are written under their column names unless a DAO maps their keys to them. */
    protected ColumnMapper getColumnMapper() {
        return null;
    }

    /**
     * Every access goes through here so that the manager runs prepare for this DAO before the
     * database is handed out; methods that call the manager directly call this first for that
     * step.
     */
    public SQLiteDatabase getDatabase() {
        DatabaseManager manager = getDatabaseManager();
        manager.prepare(this);
        return manager.getDatabase();
    }

    public List<JSONObject> query(String where, String... args) {
        return query(where, args, null, null, null);
    }

    public List<JSONObject> query(String where, String[] args, String groupBy, String having, String orderBy) {
        // Called only for the prepare step; the result is unused because the manager runs the SQL.
        getDatabase();
        // The clauses are concatenated into the SQL text, so only where's values are bound, and a
        // null part is left out; e.g. where "type=?" with orderBy "id" gives SELECT * FROM t WHERE
        // type=? ORDER BY id.
        String sql = "SELECT * FROM " + getTableName() + (where == null ? "" : " WHERE " + where)
                + (groupBy == null ? "" : " GROUP BY " + groupBy) + (having == null ? "" : " HAVING " + having)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        return getDatabaseManager().rawQuery(sql, args, null);
    }

    public List<JSONObject> queryList(String where, String... args) {
        return query(where, args);
    }

    public List<JSONObject> queryAll() {
        return query(null);
    }

    public List<JSONObject> rawQuery(String sql, String... args) {
        getDatabase();
        return getDatabaseManager().rawQuery(sql, args, null);
    }

    public JSONObject queryFirst(String where, String... args) {
        List<JSONObject> rows = query(where, args, null, null, null);
        // Null when nothing matches; with several matches, the first row in the query's order is
        // returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JSONObject queryOne(String where, String... args) {
        return queryFirst(where, args);
    }

    public JSONObject queryById(Object id) {
        // The id is bound as text, e.g. 5 becomes "5", and a null id becomes the string "null".
        return queryFirst(getPrimaryKey() + "=?", String.valueOf(id));
    }

    public JSONObject findById(Object id) {
        return queryById(id);
    }

    public JSONObject queryByKey(Object key) {
        return queryById(key);
    }

    public long insert(JSONObject row) {
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        return getDatabase().insert(getTableName(), null, toValues(prepareValues(toColumns(row))));
    }

    public void insertAll(List<JSONObject> rows) {
        // Rows are inserted one by one; an insert that fails returns -1 and the loop goes on.
        for (JSONObject row : rows) {
            insert(row);
        }
    }

    public void insertAll(JSONArray rows) {
        insertAll(toList(rows));
    }

    /** Inserts the row, or replaces the row with the same primary key. */
    public long save(JSONObject row) {
        // CONFLICT_REPLACE removes the row that clashes on the primary key (or another unique
        // constraint) and then inserts this one, so columns missing from the new row are not
        // carried over from the old one.
        return getDatabase().insertWithOnConflict(getTableName(), null, toValues(prepareValues(toColumns(row))),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveAll(JSONArray rows) {
        saveAll(toList(rows));
    }

    public void saveAll(List<JSONObject> rows) {
        // One transaction covers all the saves, so they commit together; if any save throws,
        // endTransaction runs without setTransactionSuccessful and all of them are rolled back.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (JSONObject row : rows) {
                save(row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveAll(JSONArray rows, String where) {
        // Each row is matched by its own values for the where's columns; e.g. where "type=?"
        // updates the rows whose type equals this row's type, or else inserts the row.
        for (JSONObject row : toList(rows)) {
            insertOrUpdate(row, where);
        }
    }

    public void insertOrUpdateAll(JSONArray rows) {
        // Delegates to saveAll, so rows are matched only by primary key.
        saveAll(rows);
    }

    /** Updates the rows that where selects (its values taken from the row), else inserts it. */
    public long insertOrUpdate(JSONObject row, String where) {
        // Returns the number of updated rows when any matched, otherwise the new row id from
        // insert (or -1).
        int count = update(row, where);
        return count > 0 ? count : insert(row);
    }

    /** Deletes the rows that where selects (its values taken from the row), then inserts it. */
    public long insertOrReplace(JSONObject row, String where) {
        // The delete and the insert are separate calls with no transaction of their own; the
        // where's arguments come from the row after key mapping.
        getDatabase().delete(getTableName(), where, whereArgs(toColumns(row), where));
        return insert(row);
    }

    public int update(JSONObject row, String where) {
        // The row is mapped once here so that both the values and the where arguments use column
        // names.
        row = toColumns(row);
        return getDatabase().update(getTableName(), toValues(prepareValues(row)), where, whereArgs(row, where));
    }

    /** Updates the row with the same primary key. */
    public int update(JSONObject row) {
        // whereArgs reads the primary-key value from the row itself, so a row without it binds "".
        return update(row, getPrimaryKey() + "=?");
    }

    public int delete(String where, String... args) {
        return getDatabase().delete(getTableName(), where, args);
    }

    /** Deletes the row with the same primary key. */
    public int delete(JSONObject row) {
        // Uses the mapped row so that a renamed key still finds the primary-key column; a missing
        // key makes opt return null, which is bound as "null".
        return deleteById(toColumns(row).opt(getPrimaryKey()));
    }

    public int deleteById(Object id) {
        return delete(getPrimaryKey() + "=?", String.valueOf(id));
    }

    public int deleteWhere(String where, String... args) {
        return delete(where, args);
    }

    /**
     * These calls act on the database returned by getDatabase, so a caller can group several calls
     * on the same manager between begin and end.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The row with each key renamed to its column by the DAO's mapper. */
    private JSONObject toColumns(JSONObject row) {
        ColumnMapper mapper = getColumnMapper();
        // Without a mapper, the row itself is used, not a copy.
        if (mapper == null || row == null) {
            return row;
        }
        JSONObject columns = new JSONObject();
        for (Iterator<String> keys = row.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                // If two keys map to the same column, the one iterated later overwrites the
                // earlier one; a pair that put rejects is dropped.
                columns.put(mapper.map(key), row.opt(key));
            } catch (JSONException e) {
            }
        }
        return columns;
    }

    private static String[] whereArgs(JSONObject row, String where) {
        List<String> args = new ArrayList<>();
        // Arguments follow the order of the matches, which is the order of the ? placeholders only
        // when each is written as column=?; a placeholder in any other form gets no argument.
        Matcher m = WHERE_COLUMN.matcher(where);
        while (m.find()) {
            // A column missing from the row binds the empty string.
            args.add(row.optString(m.group(1)));
        }
        return args.toArray(new String[0]);
    }

    private static List<JSONObject> toList(JSONArray rows) {
        List<JSONObject> list = new ArrayList<>();
        // A null array gives an empty list, and elements that are not objects are skipped.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                list.add(row);
            }
        }
        return list;
    }

    private static ContentValues toValues(JSONObject json) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Null or JSONObject.NULL becomes an SQL NULL.
            if (value == null || value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }
}
