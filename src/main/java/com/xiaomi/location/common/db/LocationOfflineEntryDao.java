/*
 * Maps CacheEntry objects to rows of the locationoffline SQLite table and back; each row holds a
 * text key, a location blob, a date in milliseconds, a type and a reference count. createTable and
 * dropTable work on a SQLiteDatabase passed in. The other methods open the database through the
 * helper on every call. In those methods an SQLiteException is logged and swallowed, so callers
 * see a failure only as an empty or short list, a return of -1 or an unchanged table.
 */
package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the "locationoffline" table. Every method that takes a helper does nothing when
 * the helper is null; query then returns an empty list and insert returns -1.
 */
public class LocationOfflineEntryDao {

    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the prefix apart from the table name. With true, an existing
        // table and its rows are left untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false this throws if the table already exists. The column names here
        // must match the names read in query and written by insert, update and updateAll.
        db.execSQL("CREATE TABLE " + constraint + "locationoffline (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "KEY TEXT," + // 1: cacheId
                "LOC BLOB," + // 2: loc
                "DATE INTEGER," + // 3: date
                "TYPE INTEGER," + // 4: type
                "REF_COUNT INTEGER);"); // 5: refCount
    }

    public void dropTable(SQLiteDatabase db, boolean ifExists) {
        // No try block here, so with ifExists false, dropping a missing table throws to the
        // caller.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "locationoffline";
        db.execSQL(sql);
    }

    /**
     * The arguments go straight to SQLiteDatabase.query. The loop reads all six columns by name,
     * so columns should be null or list every one of them.
     */
    public List<CacheEntry> query(
            LocationDbHelper helper,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy,
            String limit
    ) {
        List<CacheEntry> result = new ArrayList<CacheEntry>();
        if (helper != null) {
            Cursor cursor = null;
            try {
                // A database that cannot be opened throws SQLiteException here, which is caught
                // below and gives an empty list.
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(
                        "locationoffline",
                        columns,
                        selection,
                        selectionArgs,
                        groupBy,
                        having,
                        orderBy,
                        limit
                );
                if (cursor != null) {
                    // A new cursor sits before the first row, so moveToNext visits each row once;
                    // no matching rows leaves the list empty.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String cacheId = cursor.getString(cursor.getColumnIndex("KEY"));
                        byte[] loc = cursor.getBlob(cursor.getColumnIndex("LOC"));
                        long t = cursor.getLong(cursor.getColumnIndex("DATE"));
                        // DATE holds the getTime value that insert wrote, so the Date round-trips
                        // to the millisecond.
                        Date date = new Date(t);
                        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
                        int refCount = cursor.getInt(cursor.getColumnIndex("REF_COUNT"));
                        result.add(new CacheEntry(id, cacheId, loc, date, type, refCount));
                    }
                }
            } catch (SQLiteException ex) {
                // Entries added before the failure stay in result, so an error partway through the
                // rows returns a partial list.
                Logger.error("LocationOfflineEntryDB", "db q ex:" + ex.toString());
            } finally {
                // Runs on both the normal and the exception path, so the cursor is closed either
                // way.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * A null whereClause removes every row. The deleted-row count is discarded.
     */
    public void delete (
            LocationDbHelper helper,
            String whereClause,
            String[] whereArgs
    ) {
        if (helper != null) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("locationoffline", whereClause, whereArgs);
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineEntryDB", "db d ex:" + ex.toString());
            }
        }
    }

    /**
     * o must be a CacheEntry. The result is the rowid from SQLiteDatabase.insert, which is itself
     * -1 when the insert fails, so -1 covers null input, a failed insert and a logged exception.
     */
    public long insert(LocationDbHelper helper, Object o) {
        if (helper != null && o != null) {
            try {
                CacheEntry entry = (CacheEntry) o;
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // _id is written explicitly, so an id already in the table breaks the primary key
                // and the insert returns -1.
                values.put("_id", entry.getId());
                values.put("KEY", entry.getKey());
                values.put("LOC", entry.getData());
                // Stored as epoch milliseconds, the form query turns back into a Date.
                values.put("DATE", entry.getDate().getTime());
                values.put("TYPE", entry.getType());
                values.put("REF_COUNT", entry.getRefCount());
                long rowId = db.insert("locationoffline", null, values);
                return rowId;
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineEntryDB", "db i ex:" + ex.toString());
            }
        }
        return -1;
    }

    /**
     * Writes all six columns, including _id, to every row the where clause matches. A null
     * whereClause updates the entry's own row.
     */
    public void update (
            LocationDbHelper helper,
            Object o,
            String whereClause,
            String[] whereArgs
    ) {
        if (helper != null && o != null) {
            try {
                CacheEntry entry = (CacheEntry) o;
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_id", entry.getId());
                values.put("KEY", entry.getKey());
                values.put("LOC", entry.getData());
                values.put("DATE", entry.getDate().getTime());
                values.put("TYPE", entry.getType());
                values.put("REF_COUNT", entry.getRefCount());
                // With a null whereClause the caller's whereArgs are ignored. For example, entry
                // id 42 gives "_id=?" with args {"42"}.
                db.update("locationoffline", values, whereClause != null ? whereClause : "_id=?",
                        whereClause != null ? whereArgs : new String[]{String.valueOf(entry.getId())});
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineEntryDB", "db u ex:" + ex.toString());
            }
        }
    }

    /**
     * Every entry is applied with the same whereClause and whereArgs, so for the matched rows the
     * last entry's values are the ones that remain; a null whereClause updates each entry's own
     * row. Each update commits on its own. An
     * SQLiteException stops the loop, and earlier updates stay in place.
     */
    public void updateAll (
            LocationDbHelper helper,
            List<?> dataList,
            String whereClause,
            String[] whereArgs
    ) {
        if (helper != null && dataList != null && !dataList.isEmpty()) {
            try {
                // One writable handle serves the whole list.
                SQLiteDatabase db = helper.getWritableDatabase();
                for(int i = 0; i < dataList.size(); i++) {
                    // Each element must be a CacheEntry. The values are rebuilt per entry, so no
                    // value carries over from an earlier entry.
                    CacheEntry entry = (CacheEntry) dataList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("_id", entry.getId());
                    values.put("KEY", entry.getKey());
                    values.put("LOC", entry.getData());
                    values.put("DATE", entry.getDate().getTime());
                    values.put("TYPE", entry.getType());
                    values.put("REF_COUNT", entry.getRefCount());
                    db.update("locationoffline", values, whereClause != null ? whereClause : "_id=?",
                            whereClause != null ? whereArgs : new String[]{String.valueOf(entry.getId())});
                }
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineEntryDB", "db ul ex:" + ex.toString());
            }
        }
    }
}
