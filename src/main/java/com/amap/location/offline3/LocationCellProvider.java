/*
 * Creates the cell table if it is missing; IF NOT EXISTS makes repeated calls harmless, and
 * frequency starts at 0 for new rows.
 */
package com.amap.location.offline3;

import com.amap.location.support.database.Database;

/** The CL table of OffLocation.db: downloaded positions of cells (micro-degrees, seconds). */
public class LocationCellProvider {
	private static final String createSql = "CREATE TABLE IF NOT EXISTS CL ( id LONG PRIMARY KEY, lat INTEGER, "
			+ "lng INTEGER, acc INTEGER, conf INTEGER, timestamp LONG, frequency INTEGER DEFAULT 0);";

	public static void create(Database db) {
		db.execSql(createSql);
	}
}
