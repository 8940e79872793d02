package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the locationcache table. Methods take the shared helper and log SQLiteException
 * instead of throwing it.
 */
public class LocationCacheDao {

    private static final String TAG = "LocationCacheEntryDB";
    private static final String TABLE_NAME = "locationcache";
    public static final String KEY_ID = "_id";
    public static final String MKEY = "KEY";
    public static final String LOCINFO = "LOCINFO";

    public static final String LOC = "LOC";
    public static final String ITS = "ITS";
    public static final String UTS = "UTS";
    public static final String TYPE = "TYPE";

    public static final String SPARE1 = "SPARE1";
    public static final String SPARE2 = "SPARE2";
    public static final String SPARE3 = "SPARE3";
    public static final String SPARE4 = "SPARE4";

    /**
     * Creates a new table with the specified schema. If "ifNotExists" flag is specified, only
     * create the table when it doesn't exist
     *
     * @param db Database to create the table in
     * @param ifNotExists append "IF NOT EXISTS" to the CREATE TABLE sql command
     */
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The column stored under MKEY is named KEY. LOCINFO and LOC hold raw bytes, and ITS, UTS
        // and TYPE are integers. These names must match query and insert.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + MKEY + " TEXT,"
                + LOCINFO + " BLOB,"
                + LOC + " BLOB,"
                + ITS + " INTEGER,"
                + UTS + " INTEGER,"
                + TYPE + " INTEGER,"
                + SPARE1 + " TEXT,"
                + SPARE2 + " TEXT,"
                + SPARE3 + " TEXT,"
                + SPARE4 + " TEXT"
                + ");";
        db.execSQL(sql);
    }

    /**
     * Drops the table
     *
     * @param db Database to drop the table from
     * @param ifExists append "IF EXISTS" to the DROP TABLE sql command
     */
    public void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLE_NAME;
        db.execSQL(sql);
    }

    /**
     * Query the table for a list of LocationCacheEntrys. If fail to open
     * (including the database is locked for a long time), return an empty list.
     */
    public List<LocationCacheEntry> query(LocationDbHelper dbHelper, String[] columns, String selection,
                                          String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Pass null columns or a projection naming every column read below, because a missing
        // column gives index -1. A failure partway returns the rows read so far.
        List<LocationCacheEntry> locationCacheEntryList = new ArrayList<>();
        if (dbHelper != null) {
            Cursor c = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                c = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                if (c != null) {
                    while (c.moveToNext()) {
                        long id = c.getLong(c.getColumnIndex(KEY_ID));
                        String key = c.getString(c.getColumnIndex(MKEY));
                        // A NULL blob is read back as null.
                        byte[] locinfo = c.getBlob(c.getColumnIndex(LOCINFO));
                        byte[] loc = c.getBlob(c.getColumnIndex(LOC));
                        // NULL values in ITS, UTS and TYPE are read back as 0.
                        long its = c.getLong(c.getColumnIndex(ITS));
                        long uts = c.getLong(c.getColumnIndex(UTS));
                        int type = c.getInt(c.getColumnIndex(TYPE));
                        String spare1 = c.getString(c.getColumnIndex(SPARE1));
                        String spare2 = c.getString(c.getColumnIndex(SPARE2));
                        String spare3 = c.getString(c.getColumnIndex(SPARE3));
                        String spare4 = c.getString(c.getColumnIndex(SPARE4));
                        LocationCacheEntry entry = new LocationCacheEntry(id, key, locinfo, loc, its, uts, type, spare1, spare2, spare3, spare4);
                        locationCacheEntryList.add(entry);
                    }
                }
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db q ex:" + ee.toString());
            } finally {
                // Closed on every path, including after an exception.
                if (c != null)
                    c.close();
            }
        }

        return locationCacheEntryList;
    }

    /**
     * Delete certain rows. If fail to open (including the database is locked
     * for a long time), nothing is deleted.
     */
    public void delete(LocationDbHelper dbHelper, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every cached row. Failures are only logged, and the caller
        // cannot tell how many rows went.
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete(TABLE_NAME, whereClause, whereArgs);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db d ex:" + ee.toString());
            }
        }
    }

    /**
     * Insert one row. If fail to open (including the database is locked for a
     * long time), return -1.
     */
    public long insert(LocationDbHelper dbHelper, Object locationCacheEntry) {
        // Returns -1 for a null helper, a null entry, or a failed insert.
        long ret = -1;
        if (dbHelper != null && locationCacheEntry != null) {
            try {
                // The argument must be a LocationCacheEntry. Any other type throws
                // ClassCastException, which this catch does not handle.
                LocationCacheEntry entry = (LocationCacheEntry) locationCacheEntry;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // A null id is stored as NULL so SQLite assigns the next key. An id that already
                // exists makes the insert fail and return -1.
                cv.put(KEY_ID, entry.getId());
                cv.put(MKEY, entry.getKey());
                cv.put(LOCINFO, entry.getScanData());
                cv.put(LOC, entry.getLocationData());
                cv.put(ITS, entry.getInsertTime());
                cv.put(UTS, entry.getUts());
                cv.put(TYPE, entry.getType());
                cv.put(SPARE1, entry.getSpare1());
                cv.put(SPARE2, entry.getSpare2());
                cv.put(SPARE3, entry.getSpare3());
                cv.put(SPARE4, entry.getSpare4());
                ret = db.insert(TABLE_NAME, null, cv);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db i ex:" + ee.toString());
            }
        }
        return ret;
    }
}
