/*
 * Singleton DAO for tb_public_effect_info in the public-service database, holding per number, area
 * code and pub_id the data waiting to take effect, with its effect time and type, data_type,
 * status and sync_count. The schema is built once statically, and writes are filtered through
 * table.extractValues. onUpgrade creates the table only when the old version is 0.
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
 * Public-number infos, menus (data_type 1, 2) and services (3) waiting for their effect time; status 1 once applied.
 */
public class EffectInfoDao extends BaseDao {

    private static Table table = new Table("tb_public_effect_info");

    static {
        // The key is generated, so the same number and data_type can have several rows; saving by
        // primary key replaces a row only when its id is given.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("num"));
        table.addColumn(new TextColumn("area_code"));
        table.addColumn(new TextColumn("pub_id"));
        table.addColumn(new IntegerColumn("effect_time_type"));
        table.addColumn(new IntegerColumn("effect_time"));
        table.addColumn(new IntegerColumn("data_type"));
        // The payload is a single text value; whatever a row holds there is written as its
        // toString text.
        table.addColumn(new TextColumn("data"));
        table.addColumn(new IntegerColumn("status"));
        table.addColumn(new IntegerColumn("sync_count"));
    }

    private EffectInfoDao() {
    }

    public static EffectInfoDao getInstance() {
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
        private static final EffectInfoDao INSTANCE = new EffectInfoDao();
    }
}
