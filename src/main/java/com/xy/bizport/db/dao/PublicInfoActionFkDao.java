/*
 * Singleton DAO for tb_public_info_action_fk in the PublicServiceDBManager database, with five
 * text columns keyed by a text id. prepareValues narrows incoming JSON to those columns, and
 * onUpgrade creates the table for any database older than version 3.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PublicInfoActionFkDao extends BaseDao {

    private static Table table = new Table("tb_public_info_action_fk");

    static {
        // Every column, the key included, is declared text, so SQLite text affinity stores numbers
        // written here as text.
        table.addColumn(new TextColumn("id").setPrimaryKey());
        table.addColumn(new TextColumn("pnum"));
        table.addColumn(new TextColumn("md"));
        table.addColumn(new TextColumn("ad"));
        table.addColumn(new TextColumn("dt"));
    }

    public static PublicInfoActionFkDao getInstance() {
        return PublicInfoActionFkDao.LazyHolder.INSTANCE;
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
        // Runs for old versions 0, 1 and 2, so a brand-new database and one upgraded from 1 or 2
        // both get the table; from version 3 upward this step is skipped.
        if(oldVersion < 3){
            db.execSQL(table.buildCreateSql());
        }
    }

    private static class LazyHolder {
        private static final PublicInfoActionFkDao INSTANCE = new PublicInfoActionFkDao();
    }
}
