/*
 * Stores one rule record per scene id in tb_scene_reg, through the public service database
 * manager: the black and white rule texts and an integer version. The schema lives in a static
 * Table, so the column list, primary key and value extraction all depend on onUpgrade having built
 * it.
 */
package cn.com.xy.sms.sdk.scenereg.storage;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.BaseDao;
import com.xy.bizport.db.schema.IntegerColumn;
import com.xy.bizport.db.schema.Table;
import com.xy.bizport.db.schema.TextColumn;

import org.json.JSONObject;

public class SceneRegDao extends BaseDao {

    private static class InstanceHolder {
        private static final SceneRegDao instance = new SceneRegDao();
    }

    public static SceneRegDao getInstance() {
        return SceneRegDao.InstanceHolder.instance;
    }

    private static Table table = new Table("tb_scene_reg");

    private SceneRegDao() {
    }

    @Override
    protected JSONObject prepareValues(JSONObject json) {
        return table.extractValues(json);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Columns go onto the shared static table before buildCreateSql runs. getPrimaryKey and
        // prepareValues read the same table, so they see these columns only after this has run.
        table.addColumn(new TextColumn("sid").setPrimaryKey());

        table.addColumn(new TextColumn("white"));
        table.addColumn(new TextColumn("black"));

        table.addColumn(new IntegerColumn("version"));

        // The CREATE statement is built from the columns added just above.
        sqLiteDatabase.execSQL(table.buildCreateSql());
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
