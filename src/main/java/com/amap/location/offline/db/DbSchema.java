/*
 * Creates table LCL if absent; lat and lng hold degrees times 1000000, timestamp holds seconds,
 * and frequency starts at 0.
 */
package com.amap.location.offline.db;

import com.amap.location.support.database.Database;

public class DbSchema {
   public static void createTables(Database db) {
      db.execSql("CREATE TABLE IF NOT EXISTS LCL ( id LONG PRIMARY KEY, main INTEGER, lat INTEGER, lng INTEGER, acc INTEGER, conf INTEGER, nb VARCHAR, timestamp LONG, frequency INTEGER DEFAULT 0);");
   }
}
