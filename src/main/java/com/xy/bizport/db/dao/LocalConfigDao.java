/*
 * Singleton DAO for tb_local_config in the public-service database, storing an l_value and an
 * lextend_value under each l_key. The schema is built once statically, and writes are filtered
 * through table.extractValues. onUpgrade creates the table only when the old version is 0.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

/**
 * Local settings of the public-number service, one row per l_key.
 */
public class LocalConfigDao extends BaseDao {

    private static Table table = new Table("tb_local_config");

    static {
        // The text key is not null, so save on an existing l_key replaces both of its values, and
        // a write without a key fails.
        table.addColumn(new TextColumn("l_key").setPrimaryKey().setNotNull());
        table.addColumn(new TextColumn("l_value"));
        table.addColumn(new TextColumn("lextend_value"));
    }

    private LocalConfigDao() {
    }

    public static LocalConfigDao getInstance() {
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
        private static final LocalConfigDao INSTANCE = new LocalConfigDao();
    }
}
