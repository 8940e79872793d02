/*
 * Singleton that reads and writes two offline SQLite tables through LocationDbHelper: entries
 * keyed by KEY with a data blob, date, type and ref count, and strategies keyed by CACHE_ID with
 * count, timestamp and type. Every method opens the helper and releases it in finally, logs any
 * exception and returns a default instead of throwing. The entry methods and saveStrategies
 * serialize on dbLock.
 */
package com.xiaomi.location.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.location.common.db.CacheEntry;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationOfflineStrategy;
import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflineDataHelper {
    private static final String TAG = "OfflineDataHelper";
    private static OfflineDataHelper instance;
    /**
     * Guards only the lazy creation in getInstance; database work is serialized separately on
     * dbLock.
     */
    private static final Object instanceLock = new Object();
    private static final Object dbLock = new Object();

    private OfflineDataHelper() {}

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

    /**
     * Trims the offline entry table in two stages. First it removes rows dated on or before last_date
     * that are type 1, or type 0 with a zero ref count. Then, while the table still holds
     * gps_expire_time rows or more, it pushes the cut-off forward one day at a time and deletes by
     * type.
     */
    public void deleteOldEntries(Context context, int gps_expire_time, long last_date, long expire_time) {
        synchronized (dbLock) {
            try {
                LocationDbHelper helper = LocationDbHelper.open(context);
                // Cut-off start for the second stage; each loop pass moves it one day further.
                long timeMillis = last_date;
                String mLastDate = String.valueOf(last_date);
                String type = String.valueOf(0);
                String refCount = String.valueOf(0);
                String type2 = String.valueOf(1);
                String where = "DATE<=? and ((TYPE=? and REF_COUNT=?) or TYPE=?)";
                String[] whereArgs = {mLastDate, type, refCount, type2};
                helper.getOfflineEntryDao().delete(helper, where, whereArgs);
                // move the cut-off date forward one day at a time until the table is small enough
                while (helper.getOfflineEntryDao().query(helper, null, null, null, null, null, null, null).size() >= gps_expire_time) {
                    // 86400000 ms is one day. With a limit of 1000 and 1200 rows left, a pass
                    // deletes type-1 rows up to last_date plus one day; if 950 remain the loop
                    // stops, otherwise type-0 rows up to that date go too and the next day is
                    // tried.
                    timeMillis += 86400000L;
                    mLastDate = String.valueOf(timeMillis);
                    type = String.valueOf(1);
                    String where2 = "DATE<=? and TYPE=?";
                    String[] whereArgs2 = {mLastDate, type};
                    helper.getOfflineEntryDao().delete(helper, where2, whereArgs2);
                    int size = helper.getOfflineEntryDao().query(helper, null, null, null, null, null, null, null).size();
                    // Breaking here spares type-0 rows for this day when deleting type-1 rows
                    // alone got the table under the limit.
                    if (size < gps_expire_time) {
                        break;
                    }
                    type = String.valueOf(0);
                    String[] strArr = {mLastDate, type};
                    helper.getOfflineEntryDao().delete(helper, where2, strArr);
                }
            } catch (Exception e) {
                Logger.error(TAG, "delete entry error: " + e);
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    /**
     * Sorting by TYPE ascending makes a type-0 row win over a type-1 row with the same key;
     * returns null on no match or on error.
     */
    public CacheEntry queryEntry(Context context, String key) {
        synchronized (dbLock) {
            try {
                CacheEntry entry = null;
                try {
                    LocationDbHelper helper = LocationDbHelper.open(context);
                    String where = "KEY=?";
                    String[] whereArgs = {key};
                    List<CacheEntry> list = helper.getOfflineEntryDao().query(helper, null, where, whereArgs, null, null, "TYPE asc", null);
                    if (list.size() > 0) {
                        CacheEntry entry2 = list.get(0);
                        entry = entry2;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "query location entry error:" + e);
                }
                return entry;
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    /**
     * Adds each increment to the first row stored for its key and writes every changed row in one
     * updateAll call; keys with no row are ignored.
     */
    public void saveRefCounts(Context context, Map<String, Integer> refCountMap) {
        synchronized (dbLock) {
            try {
                LocationDbHelper helper = LocationDbHelper.open(context);
                Iterator<Map.Entry<String, Integer>> iterator = refCountMap.entrySet().iterator();
                List<CacheEntry> dirtyData = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    Integer refCount = entry.getValue();
                    String key = entry.getKey();
                    String where = "KEY=?";
                    String[] whereArgs = {key};
                    List<CacheEntry> list = helper.getOfflineEntryDao().query(helper, null, where, whereArgs, null, null, null, null);
                    if (list != null && list.size() > 0) {
                        CacheEntry cacheEntry = list.get(0);
                        int preRefCount = cacheEntry.getRefCount();
                        // falls back to 1 when the sum would overflow
                        int newCount = 1;
                        if (preRefCount < Integer.MAX_VALUE - refCount) {
                            newCount = preRefCount + refCount;
                        }
                        cacheEntry.setRefCount(newCount);
                        dirtyData.add(cacheEntry);
                    }
                }
                helper.getOfflineEntryDao().updateAll(helper, dirtyData, null, null);
            } catch (Exception e) {
                Logger.error(TAG, "save ref count error.");
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    /**
     * New keys are inserted with today's date and zeroed integer fields, even when data is null;
     * existing keys are updated only when data is non-null.
     */
    public void saveEntries(Context context, Map<String, byte[]> dirtyData) {
        synchronized (dbLock) {
            try {
                LocationDbHelper helper = LocationDbHelper.open(context);
                Iterator<Map.Entry<String, byte[]>> iterator = dirtyData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, byte[]> next = iterator.next();
                    String key = next.getKey();
                    byte[] data = next.getValue();
                    String str = "KEY=?";
                    String[] strArr = {key};
                    List<CacheEntry> query = helper.getOfflineEntryDao().query(helper, null, str, strArr, null, null, null, null);
                    if (query == null || query.size() <= 0) {
                        CacheEntry cacheEntry = new CacheEntry(null, key, data, getToday(), Integer.valueOf(0), Integer.valueOf(0));
                        helper.getOfflineEntryDao().insert(helper, cacheEntry);
                    } else {
                        CacheEntry cacheEntry2 = query.get(0);
                        if (data != null) {
                            // Refreshing data also resets the date to today and the type to 0,
                            // while the stored ref count is kept.
                            cacheEntry2.setData(data);
                            cacheEntry2.setDate(getToday());
                            cacheEntry2.setType(Integer.valueOf(0));
                            helper.getOfflineEntryDao().update(helper, cacheEntry2, null, null);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "insert or update entry error: " + e);
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static Date getToday() {
        Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        return new Date(instance.getTimeInMillis());
    }

    public void saveStrategies(Context context, Map<String, LocationOfflineStrategy> result, int maxNum) {
        synchronized (dbLock) {
            Iterator<Map.Entry<String, LocationOfflineStrategy>> iterator = result.entrySet().iterator();
            try {
                LocationDbHelper helper = LocationDbHelper.open(context);
                while (iterator.hasNext()) {
                    Map.Entry<String, LocationOfflineStrategy> next = iterator.next();
                    String key = next.getKey();
                    LocationOfflineStrategy naviStrategy = next.getValue();
                    String str = "CACHE_ID=?";
                    String[] strArr = {key};
                    List<LocationOfflineStrategy> query = helper.getOfflineStrategyDao().query(helper, null, str, strArr, null, null, null, null);
                    // An unknown CACHE_ID is inserted as a new row; a known one only has its count
                    // increased, keeping its timestamp and type.
                    if (query == null || query.size() <= 0) {
                        // When the table holds maxNum rows or more, the maxNum oldest by TS are
                        // deleted first; with maxNum 50 and exactly 50 rows, all 50 go, so the
                        // table holds one row after the insert.
                        if (helper.getOfflineStrategyDao().query(helper, null, null, null, null, null, null, null).size() >= maxNum) {
                            String strColLimit = String.valueOf(maxNum);
                            List<LocationOfflineStrategy> constraint = helper.getOfflineStrategyDao().query(helper, null, null, null, null, null, "TS asc", strColLimit);
                            Iterator<LocationOfflineStrategy> iterator2 = constraint.iterator();
                            while (iterator2.hasNext()) {
                                LocationOfflineStrategy gpsStrategy = iterator2.next();
                                String where = "_id=?";
                                String[] args = {String.valueOf(gpsStrategy.getId())};
                                helper.getOfflineStrategyDao().delete(helper, where, args);
                            }
                        }
                        LocationOfflineStrategy pgsStrategy = new LocationOfflineStrategy();
                        pgsStrategy.setCacheId(naviStrategy.getCacheId());
                        pgsStrategy.setCount(naviStrategy.getCount());
                        pgsStrategy.setTimestamp(naviStrategy.getTimestamp());
                        pgsStrategy.setType(naviStrategy.getType());
                        // The row id returned by insert is stored back on the new strategy.
                        pgsStrategy.setId(helper.getOfflineStrategyDao().insert(helper, pgsStrategy));
                    } else {
                        LocationOfflineStrategy pgsStrategy2 = query.get(0);
                        pgsStrategy2.setCount(pgsStrategy2.getCount() + naviStrategy.getCount());
                        helper.getOfflineStrategyDao().update(helper, pgsStrategy2, null, null);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "error save cache strategy to database " + e);
            } finally {
                LocationDbHelper.release();
            }
        }
    }

    /**
     * Counts rows of this TYPE with COUNT above 0. Returns -1 when there are none or the
     * query throws.
     */
    public int countStrategies(Context context, int count) {
        // The count argument is matched against TYPE, not COUNT.
        try {
            LocationDbHelper helper = LocationDbHelper.open(context);
            String[] selectArgs = {String.valueOf(count), String.valueOf(0)};
            int size = helper.getOfflineStrategyDao().query(helper, null, "TYPE=? and COUNT>?", selectArgs, null, null, null, null).size();
            // size is an int, so the upper bound always holds and any positive size is returned as
            // is.
            if (size > 0 && size <= 2147483647L) {
                return (int) size;
            }
        } catch (Exception e) {
            Logger.error(TAG, "verify count error: " + e);
        } finally {
            LocationDbHelper.release();
        }
        return -1;
    }

    /**
     * Returns at most needNum rows of TYPE cacheId with COUNT above 0, highest COUNT first. Returns an
     * empty list if the query throws.
     */
    public List<LocationOfflineStrategy> queryStrategies(Context context, int cacheId, int needNum) {
        List<LocationOfflineStrategy> result = new ArrayList<>();
        try {
            LocationDbHelper helper = LocationDbHelper.open(context);
            String where = "TYPE=? and COUNT>?";
            String[] seletArgs = {String.valueOf(cacheId), String.valueOf(0)};
            String strColLimit = String.valueOf(needNum);
            // The limit is passed as text; if the query throws, the empty list created above is
            // returned.
            result = helper.getOfflineStrategyDao().query(helper, null, where, seletArgs, null, null, "COUNT desc", strColLimit);
        } catch (Exception e) {
            Logger.error(TAG, "get LocationOfflineStrategy error: " + e);
        } finally {
            LocationDbHelper.release();
        }
        return result;
    }

    public void deleteStrategies(Context context, String value) {
        try {
            LocationDbHelper helper = LocationDbHelper.open(context);
            // value is a comma separated id list; each id is bound as an argument
            String[] ids = value != null ? value.split(",") : new String[0];
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
            }
            String sql = "delete from " + helper.getOfflineStrategyDao().getTableName() + " where CACHE_ID in(" + placeholders + ")";
            // Runs on the raw writable database rather than through the DAO's delete method.
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sql, ids);
        } catch (Exception e) {
            Logger.error(TAG, "delete LocationOfflineStrategy error: " + e);
        } finally {
            LocationDbHelper.release();
        }
    }

}
