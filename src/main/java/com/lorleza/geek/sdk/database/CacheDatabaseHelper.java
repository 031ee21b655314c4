/*
 * Opens the SDK's SQLite database through a lazily created, process-wide singleton and builds or
 * migrates its schema from the per-table SQL generator classes. getInstance needs GeekCore's
 * context to be set. It opens a writable connection at once, which is when SQLiteOpenHelper runs
 * onCreate or onUpgrade, and keeps that connection in a static field that getDatabase returns.
 * Each migration helper catches and prints its own Throwable, so one failing statement does not
 * stop the later steps. closeDatabase clears both statics, so the next getInstance reopens the
 * database.
 */
package com.lorleza.geek.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.util.ByteEncoder;

/**
 * SQLite helper for the SDK database. Manages database creation and upgrades.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
	public static final String databaseName = ByteEncoder.unscrambleToString(new byte[] {});
	/**
	 * volatile is what makes the double-checked locking in getInstance see a fully built helper
	 * from other threads.
	 */
	private static volatile CacheDatabaseHelper instance = null;
	private static SQLiteDatabase database = null;

	/**
	 * Returns the singleton instance of the database helper. Requires Context to be available from GeekCore.
	 */
	public static CacheDatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (CacheDatabaseHelper.class) {
				if (instance == null) {
					try {
						// With a null context nothing is created and null is returned; a later
						// call tries again.
						Context context = GeekCore.getInstance().context;
						if (context != null) {
							CacheDatabaseHelper helper = new CacheDatabaseHelper(context);
							// The database is opened before instance is published, so a caller
							// that sees a non-null instance also finds database set. An exception
							// here leaves both unset.
							database = helper.getWritableDatabase();
							instance = helper;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Both onCreate and the end of every onUpgrade path run these statements, so fresh and
	 * upgraded databases get the same tables. There is no catch here; a failure inside onUpgrade
	 * propagates to SQLiteOpenHelper.
	 */
	private static void createTables(SQLiteDatabase db) {
		db.execSQL(ApTableSql.createTableSql());
		db.execSQL(ApTableSql.createIndexSql());
		db.execSQL(PairTableSql.createTableSql());
		db.execSQL(KeyValueTableSql.createTableSql());
		db.execSQL(NameTableSql.createTableSql());
	}

	/**
	 * Returns the current SQLiteDatabase instance, or null if not initialized.
	 */
	public static SQLiteDatabase getDatabase() {
		return database;
	}

	private static void createIndexesV10(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.createIndexesV10Step1Sql());
			db.execSQL(ScanRecordTableSql.createIndexesV10Step2Sql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the database and resets singleton references.
	 */
	public static synchronized void closeDatabase() {
		// Only an open connection is closed; the statics are cleared either way.
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
		// With instance null, the next getInstance builds a new helper and opens a new connection.
		instance = null;
	}

	private CacheDatabaseHelper(Context context) {
		// 13 is the version SQLiteOpenHelper compares with the stored one to choose onCreate or
		// onUpgrade. Raising it needs a matching case in onUpgrade's switch.
		super(context, databaseName, null, 13);
	}

	private static void upgradeToV9(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.upgradeToV9Step1Sql());
			db.execSQL(ScanRecordTableSql.upgradeToV9Step2Sql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV8(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.upgradeToV8Sql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV7(SQLiteDatabase db) {
		try {
			db.execSQL(ConfigTableSql.createTableSql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV6(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.upgradeToV6Step1Sql());
			db.execSQL(ScanRecordTableSql.upgradeToV6Step2Sql());
			db.execSQL(ScanRecordTableSql.upgradeToV6Step3Sql());
			// The two table contents are emptied after the scan-record statements; the tables
			// themselves stay.
			db.execSQL(GenericTableSql.deleteAllSql());
			db.execSQL(CacheTableSql.deleteAllSql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV5(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.upgradeToV5Sql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV4(SQLiteDatabase db) {
		try {
			db.execSQL(GenericTableSql.createTableSql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private static void upgradeToV3(SQLiteDatabase db) {
		try {
			db.execSQL(ScanRecordTableSql.upgradeToV3Sql());
			db.execSQL(ScanRecordTableSql.createTableSql());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// All creates share one try, so the first failing statement skips every create after
			// it for this database.
			db.execSQL(CacheTableSql.createTableSql());
			db.execSQL(ScanRecordTableSql.createTableSql());
			db.execSQL(GenericTableSql.createTableSql());
			db.execSQL(ConfigTableSql.createTableSql());
			createTables(db);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/** Handles database version upgrades by sequentially applying migration steps from the current version. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Fall-through switch: each case runs its own steps and then all later ones.
		switch (oldVersion) {
		// Versions 1 and 2 create the cache table first, then fall through into case 3.
		case 1:
		case 2:
			try {
				db.execSQL(CacheTableSql.createTableSql());
			} catch (Throwable e) {
				e.printStackTrace();
			}

		case 3:
			// Versions up to 3 skip the version 4 statements
			upgradeToV3(db);
			upgradeToV4(db);
			upgradeToV5(db);
			upgradeToV6(db);
			upgradeToV7(db);
			upgradeToV8(db);
			upgradeToV9(db);
			createIndexesV10(db);
			createTables(db);
			// This break keeps versions 1 to 3 out of the case 4 chain, which would run the same
			// steps a second time.
			break;
		// Example: oldVersion 9 enters at case 9 and runs upgradeToV8, upgradeToV9,
		// createIndexesV10 and createTables, then stops at the break.
		case 4:
			try {
				db.execSQL(ScanRecordTableSql.upgradeFromV4Step1Sql());
				db.execSQL(ScanRecordTableSql.upgradeFromV4Step2Sql());
				db.execSQL(ScanRecordTableSql.upgradeFromV4Step3Sql());
				db.execSQL(ScanRecordTableSql.upgradeFromV4Step4Sql());
			} catch (Throwable e) {
				e.printStackTrace();
			}

		case 5:
			upgradeToV4(db);
		case 6:
			upgradeToV5(db);
		case 7:
			upgradeToV6(db);
		case 8:
			upgradeToV7(db);
		case 9:
			upgradeToV8(db);
		case 10:
			upgradeToV9(db);
		case 11:
			createIndexesV10(db);
		case 12:
			createTables(db);
			break;
		// An oldVersion outside 1 to 12 changes nothing.
		default:
			// No migration for other versions
			break;
		}
	}
}
