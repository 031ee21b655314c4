/*
 * Singleton DAO for tb_directive in the public-service database, with an auto-increment id, the
 * version, type, data and start_time of each directive, and its status and handle_count. The
 * schema is built once statically, and every write is filtered through table.extractValues.
 * onUpgrade creates the table only when the old version is 0.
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
 * Server directives (type and JSON data), each run once its start_time has passed: status 1 when done, handle_count tries so far.
 */
public class DirectiveDao extends BaseDao {

    private static Table table = new Table("tb_directive");

    static {
        // The key is generated, so a directive is updated through the id of a row read back; a
        // save without an id adds a new row.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new IntegerColumn("version"));
        table.addColumn(new IntegerColumn("type"));
        table.addColumn(new TextColumn("data"));
        // This and the other integer columns receive Number values from a row, which toValues
        // writes as long.
        table.addColumn(new IntegerColumn("start_time"));
        table.addColumn(new IntegerColumn("status"));
        table.addColumn(new IntegerColumn("handle_count"));
    }

    private DirectiveDao() {
    }

    public static DirectiveDao getInstance() {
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
        private static final DirectiveDao INSTANCE = new DirectiveDao();
    }
}
