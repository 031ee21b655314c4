/*
 * Singleton DAO for tb_public_num_info in the SdkDBManager database, built on a static Table whose
 * schema onUpgrade loads through the manager. prepareValues adds ptype set to 1 to each value
 * object before the Table filters it.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class PublicNumberDao extends BaseDao {

    private static Table table = new Table("tb_public_num_info", false, false);

    public static PublicNumberDao getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        try {
            // JSONObject.put changes the caller's object in place, so ptype is still set on it
            // after the call. Any exception is swallowed and the values are extracted anyway.
            param.put("ptype", 1);
        } catch (Exception e) {
        }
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
        table.loadSchema(SdkDBManager.getInstance());
    }

    private static class LazyHolder {
        private static final PublicNumberDao INSTANCE = new PublicNumberDao();
    }
}
