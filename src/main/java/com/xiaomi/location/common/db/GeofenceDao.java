package com.xiaomi.location.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

/**
 * Only creates, drops and deletes from the geofence table, and errors from delete are logged, not
 * thrown.
 */
public class GeofenceDao {
    public static final String TAG = "GeoFenceDB";
    private static final String TABLE_NAME = "geofence";

    public static final String KEY_ID = "_id";

    public static final String FENCE_ID = "FENCE_ID";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String RADIUS = "RADIUS";
    public static final String WIFI_SSIDS = "WIFI_SSIDS";
    public static final String WIFI_BSSIDS = "WIFI_BSSIDS";
    public static final String EXPIRATION = "EXPIRATION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String OWNER = "OWNER";
    public static final String TYPE = "TYPE";
    public static final String CELLS = "CELLS";
    public static final String AVAILABLE_BSSIDS = "AVAILABLE_BSSIDS";
    public static final String ENCODE_VERSION = "ENCODE_VERSION";
    public static final String FREQUENCY = "FREQUENCY";
    /**
     * Creates a new table with the specified schema. If "ifNotExists" flag is specified, only
     * create the table when it doesn't exist
     *
     * @param db Database to create the table in
     * @param ifNotExists append "IF NOT EXISTS" to the CREATE TABLE sql command
     */
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // LATITUDE, LONGITUDE and RADIUS have TEXT affinity, so numbers written there are stored
        // as text. Only EXPIRATION is INTEGER.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + FENCE_ID + " TEXT,"
                + LATITUDE + " TEXT,"
                + LONGITUDE + " TEXT,"
                + RADIUS + " TEXT,"
                + WIFI_SSIDS + " TEXT,"
                + WIFI_BSSIDS + " TEXT,"
                + EXPIRATION + " INTEGER,"
                + DESCRIPTION + " TEXT,"
                + OWNER + " TEXT,"
                + TYPE + " TEXT,"
                + CELLS + " TEXT,"
                + AVAILABLE_BSSIDS + " TEXT,"
                + ENCODE_VERSION + " TEXT,"
                + FREQUENCY + " TEXT"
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
     * Delete certain rows. If fail to open (including the database is locked
     * for a long time), nothing is deleted.
     */
    public void delete(LocationDbHelper dbHelper, String whereClause, String[] whereArgs) {
        // A null whereClause clears the whole table. With a null helper or a failure, nothing is
        // deleted and the caller is not told.
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete(TABLE_NAME, whereClause, whereArgs);
            } catch (SQLiteException ee) {
                Logger.error(TAG, "db d ex:" + ee.toString());
            }
        }
    }
}
