/*
 * Singleton DAO for tb_public_info_record in the PublicServiceDBManager database. Each row has an
 * auto-incremented id plus phone number, sign, area code, an md5 text column, a request count and
 * the last error message. prepareValues narrows JSON to these columns with the two-argument
 * extractValues, and getColumnMapper returns a new CamelMapper on each call.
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
 * 公号服务请求记录
 */
public class PublicInfoDataRecordDao extends BaseDao {

    private static Table table = new Table("tb_public_info_record");

    static {
        // Inserts can omit id and SQLite fills it in.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("phone_num"));
        table.addColumn(new TextColumn("sign"));
        table.addColumn(new TextColumn("area_code"));
        table.addColumn(new TextColumn("md5"));
        //公号请求次数
        table.addColumn(new IntegerColumn("request_count"));
        //最后的错误信息
        table.addColumn(new TextColumn("last_error_msg"));
    }

    /**
     * Private, so callers must go through getInstance.
     */
    private PublicInfoDataRecordDao() {
    }

    public static PublicInfoDataRecordDao getInstance() {
        return PublicInfoDataRecordDao.LazyHolder.INSTANCE;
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
        // The test includes version 3 itself, so upgrades from 0, 1, 2 or 3 all run the CREATE
        // statement, while upgrades from 4 or higher do nothing here.
        if (oldVersion <= 3) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final PublicInfoDataRecordDao INSTANCE = new PublicInfoDataRecordDao();
    }

}
