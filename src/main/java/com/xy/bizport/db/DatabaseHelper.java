/*
 * SQLiteOpenHelper that takes its name and version from a DatabaseManager when constructed. Both
 * lifecycle hooks are empty, so opening only creates the file and stores the version number.
 */
package com.xy.bizport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database a DatabaseManager names, at its version. The tables are made by the DAOs
 * (DatabaseManager.prepare), so creating and upgrading the file needs nothing here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, DatabaseManager manager) {
        super(context, manager.getDatabaseName(), null, manager.getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
