/*
 * A checked exception whose message names the missing table.
 */
package com.amap.location.support.database;

public class TableNotFoundException extends Exception {

    public TableNotFoundException(String tableName) {
        super("table " + tableName + " not exist!");
    }
}
