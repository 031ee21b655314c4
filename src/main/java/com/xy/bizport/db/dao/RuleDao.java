/*
 * Singleton DAO for tb_rule in the PublicServiceDBManager database, one row per publish_id. Each
 * row holds rule and service ids, rule type, rule data and restraint text, channel fields, an
 * action, start and end times, an SDK version string, service extension text, a state, the publish
 * time and a service priority. prepareValues filters incoming JSON to these columns, onUpgrade
 * creates the table on a fresh database, and getColumnMapper supplies a CamelMapper.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class RuleDao extends BaseDao {

    private static Table table = new Table("tb_rule", false, false);

    static {
        // The key is publish_id, not rule_id, and rule_id carries no unique mark, so one rule_id
        // can appear in several rows.
        table.addColumn(new IntegerColumn("publish_id").setPrimaryKey());
        table.addColumn(new IntegerColumn("rule_id"));
        table.addColumn(new IntegerColumn("service_id"));
        table.addColumn(new IntegerColumn("rule_type"));
        table.addColumn(new TextColumn("rule_data"));
        table.addColumn(new TextColumn("rule_restrain"));
        table.addColumn(new TextColumn("channel"));
        table.addColumn(new TextColumn("channel_ui_version"));
        table.addColumn(new TextColumn("channel_extend"));
        table.addColumn(new TextColumn("action"));
        table.addColumn(new IntegerColumn("start_time"));
        table.addColumn(new IntegerColumn("end_time"));
        table.addColumn(new TextColumn("sdk_version"));
        table.addColumn(new TextColumn("service_extend"));
        table.addColumn(new IntegerColumn("state"));
        table.addColumn(new IntegerColumn("publish_time"));
        // Rows written without a priority read back 0 through this default.
        table.addColumn(new IntegerColumn("service_priority").setIntegerDefault(0L));
    }

    public static RuleDao getInstance() {
        return RuleDao.LazyHolder.INSTANCE;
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
        // Only version 0 triggers creation, so columns appended to the list above are not added to
        // existing databases by this method.
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final RuleDao INSTANCE = new RuleDao();
    }
}
