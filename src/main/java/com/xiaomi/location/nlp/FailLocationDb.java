/*
 * Keeps a capped table of failed location attempts, one row per provider name, reason code and
 * timestamp. init builds the single instance once, and getInstance returns null until init has
 * run. Each save runs under one object lock: it opens the shared database helper, trims the oldest
 * rows, inserts the new row, and releases the helper in the finally block on every path.
 */
package com.xiaomi.location.nlp;

import android.content.Context;

import com.xiaomi.location.common.db.FLocationEntry;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.InvalidValues;

import java.util.List;

public class FailLocationDb {

    private static FailLocationDb instance;
    private Context context;
    //需要增加加锁
    private Object lock;

    public static FailLocationDb getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new FailLocationDb(context);
        }
    }

    private FailLocationDb(Context context) {
        this.context = context;
        lock = new Object();
    }

    /**
     * 保存一条定位结果失败原因
     */
    public boolean saveFailLocation(String provider, InvalidValues reason, long ts) {
        LocationDbHelper dbHelper;
        synchronized (lock) {
            try {
                dbHelper = LocationDbHelper.open(context);
                // 获取以前存储的数据
                List<FLocationEntry> list = dbHelper.getFlocationDao().query(dbHelper, null, null, null, null, null, "TS asc", null);
                // With more than 100 rows sorted oldest first, every row whose TS is at or below
                // the 30th oldest is deleted: 101 rows lose at least 30, and more if timestamps
                // tie.
                if (list != null && list.size() > 100) {
                    dbHelper.getFlocationDao().delete(dbHelper, "TS<=?", new String[]{String.valueOf(list.get(29).getTimestamp())});
                }

                // A null reason makes buildRecord throw while reading its value, and the catch
                // below turns that into a false result.
                FLocationEntry entry = buildRecord(provider, reason, ts);
                if (entry != null) {
                    // 保存失败数据
                    dbHelper.getFlocationDao().insert(dbHelper, entry);
                }
                return true;
            } catch (Exception e) {
                Logger.error("LocationFail", "add flocation error:" + e);
                return false;
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    //拼接数据
    private FLocationEntry buildRecord(String provider, InvalidValues invalidValues, long ts) {
        FLocationEntry entry = new FLocationEntry(null, provider, invalidValues.value, ts, null, null, null, null);
        return entry;
    }
}
