/*
 * Appends location records to a local database through a lazily created singleton, refusing new
 * rows once the stored count passes a configured limit. addRecord opens the database helper,
 * counts the existing rows, inserts only while under the limit, and releases the helper on every
 * path; failures are logged and reported as -1.
 */
package com.xiaomi.location.b.offline;

import android.content.Context;

import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationRecord;
import com.xiaomi.location.common.log.Logger;

import java.util.List;

public class OfflineDataHelper {
    private static OfflineDataHelper instance;
    private static final Object instanceLock = new Object();
    private static final Object dataLock = new Object();

    public static OfflineDataHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new OfflineDataHelper();
                }
            }
        }
        return instance;
    }

    private OfflineDataHelper() {
    }

    public long addRecord(Context context, LocationRecord record) {
        long id = -1;
        try {
            LocationDbHelper helper = LocationDbHelper.open(context);
            // Every filter argument is null, and only the size of the returned list is used, as
            // the stored count.
            List<LocationRecord> records = helper.getLocationRecordDao().query(helper, null, null, null, null, null, null, null);
            // Skip inserting once the stored records exceed the configured limit
            if (records != null
                    && !records.isEmpty()
                    && records.size() > CollectConfig.getInstance().getMaxStoredRecords()) {
                // With a limit of 100, a table of 100 rows still accepts one more insert, so the
                // count reaches 101 before this path is taken; -1 is also the failure value, so
                // callers cannot tell the two cases apart.
                return -1l;
            }
            id = helper.getLocationRecordDao().insert(helper, record);
        } catch (Exception e) {
            Logger.error("OfflineDataHelper", "add zl ", e);
        } finally {
            // Runs after the early return as well, so each open is paired with one release.
            LocationDbHelper.release();
        }
        return id;
    }
}
