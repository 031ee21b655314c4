/*
 * Singleton DAO for tb_block_record in the public-service database, holding an auto-increment id,
 * an integer type, a block_time text and a data text. The schema is built once in the static
 * initializer, and writes are filtered through table.extractValues. onUpgrade creates the table
 * only when the old version is 0 and does nothing on later changes.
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
 * Blocked accounts (type 1) and menus (type 2) of the public-number service, each kept with the time its block ends.
 */
public class BlockRecordDao extends BaseDao {

    private static Table table = new Table("tb_block_record");

    static {
        // The key is generated, so an insert or save without an id always adds a new record;
        // updating or deleting by primary key needs the id from a row read back.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new IntegerColumn("type"));
        table.addColumn(new TextColumn("block_time"));
        table.addColumn(new TextColumn("data"));
    }

    private BlockRecordDao() {
    }

    public static BlockRecordDao getInstance() {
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
        private static final BlockRecordDao INSTANCE = new BlockRecordDao();
    }
}
