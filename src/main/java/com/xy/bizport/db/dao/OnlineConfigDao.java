/*
 * Singleton DAO for tb_online_config in the PublicServiceDBManager database. The static block
 * declares four columns with key_name as the text primary key. prepareValues filters incoming JSON
 * through that schema, and onUpgrade builds the table from the same definitions when the database
 * is new.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class OnlineConfigDao extends BaseDao {

    private static Table table = new Table("tb_online_config");
    static {
        // key_name is both primary key and marked not null, so each row needs a key and no two
        // rows can share one.
        table.addColumn(new TextColumn("key_name").setPrimaryKey().setNotNull());
        table.addColumn(new TextColumn("key_value"));
        table.addColumn(new TextColumn("extend_val"));
        table.addColumn(new IntegerColumn("version"));
    }

    private OnlineConfigDao() {
    }

    public static OnlineConfigDao getInstance() {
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
        // Only a fresh database (old version 0) gets the CREATE statement; upgrades from any later
        // version leave the table as it is.
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final OnlineConfigDao INSTANCE = new OnlineConfigDao();
    }
}
