/*
 * Creates the "CL" table through the given Database, if it is absent, with the same columns as
 * ApTable except that originid is TEXT rather than LONG.
 */
package com.amap.location.offline3;

import com.amap.location.support.database.Database;

public class CellTable {
	public static String idColumn = "id";
	public static String originIdColumn = "originid";
	public static String frequencyColumn = "frequency";
	public static String timeColumn = "time";

	/**
	 * Built once at class initialization from the non-final column-name fields, so changing those
	 * fields afterwards does not change the created schema.
	 */
	private static final String createSql = "CREATE TABLE IF NOT EXISTS "
			+ "CL" + " ( " + idColumn + " LONG PRIMARY KEY, " + originIdColumn
			+ " TEXT, " + frequencyColumn + " INTEGER DEFAULT 0, " + timeColumn
			+ " LONG DEFAULT 0" + ");";

	public static void create(Database db) {
		db.execSql(createSql);
	}
}
