/*
 * Singleton DAO for tb_public_info_fk in the PublicServiceDBManager database: nine text columns
 * keyed by a text id. prepareValues narrows incoming JSON to those columns. onUpgrade creates the
 * table for databases below version 3, the same condition PublicInfoActionFkDao uses, so both
 * tables appear in the same upgrade.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PublicInfoFkDao extends BaseDao {

    private static Table table = new Table("tb_public_info_fk");

    static {
        // All nine columns, the key included, are text, so values written here take SQLite text
        // affinity.
        table.addColumn(new TextColumn("id").setPrimaryKey());
        table.addColumn(new TextColumn("pnum"));
        table.addColumn(new TextColumn("s"));
        table.addColumn(new TextColumn("ar"));
        table.addColumn(new TextColumn("rid"));
        table.addColumn(new TextColumn("ac"));
        table.addColumn(new TextColumn("rc"));
        table.addColumn(new TextColumn("sd"));
        table.addColumn(new TextColumn("dt"));
    }

    public static PublicInfoFkDao getInstance() {
        return PublicInfoFkDao.LazyHolder.INSTANCE;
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
        // For example, an upgrade from version 2 to anything newer creates the table, and an
        // upgrade from version 3 skips it.
        if(oldVersion < 3){
            db.execSQL(table.buildCreateSql());
        }
    }

    private static class LazyHolder {
        private static final PublicInfoFkDao INSTANCE = new PublicInfoFkDao();
    }
}
