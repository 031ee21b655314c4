/*
 * Describes the tb_public_query table of the public-service database. A static Table holds its
 * columns, and BaseDao uses the overrides here for the database manager, table name, primary key
 * and the values taken from a JSON row.
 */
package cn.com.xy.sms.sdk.publicservice.query;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.BaseDao;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class PublicQueryDao extends BaseDao{

    /**
     * Shared by all instances; its columns are defined in onUpgrade.
     */
    private static Table table = new Table("tb_public_query");

    @Override
    protected JSONObject prepareValues( JSONObject json ) {
        return table.extractValues(json);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("number").setNotNull());
        table.addColumn(new TextColumn("sign"));
        table.addColumn(new TextColumn("area_code"));
        table.addColumn(new IntegerColumn("query_time"));
        if (oldVersion <= 2) {
            db.execSQL(table.buildCreateSql());
        }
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
}
