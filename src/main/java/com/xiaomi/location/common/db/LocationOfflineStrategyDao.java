/*
 * Stores and reads LocationOfflineStrategy objects in a five-column SQLite table with a cache id,
 * a count, a timestamp and a type per row. The data methods open the database through the helper
 * on each call. They log and swallow SQLiteException, so a failure shows up only as an empty or
 * partial list, -1 or no change. Unlike the entry DAO, this class has no bulk update.
 */
package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "locationofflinestrategy" table. A null helper makes every method a no-op;
 * query then returns an empty list and insert returns -1.
 */
public class LocationOfflineStrategyDao {

    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space separates the prefix from the table name. With true, an existing
        // table is left as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column names here must match those read in query and written by insert and
        // update.
        db.execSQL("CREATE TABLE " + constraint + "locationofflinestrategy (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "CACHE_ID TEXT," + // 1: cacheId
                "COUNT INTEGER," + // 2: count
                "TS INTEGER," + // 3: timestamp
                "TYPE INTEGER);"); // 4: type
    }

    public void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Not wrapped in a try, so with ifExists false, a missing table makes execSQL throw to the
        // caller.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "locationofflinestrategy";
        db.execSQL(sql);
    }

    /**
     * query, delete, insert and update use this name, while createTable and dropTable
     * write it out. Renaming the table means changing all three places.
     */
    public String getTableName() {
        return "locationofflinestrategy";
    }

    /**
     * The arguments pass straight to SQLiteDatabase.query. The loop reads all five columns by
     * name, so columns should be null or include every one.
     */
    public List<LocationOfflineStrategy> query(
            LocationDbHelper helper,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy,
            String limit
    ) {
        List<LocationOfflineStrategy> result = new ArrayList<LocationOfflineStrategy>();
        if (helper != null) {
            Cursor cursor = null;
            try {
                // An open failure throws SQLiteException here; it is caught below and yields the
                // empty list.
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(
                        getTableName(),
                        columns,
                        selection,
                        selectionArgs,
                        groupBy,
                        having,
                        orderBy,
                        limit
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String cacheId = cursor.getString(cursor.getColumnIndex("CACHE_ID"));
                        int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
                        long timestamp = cursor.getLong(cursor.getColumnIndex("TS"));
                        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
                        // The primitives read above are autoboxed into the entity's Long and
                        // Integer fields.
                        result.add(new LocationOfflineStrategy(id, cacheId, count, timestamp, type));
                    }
                }
            } catch (SQLiteException ex) {
                // Items added before the exception are kept, so a failure partway through returns
                // a partial list.
                Logger.error("LocationOfflineStrategyDB", "db q ex:" + ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public void delete (
            LocationDbHelper helper,
            String whereClause,
            String[] whereArgs
    ) {
        if (helper != null) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // A null whereClause deletes every row, and the deleted-row count is not returned.
                db.delete(getTableName(), whereClause, whereArgs);
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineStrategyDB", "db d ex:" + ex.toString());
            }
        }
    }

    /**
     * o must be a LocationOfflineStrategy. SQLiteDatabase.insert already returns -1 on failure, so
     * -1 means null input, a failed insert or a logged exception.
     */
    public long insert(LocationDbHelper helper, Object o) {
        if (helper != null && o != null) {
            try {
                LocationOfflineStrategy item = (LocationOfflineStrategy) o;
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // A null id is stored as NULL, and SQLite then assigns the next rowid. For
                // example, an item built with the no-arg constructor gets a fresh row, and insert
                // returns that new id.
                values.put("_id", item.getId());
                values.put("CACHE_ID", item.getCacheId());
                values.put("COUNT", item.getCount());
                values.put("TS", item.getTimestamp());
                values.put("TYPE", item.getType());
                long rowId = db.insert(getTableName(), null, values);
                return rowId;
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineStrategyDB", "db i ex:" + ex.toString());
            }
        }
        return -1;
    }

    /**
     * _id is written as well. If the where clause matches several rows, giving them one _id breaks
     * the primary key, and that SQLiteException is logged. A null whereClause updates the item's
     * own row.
     */
    public void update (
            LocationDbHelper helper,
            Object o,
            String whereClause,
            String[] whereArgs
    ) {
        if (helper != null && o != null) {
            try {
                LocationOfflineStrategy item = (LocationOfflineStrategy) o;
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_id", item.getId());
                values.put("CACHE_ID", item.getCacheId());
                values.put("COUNT", item.getCount());
                values.put("TS", item.getTimestamp());
                values.put("TYPE", item.getType());
                // With a null whereClause the caller's whereArgs are ignored. Id 7 binds "7",
                // while a null id binds the text "null", which matches no row, so nothing changes.
                db.update(getTableName(), values, whereClause != null ? whereClause : "_id=?",
                        whereClause != null ? whereArgs : new String[]{String.valueOf(item.getId())});
            } catch (SQLiteException ex) {
                Logger.error("LocationOfflineStrategyDB", "db u ex:" + ex.toString());
            }
        }
    }
}
