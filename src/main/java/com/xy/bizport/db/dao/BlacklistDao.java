/*
 * Singleton DAO for tb_blacklist in the public-service database, keyed by the integer black_type
 * with a black_value text. Its schema is built once in the static initializer, and every write is
 * filtered through table.extractValues. onUpgrade creates the table only when the database is new
 * (old version 0) and does nothing on later version changes.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

/**
 * The public-number blacklists, one row of values per black_type.
 */
public class BlacklistDao extends BaseDao {

    private static Table table = new Table("tb_blacklist");

    static {
        // Integer primary key, so saving a row with an existing black_type replaces that type's
        // row.
        table.addColumn(new IntegerColumn("black_type").setPrimaryKey());
        table.addColumn(new TextColumn("black_value"));
    }

    private BlacklistDao() {
    }

    public static BlacklistDao getInstance() {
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
        private static final BlacklistDao INSTANCE = new BlacklistDao();
    }
}
