/*
 * Singleton DAO for tb_embed_pub_scene in the public-service database, where each row ties a rid
 * and plan to its number and signature lists, scene ids and trade code. The schema is built once
 * statically, and writes are filtered through table.extractValues. onUpgrade creates the table
 * only when the old version is 0.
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
 * Scenes embedded for public numbers: the numbers (num_list) and signatures (sign_list) of a public account (rid), its scene ids and trade code, for plan "1" (any signature) or "N".
 */
public class EmbedPubSceneDao extends BaseDao {

    private static Table table = new Table("tb_embed_pub_scene");

    static {
        // The key is generated, so nothing in the schema stops two rows for the same rid and plan;
        // a where-based write such as insertOrUpdate with "rid=? AND plan=?" keeps them to one.
        table.addColumn(new IntegerColumn("id").setAutoIncrement().setPrimaryKey());
        table.addColumn(new TextColumn("rid"));
        table.addColumn(new TextColumn("plan"));
        // Each list is held as one text value; the table does not split it.
        table.addColumn(new TextColumn("num_list"));
        table.addColumn(new TextColumn("sign_list"));
        table.addColumn(new TextColumn("scene_ids"));
        table.addColumn(new TextColumn("trade_code"));
    }

    private EmbedPubSceneDao() {
    }

    public static EmbedPubSceneDao getInstance() {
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
        private static final EmbedPubSceneDao INSTANCE = new EmbedPubSceneDao();
    }
}
