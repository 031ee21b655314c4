/*
 * Lazily created singleton that opens its own database file at schema version 1 and gives the
 * readable handle to DatabaseManager. ConversationDao reaches the database through getInstance.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.conversation;

import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.constant.Constant;

import com.xy.bizport.db.DatabaseHelper;
import com.xy.bizport.db.DatabaseManager;
import com.xy.bizport.db.SdkDBManager;

public class ConversationDatabaseManager extends DatabaseManager {
	private volatile static DatabaseManager instance;

	private ConversationDatabaseManager() {
		DatabaseHelper databaseHelper = new DatabaseHelper(Constant.getContext(), this);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		setDatabase(db);
	}

	public static DatabaseManager getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads, and the inner null check stops two racing threads from both opening the
		// database.
		if (instance == null) {
			synchronized (SdkDBManager.class) {
				if (instance == null) {
					instance = new ConversationDatabaseManager();
				}
			}
		}
		return instance;
	}

	@Override
	public String getDatabaseName() {
		return "mz_mmssms.db";
	}

	@Override
	public int getDatabaseVersion() {
		return 1;
	}
}
