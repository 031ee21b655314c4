/*
 * Singleton DAO for tb_phone_info in the SdkDBManager database. No columns are declared here.
 * onUpgrade hands the manager to loadSchema, and prepareValues, getTableName and getPrimaryKey all
 * work from that same static Table.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class PhoneInfoDao extends BaseDao {
    private static Table table = new Table("tb_phone_info", false, false);

    public static PhoneInfoDao getInstance() {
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

    private static class LazyHolder {
        private static final PhoneInfoDao INSTANCE = new PhoneInfoDao();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // db and both version numbers are unused, so the schema is loaded on every upgrade call
        // regardless of the versions.
        table.loadSchema(SdkDBManager.getInstance());
    }
}
