/*
 * Singleton DAO for tb_rule_priority in the PublicServiceDBManager database, storing a priority
 * and a publish time per rule_id. The final static Table fixes that three-column schema.
 * prepareValues narrows JSON to it, onUpgrade creates the table on a fresh database, and
 * getColumnMapper returns a new CamelMapper.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class RulePriorityDao extends BaseDao {

    private final static Table table = new Table("tb_rule_priority", false, false);

    static {
        // With rule_id as primary key, each rule has at most one priority row.
        table.addColumn(new IntegerColumn("rule_id").setPrimaryKey());
        table.addColumn(new IntegerColumn("rule_priority"));
        table.addColumn(new IntegerColumn("rule_publish_time"));
    }

    public static RulePriorityDao getInstance() {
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
        // For example, an upgrade from 0 to any version creates the table, and an upgrade from 1
        // skips it.
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }


    private static class LazyHolder {
        private static final RulePriorityDao INSTANCE = new RulePriorityDao();
    }
}
