/*
 * Singleton DAO for tb_public_info in the SdkDBManager database, sharing one static Table across
 * all calls. That Table gets no columns here. onUpgrade loads its schema through the manager on
 * each upgrade, and prepareValues, getTableName and getPrimaryKey all read from it.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class PublicInfoDao extends BaseDao {
    private static Table table = new Table("tb_public_info", false, false);

    public static PublicInfoDao getInstance() {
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
        private static final PublicInfoDao INSTANCE = new PublicInfoDao();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither db nor the version numbers are used; loadSchema receives the SdkDBManager
        // instance every time this runs.
        table.loadSchema(SdkDBManager.getInstance());
    }
}
