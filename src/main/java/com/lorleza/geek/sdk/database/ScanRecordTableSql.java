/*
 * Generates SQL for the scan record table: an autoincrement id followed by every name in
 * columnNames as VARCHAR, plus two indexes on start time and connected SSID. The upgrade methods
 * return these same statements for each schema step, mostly drop then create, so upgrading
 * discards existing rows. Steps must run in order, since creating an index needs the table to
 * exist.
 */
package com.lorleza.geek.sdk.database;

import com.lorleza.geek.sdk.config.Constants;

/**
 * SQL generator for the scan record table (one row per SceneRecord). Older tables are
 * rebuilt on upgrade: their rows are only pending uploads.
 */
public final class ScanRecordTableSql {
	private static final String TABLE = "geek_scan_record";
	/**
	 * Column order here sets column order in the created table. A name added here only appears in
	 * newly created tables, because CREATE TABLE IF NOT EXISTS leaves an existing table unchanged.
	 */
	private static final String[] columnNames = { Constants.CM_RECORD_ID, Constants.CM_START_TIME, Constants.CM_TIMESTAMP,
			Constants.CM_WIFI_INFO, Constants.CM_CONNECT_SSID, Constants.CM_CONNECT_BSSID, Constants.CM_CONNECT_MAC_ADDRESS,
			Constants.CM_MAC_ADDRESS, Constants.CM_IS_WIFI_CONN_STATE, Constants.CM_IS_TPAS_SERVER, Constants.CM_AREA_ID,
			Constants.CM_TPAS_SSID, Constants.CM_TPAS_BSSID, Constants.CM_SIGNAL_STRENGTH, Constants.CM_LINK_SPEED,
			Constants.CM_LATITUDE, Constants.CM_LONGITUDE, Constants.CM_DHCP_SERVER_ADDRESS, Constants.CM_IP_ADDRESS,
			Constants.CM_MOBILE_CARRIER, Constants.CM_LOCATION_PROVIDER, Constants.CM_LOCATION_COUNTRY, Constants.CM_NETWORK_TYPE,
			Constants.CM_MCC, Constants.CM_MNC, Constants.CM_TMSII, Constants.CM_IMSII, Constants.CM_CUSTOM_DATA,
			Constants.CM_CUSTOM_DATA_TYPE, Constants.CM_SDV_DATA };

	public static String createTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE);
		sql.append("(").append("id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,");
		for (String column : columnNames) {
			sql.append(column).append(" VARCHAR,");
		}
		// Removes the last comma, after the final column, so for columns a and b the text ends "a
		// VARCHAR,b VARCHAR" before the closing parenthesis. With no columns it removes the comma
		// after id.
		sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append(");");
		return sql.toString();
	}

	private static String dropTableSql() {
		return "DROP TABLE IF EXISTS " + TABLE + ";";
	}

	public static String createIndexesV10Step1Sql() {
		return "CREATE INDEX IF NOT EXISTS " + TABLE + "_time ON " + TABLE + "(" + Constants.CM_START_TIME + ");";
	}

	public static String createIndexesV10Step2Sql() {
		return "CREATE INDEX IF NOT EXISTS " + TABLE + "_ssid ON " + TABLE + "(" + Constants.CM_CONNECT_SSID + ");";
	}

	public static String upgradeToV3Sql() {
		return dropTableSql();
	}

	public static String upgradeFromV4Step1Sql() {
		return dropTableSql();
	}

	public static String upgradeFromV4Step2Sql() {
		return createTableSql();
	}

	public static String upgradeFromV4Step3Sql() {
		return createIndexesV10Step1Sql();
	}

	public static String upgradeFromV4Step4Sql() {
		return createIndexesV10Step2Sql();
	}

	/**
	 * Creates without dropping, so it has no effect if the table already exists.
	 */
	public static String upgradeToV5Sql() {
		return createTableSql();
	}

	public static String upgradeToV6Step1Sql() {
		return dropTableSql();
	}

	public static String upgradeToV6Step2Sql() {
		return createTableSql();
	}

	public static String upgradeToV6Step3Sql() {
		return createIndexesV10Step1Sql();
	}

	public static String upgradeToV8Sql() {
		return createTableSql();
	}

	public static String upgradeToV9Step1Sql() {
		return dropTableSql();
	}

	public static String upgradeToV9Step2Sql() {
		return createTableSql();
	}
}
