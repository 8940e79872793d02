package com.amap.location.support.database;

import java.util.List;

/**
 * Calls that need an existing table may throw TableNotFoundException. delete, dropTable, execSql
 * and runSql do not declare it.
 */
public interface Database {

    /**
     * Opens the database; the listener is told when the schema is created, upgraded or downgraded.
     */
    void open(DatabaseListener databaseListener);

    void dropTable(String table);

    <T> void insertAll(String table, List<T> items) throws TableNotFoundException;

    long insert(String table, ContentValues2 values) throws TableNotFoundException;

    long insertWithConflict(String table, String nullColumnHack, ContentValues2 initialValues, int conflictAlgorithm) throws TableNotFoundException;

    int delete(String table, String whereClause, String[] whereArgs);

    int update(String table, ContentValues2 values, String whereClause, String[] whereArgs) throws TableNotFoundException;

    RecordCursor rawQuery(String table, String sql, String[] selectionArgs) throws TableNotFoundException;

    RecordCursor query(String table, String[] columns, String where, String[] args, String orderBy, String limit) throws TableNotFoundException;

    void execSql(String sql);

    void runSql(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    long count(String table) throws TableNotFoundException;
}
