/*
 * Returns one CREATE statement; config_key is the primary key, so each key can appear only once.
 */
package com.lorleza.geek.sdk.database;

/**
 * SQL generator for the config table: key/value pairs from the server config.
 */
public final class ConfigTableSql {
	public static String createTableSql() {
		return "CREATE TABLE IF NOT EXISTS geek_config(config_key VARCHAR PRIMARY KEY NOT NULL, config_value VARCHAR);";
	}
}
