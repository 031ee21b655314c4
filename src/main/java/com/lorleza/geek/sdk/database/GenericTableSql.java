/*
 * Builds the SQL to create a table of three VARCHAR columns with no id column, and to delete all
 * of a table's rows. CacheDatabaseHelper runs the create statement in onCreate and in the version
 * 4 migration step. It runs the delete statement in the version 6 step.
 */
package com.lorleza.geek.sdk.database;

/**
 * SQL generator for a table of three VARCHAR columns without an id column.
 */
public final class GenericTableSql {
	private static final String[] columnNames = { "", "", "" };
	private static final String[] columnTypes = { "VARCHAR", "VARCHAR", "VARCHAR" };

	public static String createTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("");
		sql.append("(");

		// Column names and types are paired by index; every column appends a comma, and the last
		// one is removed below.
		for (int i = 0; i < columnNames.length; ++i) {
			sql.append(columnNames[i]).append(" ").append(columnTypes[i]).append(",");
		}

		int lastComma = sql.lastIndexOf(",");
		sql.deleteCharAt(lastComma);
		sql.append(");");
		return sql.toString();
	}

	public static String deleteAllSql() {
		StringBuilder sql = new StringBuilder();
		// This statement has no trailing semicolon, unlike the other generators; execSQL runs it
		// the same way.
		sql.append("DELETE FROM ").append("sd1834364536047");
		return sql.toString();
	}
}
