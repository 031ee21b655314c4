/*
 * Singleton DAO for tb_pull_data in the PublicServiceDBManager database. Each row has an
 * auto-incremented id, an integer type, a required data text and a required status integer.
 * prepareValues narrows JSON to these columns, onUpgrade creates the table on a fresh database,
 * and getColumnMapper returns a new CamelMapper on each call.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PullDataDao extends BaseDao {

    private static Table table = new Table("tb_pull_data");

    static {
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new IntegerColumn("type"));
        // data and status are not null and have no default, so SQLite rejects any insert that
        // lacks either one.
        table.addColumn(new TextColumn("data").setNotNull());
        table.addColumn(new IntegerColumn("status").setNotNull());
    }

    private PullDataDao() {
    }

    public static PullDataDao getInstance() {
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
        // The table is created only for a database starting at version 0.
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final PullDataDao INSTANCE = new PullDataDao();
    }
}
