package com.amap.location.support.database;

/**
 * Callbacks identify tables and rows by int index, not by name.
 */
public interface DatabaseListener {

    void onChanged();

    void onRowInserted(int table, int row);

    void onRowDeleted(int table, int row);
}
