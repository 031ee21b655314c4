/*
 * Singleton DAO for tb_num_areacode in the SdkDBManager database, built on one shared static Table
 * that declares no columns here. onUpgrade calls loadSchema on that Table through the manager, and
 * prepareValues, getTableName and getPrimaryKey all read from the same Table.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class NumAreaDao extends BaseDao {

    private static Table table = new Table("tb_num_areacode", false, false);

    public static NumAreaDao getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        return table.extractValues(param);
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return SdkDBManager.getInstance();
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
        // The db handle and both version numbers go unused; the manager instance is passed to
        // loadSchema on every upgrade call, whatever the versions.
        table.loadSchema(SdkDBManager.getInstance());
    }

    private static class LazyHolder {
        private static final NumAreaDao INSTANCE = new NumAreaDao();
    }
}
