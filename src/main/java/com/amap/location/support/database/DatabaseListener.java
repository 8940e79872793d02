package com.amap.location.support.database;

/**
 * Schema callbacks of an opened database: onChanged when it is created, onRowInserted on an
 * upgrade and onRowDeleted on a downgrade, the last two with the old and the new version.
 */
public interface DatabaseListener {

    void onChanged();

    void onRowInserted(int oldVersion, int newVersion);

    void onRowDeleted(int oldVersion, int newVersion);
}
