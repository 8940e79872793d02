/*
 * A cursor over query rows, read by the column index that getColumnIndex gives; close is
 * redeclared without a checked exception, so try-with-resources needs no IOException handling.
 */
package com.amap.location.support.database;

import java.io.Closeable;

public interface RecordCursor extends Closeable {

    @Override
    void close();

    boolean moveToNext();

    int getColumnIndex(String columnName);

    byte[] getBlob(int index);

    String getString(int index);

    boolean isAfterLast();

    int getInt(int index);

    int getCount();

    long getLong(int index);

    boolean moveToFirst();
}
