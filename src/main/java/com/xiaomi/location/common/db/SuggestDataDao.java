/*
 * Stores package names with an integer enable flag in the lsuggestdata table. The caller passes in
 * the database for each call. query, delete, insert and update do nothing when the database is
 * null. They catch SQLiteException, log it and return a fallback value rather than throw.
 * createTable has no null check and no catch.
 */
package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

public class SuggestDataDao {
    private static final String TAG = "LSuggestDataDB";
    private static final String TABLE_NAME = "lsuggestdata";
    public static final String KEY_ID = "_id";
    public static final String PKGNAME = "PKGNAME";
    public static final String ENABLE = "ENABLE";

    public SuggestDataDao() { }
    /**
     * With ifNotExists false, this throws if lsuggestdata already exists. LocationDbHelper passes
     * false both on first creation and in the version 25 upgrade.
     */
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + PKGNAME + " TEXT,"
                + ENABLE + " INTEGER"
                + ");";
        db.execSQL(sql);
    }
    /**
     * Returns null both for a null database and on a caught error. The caller must check for null,
     * and must close any cursor it gets back.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cr = null;
        if (db != null) {
            try {
                cr = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db q ex:" + ee.toString());
                cr = null;
            }
        }
        return cr;
    }

    /**
     * Returns 0 for a null database, for a caught error and for zero matched rows alike.
     */
    public int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        int cnt = 0;
        if (db != null) {
            try {
                cnt = db.delete(TABLE_NAME, whereClause, whereArgs);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db d v ex:" + ee.toString());
            }
        }
        return cnt;
    }

    /**
     * Returns -1 for null input or a caught SQLiteException. Otherwise it returns the row id of
     * the new row.
     */
    public long insert(SQLiteDatabase db, ContentValues cv) {
        long rowId = -1;
        if (db != null && cv != null) {
            try {
                rowId = db.insert(TABLE_NAME, null, cv);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db i v ex:" + ee.toString());
            }
        }
        return rowId;
    }

    /**
     * Returns -1 on null input or failure, so it can be told apart from 0 matched rows, unlike
     * delete.
     */
    public int update(SQLiteDatabase db, ContentValues cv, String whereClause, String[] whereArgs) {

        int cnt = -1;
        if (db != null && cv != null) {
            try {
                cnt = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db u v ex:" + ee.toString());
            }
        }
        return cnt;
    }
}
