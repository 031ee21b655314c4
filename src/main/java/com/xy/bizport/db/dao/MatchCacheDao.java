/*
 * Singleton DAO for the tb_match_cache table in the database run by SdkDBManager, keyed by column
 * id. prepareValues hands the caller's JSON back unchanged, and onUpgrade does nothing, so this
 * class neither filters values nor creates or alters the table.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;

import org.json.JSONObject;

public class MatchCacheDao extends BaseDao {
    public static MatchCacheDao getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        return param;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The holder class is initialized only when getInstance first reads INSTANCE, and JVM class
     * initialization runs once, so one instance is built without explicit locking.
     */
    private static class LazyHolder {
        private static final MatchCacheDao INSTANCE = new MatchCacheDao();
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return SdkDBManager.getInstance();
    }

    @Override
    public String getTableName() {
        return "tb_match_cache";
    }

    @Override
    public String getPrimaryKey() {
        return "id";
    }
}
