/*
 * DAO for tb_service_priority in the PublicServiceDBManager database, one row per service_id
 * holding its priority and publish time. prepareValues narrows JSON to those three columns,
 * onUpgrade creates the table only when the old version is 0, and getColumnMapper hands back a new
 * CamelMapper on each call.
 */
package com.xy.bizport.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class ServicePriorityDao extends BaseDao {

    private static Table table = new Table("tb_service_priority");

    static {
        // service_id is the primary key, so each service holds at most one priority row.
        table.addColumn(new IntegerColumn("service_id").setPrimaryKey());
        table.addColumn(new IntegerColumn("service_priority"));
        table.addColumn(new IntegerColumn("service_publish_time"));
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
        // Databases upgrading from version 1 or later skip creation entirely.
        if (oldVersion == 0) {
            db.execSQL(table.buildCreateSql());
        }
    }

    @Override
    protected ColumnMapper getColumnMapper() {
        return new CamelMapper();
    }

    private static class LazyHolder {
        private static final ServicePriorityDao INSTANCE = new ServicePriorityDao();
    }
}
