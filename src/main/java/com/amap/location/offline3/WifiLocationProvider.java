/*
 * Creates the access point table with the same columns as the cell table; IF NOT EXISTS lets
 * create run on every open without failing.
 */
package com.amap.location.offline3;

import com.amap.location.support.database.Database;

/** The AP table of OffLocation.db: downloaded positions of access points (micro-degrees, seconds). */
public class WifiLocationProvider {
	private static final String createSql = "CREATE TABLE IF NOT EXISTS AP ( id LONG PRIMARY KEY, lat INTEGER, "
			+ "lng INTEGER, acc INTEGER, conf INTEGER, timestamp LONG, frequency INTEGER DEFAULT 0);";

	public static void create(Database db) {
		db.execSql(createSql);
	}
}
