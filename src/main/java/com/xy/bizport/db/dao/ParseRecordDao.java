/*
 * Singleton DAO for tb_parse_record in the PublicServiceDBManager database, one row per text id.
 * The static block fixes the column list once per class load. prepareValues narrows incoming JSON
 * to those columns through the two-argument extractValues, and onUpgrade creates the table from
 * the same list on a fresh database.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class ParseRecordDao extends BaseDao {

    private static Table table = new Table("tb_parse_record");
    static {
        // The key is text and not auto-incremented, unlike the integer keys of PublicInfoDataDao
        // or PullDataDao.
        table.addColumn(new TextColumn("id").setPrimaryKey());
        table.addColumn(new TextColumn("num"));
        table.addColumn(new IntegerColumn("msg_time"));
        table.addColumn(new TextColumn("msg_id"));
        table.addColumn(new TextColumn("content"));
        // From here most columns come in pairs of an integer status and an integer time for each
        // step (sign, co_rec, menu_rec, base_parse, scene_res, service_match, bubble), and
        // base_parse also has a count. Table creation runs only at version 0, so a column added
        // here reaches existing databases only if onUpgrade also alters the table.
        table.addColumn(new IntegerColumn("sign_status"));
        table.addColumn(new TextColumn("sign"));
        table.addColumn(new IntegerColumn("sign_time"));
        table.addColumn(new TextColumn("rid"));
        table.addColumn(new IntegerColumn("co_rec_status"));
        table.addColumn(new IntegerColumn("co_rec_time"));
        table.addColumn(new IntegerColumn("menu_rec_status"));
        table.addColumn(new IntegerColumn("menu_rec_time"));
        table.addColumn(new IntegerColumn("base_parse_status"));
        table.addColumn(new IntegerColumn("base_parse_time"));
        table.addColumn(new IntegerColumn("base_parse_count"));
        table.addColumn(new TextColumn("title_num"));
        table.addColumn(new IntegerColumn("scene_res_status"));
        table.addColumn(new IntegerColumn("scene_res_time"));
        table.addColumn(new IntegerColumn("service_match_status"));
        table.addColumn(new IntegerColumn("service_match_time"));
        table.addColumn(new IntegerColumn("bubble_status"));
        table.addColumn(new IntegerColumn("bubble_time"));
        table.addColumn(new TextColumn("extend"));
    }

    private ParseRecordDao() {
    }

    public static ParseRecordDao getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected JSONObject prepareValues(JSONObject param) {
        // Uses the two-argument form with false, as PublicInfoDataDao and PublicInfoDataRecordDao
        // do; the other DAOs here call the one-argument form.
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

    private static class LazyHolder {
        private static final ParseRecordDao INSTANCE = new ParseRecordDao();
    }
}
