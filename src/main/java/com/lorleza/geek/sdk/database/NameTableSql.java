/*
 * Builds the SQL for a table with an autoincrement integer key and one VARCHAR column compared
 * with COLLATE NOCASE. It provides create, delete-all and key-counter reset statements.
 * CacheDatabaseHelper creates the table through createTables on a fresh database and at the end of
 * every upgrade path.
 */
package com.lorleza.geek.sdk.database;

public final class NameTableSql {
	private static final String[] columnNames = { "" };
	/**
	 * NOCASE makes comparisons and lookups on this column ignore ASCII letter case.
	 */
	private static final String[] columnTypes = { "VARCHAR COLLATE NOCASE" };

	public static String createTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("sd18354214336232343936");
		sql.append("(").append("sd304035").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,");

		for (int i = 0; i < columnNames.length; ++i) {
			sql.append(columnNames[i]).append(" ").append(columnTypes[i]).append(",");
		}

		// Removing the final comma closes the column list; each loop pass adds one comma.
		int lastComma = sql.lastIndexOf(",");
		sql.deleteCharAt(lastComma);
		sql.append(");");
		return sql.toString();
	}

	public static String deleteAllSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("sd18354214336232343936").append(" ;");
		return sql.toString();
	}

	public static String resetSequenceSql() {
		StringBuilder sql = new StringBuilder();
		// Zeroing the table's row in sqlite_sequence makes the next insert restart ids at 1.
		sql.append("UPDATE sqlite_sequence SET seq = 0 WHERE name = '").append("sd18354214336232343936").append("';");
		return sql.toString();
	}
}
