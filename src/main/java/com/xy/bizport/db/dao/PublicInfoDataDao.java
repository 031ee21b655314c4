/*
 * Singleton DAO for tb_public_info_data in the PublicServiceDBManager database. Each row has an
 * auto-incremented integer id, a phone number, sign and area code, a public_data text payload and
 * a state column defaulting to 0. prepareValues narrows JSON to these columns through the
 * two-argument extractValues, onUpgrade creates the table on a fresh database, and getColumnMapper
 * supplies a CamelMapper.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PublicInfoDataDao extends BaseDao {

    private static Table table = new Table("tb_public_info_data");

    static {
        // Because id auto-increments, inserts may leave it out and SQLite assigns the next value,
        // e.g. 1, 2, 3 for the first three rows of an empty table.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("phone_num"));
        table.addColumn(new TextColumn("sign"));
        table.addColumn(new TextColumn("area_code"));
        table.addColumn(new TextColumn("public_data"));
        // A row inserted without state reads back 0 through this default.
        table.addColumn(new IntegerColumn("state").setIntegerDefault(0L));
    }

    /**
     * With the constructor private, the LazyHolder instance is the only one that can exist.
     */
    private PublicInfoDataDao() {
    }

    public static PublicInfoDataDao getInstance() {
        return PublicInfoDataDao.LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        return table.extractValues(param, false);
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

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final PublicInfoDataDao INSTANCE = new PublicInfoDataDao();
    }
}
