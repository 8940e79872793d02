/*
 * One SQLiteOpenHelper for metoknlp.db, shared across the process, that owns one DAO object per
 * table. Callers pair open, which counts a client and returns the shared helper, with release,
 * which lowers the count and closes the helper when it reaches exactly zero. onCreate builds eight
 * tables. onUpgrade rebuilds a database at version 23 or older from scratch and adds two tables to
 * one at version 24.
 */
package com.xiaomi.location.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.location.common.log.Logger;

public class LocationDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    // If you change the database schema, you must increment the database version.
    private static final int VERSION = 25;

    private static String dbName = "metoknlp.db";

    // Lock used to synchronize access to db
    private static final Object lock = new Object();

    // Client count on how many threads currently holding a reference to this helper
    private static int clientCount = 0;

    private final FLocationDao flocationDao = new FLocationDao();
    private final GeofenceDao geofenceDao = new GeofenceDao();
    private final LocationOfflineEntryDao offlineEntryDao = new LocationOfflineEntryDao();
    private final LocationOfflineStrategyDao offlineStrategyDao = new LocationOfflineStrategyDao();
    private final LocationCacheDao locationCacheDao = new LocationCacheDao();
    private final OfflineMarker historyDao = new OfflineMarker();
    private final LocationRecordDao locationRecordDao = new LocationRecordDao();
    private final SuggestDataDao suggestDataDao = new SuggestDataDao();
    private final AlertDataDao alertDataDao = new AlertDataDao();

    private static LocationDbHelper instance = null;

    /**
     * Only the first context ever passed is used; later calls return the existing helper whatever
     * context they pass. It is reached only through open, which already holds the class lock.
     */
    private static LocationDbHelper getInstance(Context activity) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationDbHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Every call must be matched by one release. The count rises even when it was negative, which
     * is only logged as a warning.
     */
    public static synchronized LocationDbHelper open(Context activity) {
        if (clientCount < 0)
            Logger.warn(TAG, "open database error. sClientCount: " + clientCount);

        clientCount++;

        return getInstance(activity);
    }

    /**
     * Example: two opens and then two releases move the count 2, 1, 0, and the helper closes on
     * the second release. The instance is kept after close, so the next open hands back the same
     * helper, which SQLiteOpenHelper reopens on the next database request.
     */
    public static synchronized void release() {
        if(clientCount <=0)
            Logger.warn(TAG, "close database error. sClientCount: " + clientCount);

        clientCount--;

        if(clientCount == 0 && instance != null) {
            // Close db if no threads hold a reference to it
            instance.close();
        }
    }

    /**
     * Keeps the application context rather than the given one, so the helper does not hold on to a
     * shorter-lived context. VERSION is what makes SQLiteOpenHelper choose onCreate or onUpgrade.
     */
    private LocationDbHelper(Context context) {
        super(context.getApplicationContext(), dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database has no tables yet, so the tables are created without IF NOT EXISTS.
        createTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades are applied ordered by version and each block increments the oldVersion

        try {
            // Databases at version 23 or older are rebuilt from scratch at the current version, and
            // all their stored rows are lost.
            if (oldVersion <= 23) {
                upgradeByDropping(db);
                // Jumps straight to the current version because onCreate has already built the
                // full schema. If it went to 24 instead, the next block would create the suggest
                // and alert tables a second time, and createTable with false would throw.
                oldVersion = VERSION;
            }

            // Example: oldVersion 24 adds the two tables and becomes 25, which matches newVersion.
            // oldVersion 20 is rebuilt and set to 25, so this block is skipped.
            if (oldVersion == 24) {
                upgradeTo25(db);
                oldVersion += 1;
            }

            // This exception is caught just below, logged and rethrown, so a version mismatch
            // fails the upgrade.
            if (oldVersion != newVersion)
                throw new IllegalStateException("Upgrade notes database to version " + newVersion
                        + "fails");
        } catch (Exception e) {
            Logger.error(TAG, "onUpgrade", e);
            // Rethrowing makes the upgrade fail. Because SQLiteOpenHelper runs onUpgrade inside a
            // transaction, the schema changes made so far are rolled back.
            throw new SQLiteException("onUpgrade", e);
        }
    }

    public FLocationDao getFlocationDao() {
        return flocationDao;
    }
    public GeofenceDao getGeofenceDao() {
        return geofenceDao;
    }
    public LocationOfflineEntryDao getOfflineEntryDao() {
        return offlineEntryDao;
    }
    public LocationOfflineStrategyDao getOfflineStrategyDao() {
        return offlineStrategyDao;
    }
    public LocationCacheDao getLocationCacheDao() {
        return locationCacheDao;
    }
    public LocationRecordDao getLocationRecordDao() {
        return locationRecordDao;
    }
    public AlertDataDao getAlertDataDao() { return alertDataDao; };
    public SuggestDataDao getSuggestDataDao() { return suggestDataDao; };

    /**
     * Every table gets the same ifNotExists flag, so with false any table that already exists
     * makes the whole call throw.
     */
    private void createTables(SQLiteDatabase db, boolean ifNotExists) {
        offlineEntryDao.createTable(db, ifNotExists);
        offlineStrategyDao.createTable(db, ifNotExists);
        geofenceDao.createTable(db, ifNotExists);
        locationRecordDao.createTable(db, ifNotExists);
        flocationDao.createTable(db, ifNotExists);
        locationCacheDao.createTable(db, ifNotExists);
        suggestDataDao.createTable(db, ifNotExists);
        alertDataDao.createTable(db, ifNotExists);
    }

    /**
     * Drops six tables. The suggest and alert tables are not in this list, and upgradeByDropping
     * then calls onCreate, which creates all eight.
     */
    private void dropTables(SQLiteDatabase db, boolean ifExists) {
        offlineEntryDao.dropTable(db, ifExists);
        offlineStrategyDao.dropTable(db, ifExists);
        geofenceDao.dropTable(db, ifExists);
        locationRecordDao.dropTable(db, ifExists);
        flocationDao.dropTable(db, ifExists);
        locationCacheDao.dropTable(db, ifExists);
    }

    private void upgradeByDropping(SQLiteDatabase db) {
        Logger.info(TAG, "upgrade db by dropping all tables");
        dropTables(db, true);
        onCreate(db);
    }

    /**
     * Uses false, so if either table already exists the exception reaches the catch in onUpgrade
     * and the upgrade fails.
     */
    private void upgradeTo25(SQLiteDatabase db) {
        Logger.info(TAG, "upgrade db 25");
        suggestDataDao.createTable(db, false);
        alertDataDao.createTable(db, false);
    }
}
