/*
 * Singleton DAO for tb_jar_list in the public-service database, a single-column table of names.
 * The schema is built once statically, and writes are filtered through table.extractValues.
 * onUpgrade creates the table only when the old version is 0.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

/**
 * The parser jars the SDK holds, by name.
 */
public class JarListDao extends BaseDao {

    private static Table table = new Table("tb_jar_list");

    static {
        // The name is both the key and not null, so saving an existing name replaces its row, and
        // a write that leaves the name null fails the constraint.
        table.addColumn(new TextColumn("name").setPrimaryKey().setNotNull());
    }

    private JarListDao() {
    }

    public static JarListDao getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        return table.extractValues(param);
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return PublicServiceDBManager.getInstance();
    }

    @Override
    public String getTableName() {
        return table.getName();
    }

    @Override
    public String getPrimaryKey() {
        return table.getPrimaryKey();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    private static class LazyHolder {
        private static final JarListDao INSTANCE = new JarListDao();
    }
}
