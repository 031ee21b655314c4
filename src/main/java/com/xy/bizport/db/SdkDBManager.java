/*
 * Singleton view of the SDK's shared database that opens nothing itself: by overriding getDatabase
 * it always hands out the connection DBManager keeps, so its name and version are only reported.
 */
package com.xy.bizport.db;

import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.db.DBManager;

/**
 * The SDK's own database (DBManager's duoqu_sdk.db), read and written through the bizport DAOs.
 */
public class SdkDBManager extends DatabaseManager {

    private SdkDBManager() {
    }

    public static SdkDBManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public String getDatabaseName() {
        return "duoqu_sdk.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return DBManager.getSQLiteDatabase();
    }

    private static class LazyHolder {
        private static final SdkDBManager INSTANCE = new SdkDBManager();
    }
}
