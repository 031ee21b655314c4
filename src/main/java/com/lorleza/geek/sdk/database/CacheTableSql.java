/*
 * Supplies SQL text for a cache table with an autoincrement id and name, value and time columns.
 * deleteAllSql empties it without dropping it.
 */
package com.lorleza.geek.sdk.database;

/**
 * SQL generator for the cache table: one row per cached item, keyed by name.
 */
public final class CacheTableSql {
	private static final String TABLE = "geek_cache";

	public static String createTableSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, value VARCHAR, time INTEGER);";
	}

	public static String deleteAllSql() {
		return "DELETE FROM " + TABLE + " ;";
	}
}
