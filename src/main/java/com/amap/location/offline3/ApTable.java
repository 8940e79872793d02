/*
 * Creates the "AP" table through the given Database, if it is absent: rows keyed by a LONG id,
 * with a LONG originid, and frequency and time columns that default to 0.
 */
package com.amap.location.offline3;

import com.amap.location.support.database.Database;

public class ApTable {
	public static String idColumn = "id";
	public static String originIdColumn = "originid";
	public static String frequencyColumn = "frequency";
	public static String timeColumn = "time";

	/**
	 * The column-name fields are public and not final, but this statement is built once at class
	 * initialization, so assigning them later does not change the schema created here.
	 */
	private static final String createSql = "CREATE TABLE IF NOT EXISTS "
			+ "AP" + " ( " + idColumn + " LONG PRIMARY KEY, " + originIdColumn
			+ " LONG, " + frequencyColumn + " INTEGER DEFAULT 0, "
			+ timeColumn + " LONG DEFAULT 0" + ");";

	public static void create(Database db) {
		db.execSql(createSql);
	}
}
