package com.amap.location.support.database;

import java.util.List;

/**
 * Calls that need an existing table may throw TableNotFoundException. delete, dropTable and
 * execSql do not declare it.
 */
public interface Database {

    void createTable(String sql);

    void dropTable(String table);

    <T> void insertAll(String table, List<T> items) throws TableNotFoundException;

    long insert(String table, ContentValues2 values) throws TableNotFoundException;

    long insertWithConflict(String table, String nullColumnHack, ContentValues2 initialValues, int conflictAlgorithm) throws TableNotFoundException;

    int delete(String table, String whereClause, String[] whereArgs);

    int update(String table, ContentValues2 values, String whereClause, String[] whereArgs) throws TableNotFoundException;

    RecordCursor rawQuery(String sql, String table, String[] fields) throws TableNotFoundException;

    RecordCursor query(String table, String[] fields, String where, String[] args, String group, String order) throws TableNotFoundException;

    void execSql(String sql);

    void beginTransaction();

    void endTransaction();

    void clearAll();

    long count2(String table) throws TableNotFoundException;

    void addListener(DatabaseListener databaseListener);
}
