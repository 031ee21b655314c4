/*
 * Singleton DAO over the "conversations" table, stored in the database that
 * ConversationDatabaseManager opens. BaseDao does the querying and writing, while this class
 * supplies the table name, the primary key and the filtering of column values. The holder class
 * creates the instance lazily on the first getInstance call, and the JVM's class-initialisation
 * rules make that happen exactly once.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.conversation;

import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.dao.BaseDao;
import com.xy.bizport.db.schema.Table;

import org.json.JSONObject;

public class ConversationDao extends BaseDao {
    private static Table conversationTable = new Table("conversations", false, false);

    public static ConversationDao getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected JSONObject prepareValues(JSONObject data) {
        return conversationTable.extractValues(data);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return ConversationDatabaseManager.getInstance();
    }

    @Override
    public String getTableName() {
        return conversationTable.getName();
    }

    @Override
    public String getPrimaryKey() {
        return conversationTable.getPrimaryKey();
    }

    private static class InstanceHolder {
        private static final ConversationDao instance = new ConversationDao();
    }
}
