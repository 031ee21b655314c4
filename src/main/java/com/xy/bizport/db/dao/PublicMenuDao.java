/*
 * Singleton DAO for tb_public_menu_info in the SdkDBManager database. Its final static Table
 * declares no columns here. onUpgrade loads the schema through the manager, and the other
 * overrides take the name, key and value filtering from that one Table.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class PublicMenuDao extends BaseDao {
    private static final Table table = new Table("tb_public_menu_info", false, false);

    public static PublicMenuDao getInstance() {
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
       // This runs regardless of the version numbers, and db goes unused.
       table.loadSchema(SdkDBManager.getInstance());
    }

    private static class LazyHolder {
        private static final PublicMenuDao INSTANCE = new PublicMenuDao();
    }
}
