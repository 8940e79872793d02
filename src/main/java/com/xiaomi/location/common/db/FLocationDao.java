package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the flocation table. Each method logs and swallows SQLiteException instead of throwing
 * it.
 */
public class FLocationDao {

    private static final String TAG = "FLocationDB";
    private static final String TABLE_NAME = "flocation";
    public static final String KEY_ID = "_id";
    public static final String NAME = "NNAME";
    public static final String ERROR_CODE = "ERRORCODE";
    public static final String TIMESTAMP = "TS";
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
        // Column names here must match those read in query and written in insert. Without
        // ifNotExists, creating an existing table throws.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + NAME + " TEXT,"
                + ERROR_CODE + " TEXT,"
                + TIMESTAMP + " INTEGER,"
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
     * Query the table for a list of LocationInfoEntries. If fail to open
     * (including the database is locked for a long time), return an empty list.
     */
    public List<FLocationEntry> query(LocationDbHelper dbHelper, String[] columns, String selection,
                                  String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Pass null columns or a projection naming every column read below, because a missing
        // column gives index -1. A failure partway returns the rows read so far.
        List<FLocationEntry> LocationInfoEntries = new ArrayList<>();
        if (dbHelper != null) {
            Cursor c = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                c = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                if (c != null) {
                    while (c.moveToNext()) {
                        long id = c.getLong(c.getColumnIndex(KEY_ID));
                        String name = c.getString(c.getColumnIndex(NAME));
                        String errorCode = c.getString(c.getColumnIndex(ERROR_CODE));
                        // A NULL TS is read back as 0.
                        Long timestamp = c.getLong(c.getColumnIndex(TIMESTAMP));
                        String spare1 = c.getString(c.getColumnIndex(SPARE1));
                        String spare2 = c.getString(c.getColumnIndex(SPARE2));
                        String spare3 = c.getString(c.getColumnIndex(SPARE3));
                        String spare4 = c.getString(c.getColumnIndex(SPARE4));
                        FLocationEntry locationInfoEntry = new FLocationEntry(id, name, errorCode, timestamp, spare1, spare2, spare3, spare4);
                        LocationInfoEntries.add(locationInfoEntry);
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

        return LocationInfoEntries;
    }

    /**
     * Delete certain rows. If fail to open (including the database is locked
     * for a long time), nothing is deleted.
     */
    public void delete(LocationDbHelper dbHelper, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row. Failures are only logged, and the caller cannot
        // tell how many rows went.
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
    public long insert(LocationDbHelper dbHelper, Object info) {
        // Returns -1 for a null helper, null info, or a failed insert.
        long ret = -1;
        if (dbHelper != null && info != null) {
            try {
                // info must be an FLocationEntry. Any other type throws ClassCastException, which
                // this catch does not handle.
                FLocationEntry entry = (FLocationEntry) info;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // A null id is stored as NULL so SQLite assigns the next key. An id that already
                // exists makes the insert fail and return -1.
                cv.put(KEY_ID, entry.getId());
                cv.put(NAME, entry.getName());
                cv.put(ERROR_CODE, entry.getErrorCode());
                cv.put(TIMESTAMP, entry.getTimestamp());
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
