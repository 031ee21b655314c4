/*
 * Singleton DAO for tb_public_info_preload in the PublicServiceDBManager database. Each row has an
 * auto-incremented id, a pub_id, the text fields num, area_code and sign with declared defaults, a
 * data payload, a has_processed integer and last_net_update. The Table drives prepareValues and
 * table creation, while getTableName and getPrimaryKey return literals that repeat the Table's
 * name and key column.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PublicInfoPreloadDao extends BaseDao {

    private static Table table = new Table("tb_public_info_preload");

    static {
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("pub_id"));
        // These three columns have a default, so an insert that omits them stores that default
        // instead of NULL.
        table.addColumn(new TextColumn("num").setDefaultValue(""));
        table.addColumn(new TextColumn("area_code").setDefaultValue(""));
        table.addColumn(new TextColumn("sign").setDefaultValue(""));
        table.addColumn(new TextColumn("data"));
        table.addColumn(new IntegerColumn("has_processed"));
        //上次更新时间
        table.addColumn(new IntegerColumn("last_net_update"));
    }

    public static PublicInfoPreloadDao getInstance() {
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
        // This literal must stay equal to the name given to the Table above; renaming only one of
        // them would split this DAO between two table names.
        return "tb_public_info_preload";
    }

    @Override
    public String getPrimaryKey() {
        // Likewise matches id, the only column marked as primary key.
        return "id";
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
        private static final PublicInfoPreloadDao INSTANCE = new PublicInfoPreloadDao();
    }
}
