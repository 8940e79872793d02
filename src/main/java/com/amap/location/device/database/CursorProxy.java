/*
 * Wraps an Android Cursor as a RecordCursor so callers never see its exceptions. Each method
 * checks that the cursor is still open and delegates to it. On a closed cursor or a caught
 * exception, it logs and returns a neutral value instead: false for movement and isAfterLast, 0
 * for counts, column indexes and numbers, and null for strings and blobs.
 */
package com.amap.location.device.database;

import android.database.Cursor;

import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.log.Logger;

public class CursorProxy implements RecordCursor {
    /**
     * A null cursor is tolerated, because isClosed then throws a NullPointerException that is
     * caught like any other failure.
     */
    private Cursor cursor;

    public CursorProxy(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean moveToFirst() {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.moveToFirst();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return false;
    }

    @Override
    public boolean moveToNext() {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return false;
    }

    @Override
    public int getColumnIndex(String columnName) {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getColumnIndex(columnName);
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getBlob(columnIndex);
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return null;
    }

    @Override
    public String getString(int columnIndex) {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        // null here means either a stored SQL NULL or a closed or failed cursor.
        return null;
    }

    @Override
    public int getInt(int columnIndex) {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getLong(columnIndex);
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        // A 0 from getInt or getLong can be a stored value or the fallback.
        return 0;
    }

    @Override
    public boolean isAfterLast() {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.isAfterLast();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return false;
    }

    @Override
    public int getCount() {
        try {
            if (!cursor.isClosed()) {
                return this.cursor.getCount();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public void close() {
        try {
            // A cursor that is already closed is skipped, so close may be called more than once.
            if (!cursor.isClosed()) {
                this.cursor.close();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("CursorProxy", e);
        }
    }
}
