/*
 * Keeps an offline position cache for cell towers and Wi-Fi access points in two databases.
 * locationDb holds one position row per id (lat, lng, acc, conf, timestamp in seconds) in tables
 * CL and AP, and statisticsDb counts how often each id is seen (originid, frequency, time).
 * Lookups read locationDb and drop rows that are too old. Saves raise the counters in
 * statisticsDb, and frequently seen ids are later returned for refresh. replaceScan writes fresh
 * scan data into both databases, and the trim and decay methods keep both databases bounded.
 */
package com.amap.location.offline3;

import com.amap.location.offline2.OfflineLocationManager;
import com.amap.location.offline.cache.cloud.data.ScanData;
import com.amap.location.offline.cache.cloud.data.ScanItem;
import com.amap.location.scan.model.ApEntry;
import com.amap.location.scan.model.ScanBatch;
import com.amap.location.scan.model.ScanRecord2;
import com.amap.location.offline.util.CacheKeys;
import com.amap.location.support.AppHub;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.database.TableNotFoundException;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.LocationFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OfflineLocationCache {
   /**
    * volatile is needed so that the unsynchronized first check in getInstance never sees a
    * half-built instance.
    */
   private static volatile OfflineLocationCache instance = null;
   /**
    * Cursor reads use these indexes: 0 id, 1 lat, 2 lng, 3 acc, 4 conf, 5 timestamp.
    */
   private static final String[] LOCATION_COLUMNS = new String[]{"id", "lat", "lng", "acc", "conf", "timestamp"};
   /**
    * getFrequentCells and getFrequentAps read index 1 (originid) as their result.
    */
   private static final String[] STATISTICS_COLUMNS = new String[]{"id", "originid", "frequency"};
   private Database locationDb;
   private Database statisticsDb;
   /**
    * saveLocation and saveBatch take the read lock and replaceScan takes the write lock, so saves
    * can overlap each other but never a replaceScan.
    */
   private ReadWriteLock lock;
   /**
    * Counts table recreations after TableNotFoundException, at most three per database. Nothing
    * resets these counters, so after three recreations later missing tables only produce errors.
    */
   private int locationRetryCount;
   private int statisticsRetryCount;

   /**
    * Uses double-checked locking, so the two databases are opened once for the whole process.
    */
   public static OfflineLocationCache getInstance() {
      if(instance == null) {
         synchronized(OfflineLocationCache.class) {
            if(instance == null) {
               instance = new OfflineLocationCache();
            }
         }
      }

      return instance;
   }

   /**
    * Both databases are opened with the value 2 before they are used. Their listeners create the
    * tables, so every query below relies on that setup having run.
    */
   private OfflineLocationCache() {
      this.locationDb = AppHub.getDatabaseProvider().open("OffLocation.db", 2);
      // onChanged and onRowInserted both run the table creation. onRowDeleted does nothing.
      this.locationDb.open(new DatabaseListener() {
         @Override
         public void onChanged() {
            OfflineLocationCache.this.createLocationTables();
         }

         @Override
         public void onRowInserted(int oldValue, int newValue) {
            OfflineLocationCache.this.createLocationTables();
         }

         @Override
         public void onRowDeleted(int oldValue, int newValue) {
         }
      });
      this.statisticsDb = AppHub.getDatabaseProvider().open("OffStatistics.db", 2);
      this.statisticsDb.open(new DatabaseListener() {
         @Override
         public void onChanged() {
            OfflineLocationCache.this.createStatisticsTables();
         }

         @Override
         public void onRowInserted(int oldValue, int newValue) {
            OfflineLocationCache.this.createStatisticsTables();
         }

         @Override
         public void onRowDeleted(int oldValue, int newValue) {
         }
      });
      this.lock = new ReentrantReadWriteLock();
   }

   /**
    * Failures are logged and not thrown, so a failed creation surfaces later as
    * TableNotFoundException in a query.
    */
   private void createLocationTables() {
      try {
         if(this.locationDb != null) {
            LocationCellProvider.create(this.locationDb);
            WifiLocationProvider.create(this.locationDb);
         }
      } catch (Exception e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   private void createStatisticsTables() {
      try {
         if(this.statisticsDb != null) {
            ApTable.create(this.statisticsDb);
            CellTable.create(this.statisticsDb);
         }
      } catch (Exception e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Returns a valid record with the stored position when a recent CL row exists. Otherwise it
    * returns an invalid record with zero coordinates and confidence -1, so callers never get null.
    */
   public ScanRecord2 getLocation(String originId, long id) {
      ScanRecord2 record = null;
      RecordCursor cursor = null;

      try {
         cursor = this.locationDb.query("CL", LOCATION_COLUMNS, "id=?", new String[]{String.valueOf(id)}, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            // Example: with now = 20,000,000 s and a timestamp of 10,000,000, 10,000,000 +
            // 15,552,000 is greater than now, so the row is kept. 10,000,000 + 604,800 is less
            // than now, so the record is also marked dirty.
            long timestamp = cursor.getLong(5);
            // entries older than 180 days are dropped, older than 7 days are marked stale
            if(timestamp + 15552000L > AppHub.getClock().currentTimeMillis() / 1000L) {
               record = new ScanRecord2(true, originId, id, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
               record.timestamp = timestamp;
               if(timestamp + 604800L < AppHub.getClock().currentTimeMillis() / 1000L) {
                  record.dirty = true;
               }
            } else {
               // The expired row is removed at read time, and record stays null so the invalid
               // fallback below is returned.
               this.locationDb.delete("CL", "id=?", new String[]{String.valueOf(id)});
            }
         }
      } catch (TableNotFoundException e) {
         // The fallback record is still returned after a recreation attempt.
         this.recreateLocationTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

      // This also covers a missing row, an expired row and any logged exception.
      if(record == null) {
         record = new ScanRecord2(false, originId, id, 0, 0, 0, -1);
      }

      return record;
   }

   /**
    * Only raises the counter when a recreation is actually tried, so the cap counts attempts and
    * not failures.
    */
   private void recreateLocationTables() {
      if(this.locationRetryCount < 3) {
         ++this.locationRetryCount;
         this.createLocationTables();
      }

   }

   private void recreateStatisticsTables() {
      if(this.statisticsRetryCount < 3) {
         ++this.statisticsRetryCount;
         this.createStatisticsTables();
      }

   }

   /**
    * Fills the ApEntry objects of batch in place from AP rows in locationDb. Rows older than 90
    * days are deleted instead of used. Entries with confidence over 60 are also appended to the
    * batch text buffers and counted in batch.total.
    */
   public void fillEntries(String ids, ScanBatch batch) {
      RecordCursor cursor = null;

      try {
         // ids is pasted into the IN list as is, so it must already be a comma-separated list of
         // numeric ids; rows whose id has no matching entry in batch.cellsById are skipped and left
         // unchanged.
         cursor = this.locationDb.query("AP", LOCATION_COLUMNS, "id IN (" + ids + ")", (String[])null, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
               long id = cursor.getLong(0);
               long timestamp = cursor.getLong(5);
               // entries older than 90 days are removed
               if(timestamp + 7776000L < AppHub.getClock().currentTimeMillis() / 1000L) {
                  // The delete does not advance the cursor, so moveToNext must follow it or the
                  // loop would repeat this row forever.
                  this.locationDb.delete("AP", "id=?", new String[]{String.valueOf(id)});
                  cursor.moveToNext();
               } else {
                  int lat = cursor.getInt(1);
                  int lng = cursor.getInt(2);
                  int accuracy = cursor.getInt(3);
                  int confidence = cursor.getInt(4);
                  // batch.cellsById is keyed by the same id as the AP row.
                  ApEntry entry = (ApEntry)batch.cellsById.get(id);
                  if(entry == null) {
                     cursor.moveToNext();
                  } else {
                     entry.valid = true;
                     entry.count = confidence;
                     entry.latitude = lat;
                     entry.longitude = lng;
                     entry.timestamp = timestamp;
                     entry.accuracy = accuracy;
                     // Only confident entries go into apBuffer as "mac;" and into cellBuffer as
                     // "lng,lat,acc,rssi;". Example: lng 1160000, lat 399000, acc 30, rssi -70
                     // appends "1160000,399000,30,-70;".
                     if(confidence > 60) {
                        ++batch.total;
                        batch.apBuffer.append(entry.mac).append(";");
                        batch.cellBuffer.append(lng).append(",").append(lat).append(",").append(accuracy).append(",").append(entry.rssi).append(";");
                     }

                     // An entry older than 7 days is still filled in but flagged stale. saveBatch
                     // then adds the frequency step instead of 1 for it.
                     if(timestamp + 604800L < AppHub.getClock().currentTimeMillis() / 1000L) {
                        entry.stale = true;
                     }

                     cursor.moveToNext();
                  }
               }
            }

            // Drops the final ";" of cellBuffer. apBuffer keeps its trailing separator.
            if(batch.cellBuffer.length() > 0) {
               batch.cellBuffer.deleteCharAt(batch.cellBuffer.length() - 1);
            }
         }
      } catch (TableNotFoundException e) {
         this.recreateLocationTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

   }

   /**
    * Returns the originid strings of statistics CL rows with at least minFrequency, most frequent
    * first, capped at limit. The list is empty on error.
    */
   public List<String> getFrequentCells(int minFrequency, int limit) {
      ArrayList<String> cells = new ArrayList<>();
      RecordCursor cursor = null;

      try {
         // A row qualifies only if its time is more than 7 days ago. Rows just refreshed by
         // replaceScan, whose time updateTime set to now, are left out for a week.
         cursor = this.statisticsDb.query("CL", STATISTICS_COLUMNS, "frequency>=" + minFrequency + " AND time<" + (AppHub.getClock().currentTimeMillis() / 1000L - 604800L), (String[])null, "frequency DESC", String.valueOf(limit));
         if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
               cells.add(cursor.getString(1));
               cursor.moveToNext();
            }
         }
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

      return cells;
   }

   /**
    * Same query as getFrequentCells on the AP table, but originid is read as a long, which for AP
    * rows is the mac stored by saveBatch.
    */
   public List<Long> getFrequentAps(int minFrequency, int limit) {
      ArrayList<Long> aps = new ArrayList<>();
      RecordCursor cursor = null;

      try {
         cursor = this.statisticsDb.query("AP", STATISTICS_COLUMNS, "frequency>=" + minFrequency + " AND time<" + (AppHub.getClock().currentTimeMillis() / 1000L - 604800L), (String[])null, "frequency DESC", String.valueOf(limit));
         if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
               aps.add(Long.valueOf(cursor.getLong(1)));
               cursor.moveToNext();
            }
         }
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

      return aps;
   }

   /**
    * Does nothing when originId is empty. A valid record only bumps its counter. An invalid one
    * first makes sure a statistics row exists, then adds 1.
    */
   public void saveLocation(ScanRecord2 record) {
      long id = record.id;
      String originId = record.originId;
      if(!LocationFormatter.isEmpty(originId)) {
         ContentValues2 values = new ContentValues2();
         // The read lock keeps this save out of the way of a running replaceScan.
         this.lock.readLock().lock();

         try {
            if(record.valid) {
               // A dirty record (older than 7 days) adds the configured step, a fresh one adds 1.
               // If no row has this id, the update changes nothing.
               this.statisticsDb.runSql("update CL set frequency = frequency + " + (record.dirty?OfflineLocationManager.getInstance().getFrequencyStep():1) + " where id = " + id);
            } else {
               // Inserts with frequency 0. incrementFrequency then reads the stored value and
               // writes it plus one, so a newly inserted row ends at 1.
               this.buildApValues(values, id, originId, 0L, 0);
               this.insertRow("CL", values, true);
               this.incrementFrequency("CL", id, values);
            }
         } catch (Throwable e) {
            Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
         } finally {
            this.lock.readLock().unlock();
         }

      }
   }

   /**
    * Applies saveLocation's logic to every ApEntry of the batch inside one statisticsDb
    * transaction under the read lock. Null entries are skipped.
    */
   public void saveBatch(ScanBatch batch) {
      if(batch.cellsById != null && batch.cellsById.size() > 0) {
         new StringBuilder();
         new StringBuilder();
         new StringBuilder();
         Iterator<Map.Entry<Long, ApEntry>> iterator = batch.cellsById.entrySet().iterator();
         ContentValues2 values = new ContentValues2();
         this.lock.readLock().lock();

         try {
            try {
               // If any statement throws, setTransactionSuccessful is skipped and the whole batch
               // is ended without being marked successful.
               this.statisticsDb.beginTransaction();

               while(iterator.hasNext()) {
                  ApEntry entry = iterator.next().getValue();
                  if(entry != null) {
                     if(entry.valid) {
                        // A stale entry adds the frequency step, a fresh one adds 1. entry.key is
                        // the row id.
                        this.statisticsDb.runSql("update AP set frequency = frequency + " + (entry.stale?OfflineLocationManager.getInstance().getFrequencyStep():1) + " where id = " + entry.key);
                     } else {
                        // With a null originId, buildApValues stores the mac number as originid.
                        this.buildApValues(values, entry.key, (String)null, entry.mac, 0);
                        this.insertRow("AP", values, true);
                        this.incrementFrequency("AP", entry.key, values);
                     }
                  }
               }

               this.statisticsDb.setTransactionSuccessful();
               // The finally block still ends the transaction and releases the read lock after
               // this return.
               return;
            } catch (Throwable e) {
               Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
            }
         } finally {
            try {
               // Runs on success and after a logged failure, and the read lock is released even if
               // this call throws.
               this.statisticsDb.endTransaction();
            } catch (Throwable e) {
               Logger.reportError(e);
            }

            this.lock.readLock().unlock();
         }

      }
   }

   /**
    * Sets the CL position row's confidence to 0 in locationDb, then adds the configured step to
    * the CL counter in statisticsDb. It takes no lock and uses no transaction.
    */
   public void incrementCellFrequency(ScanRecord2 record) {
      long id = record.id;
      ContentValues2 values = new ContentValues2();

      try {
         this.markUnconfirmed("CL", values, id);
         this.statisticsDb.runSql("update CL set frequency = frequency + " + OfflineLocationManager.getInstance().getFrequencyStep() + " where id = " + id);
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Same as incrementCellFrequency for an AP entry, keyed by entry.key.
    */
   public void incrementApFrequency(ApEntry entry) {
      ContentValues2 values = new ContentValues2();

      try {
         this.markUnconfirmed("AP", values, entry.key);
         this.statisticsDb.runSql("update AP set frequency = frequency + " + OfflineLocationManager.getInstance().getFrequencyStep() + " where id = " + entry.key);
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Reuses the caller's ContentValues2 after clearing it. originid is written as a string when
    * one is given, otherwise as the mac number.
    */
   private ContentValues2 buildApValues(ContentValues2 values, long id, String originId, long mac, int frequency) {
      values.clear();
      values.putLong("id", Long.valueOf(id));
      if(!LocationFormatter.isEmpty(originId)) {
         values.putString("originid", originId);
      } else {
         values.putLong("originid", Long.valueOf(mac));
      }

      values.putInteger("frequency", Integer.valueOf(frequency));
      return values;
   }

   /**
    * true passes mode 4 and false passes mode 5. Only TableNotFoundException is handled here, and
    * other failures reach the caller.
    */
   private void insertRow(String table, ContentValues2 values, boolean ignoreConflict) {
      try {
         if(ignoreConflict) {
            this.statisticsDb.insertWithConflict(table, null, values, 4);
         } else {
            this.statisticsDb.insertWithConflict(table, null, values, 5);
         }
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      }

   }

   /**
    * Returns the stored frequency, or -1 when the row is missing or the query fails.
    * incrementFrequency treats -1 as "nothing to update".
    */
   private int queryFrequency(String table, long id) {
      int frequency = -1;
      RecordCursor cursor = null;

      try {
         cursor = this.statisticsDb.query(table, new String[]{"frequency"}, "id=?", new String[]{String.valueOf(id)}, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            frequency = cursor.getInt(0);
         }
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

      return frequency;
   }

   /**
    * Does a read then a write rather than one SQL increment. It returns false when no row was
    * found, and no caller shown uses the result.
    */
   private boolean incrementFrequency(String table, long id, ContentValues2 values) {
      int frequency = this.queryFrequency(table, id);
      if(frequency >= 0) {
         values.clear();
         values.putInteger("frequency", Integer.valueOf(frequency + 1));

         try {
            this.statisticsDb.update(table, values, "id=?", new String[]{String.valueOf(id)});
         } catch (TableNotFoundException e) {
            this.recreateStatisticsTables();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Writes conf = 0 into the locationDb row of the given table. No row is created when the id is
    * missing.
    */
   private void markUnconfirmed(String table, ContentValues2 values, long id) {
      values.clear();
      values.putInteger("conf", Integer.valueOf(0));

      try {
         this.locationDb.update(table, values, "id=?", new String[]{String.valueOf(id)});
      } catch (TableNotFoundException e) {
         this.recreateLocationTables();
      }

   }

   /**
    * Writes server scan items into locationDb in one transaction without touching statisticsDb or
    * the lock.
    */
   public void insertScanData(ScanData data) {
      ContentValues2 values = new ContentValues2();

      try {
         this.locationDb.beginTransaction();

         int index;
         ScanItem item;
         for(index = 0; index < data.getApCount(); ++index) {
            item = data.getAp(index);
            // Items with confidence 60 or lower are dropped and never cached.
            if(item != null && item.getConfidence() > 60) {
               this.fillScanValues(values, item);
               this.insertScanRow("AP", values);
            }
         }

         for(index = 0; index < data.getCellCount(); ++index) {
            item = data.getCell(index);
            if(item != null && item.getConfidence() > 60) {
               this.fillScanValues(values, item);
               this.insertScanRow("CL", values);
            }
         }

         this.locationDb.setTransactionSuccessful();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            this.locationDb.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

      }

   }

   /**
    * Stores fresh scan data and reconciles the statistics. Each id in apIds or cellKeys that gets
    * a confident item in data has its position row written and its statistics time set to now. The
    * remaining ids are deleted from statisticsDb. Both databases run in transactions under the
    * write lock.
    */
   public void replaceScan(ScanData data, List<Long> apIds, List<String> cellKeys) {
      ContentValues2 values = new ContentValues2();
      // The write lock waits for running saves and blocks new ones until the reconciliation is
      // finished.
      this.lock.writeLock().lock();

      try {
         this.locationDb.beginTransaction();
         this.statisticsDb.beginTransaction();
         // Starts as all requested AP ids. Each confident AP in data removes its id, so what is
         // left are the requested ids with no usable answer.
         HashSet<Long> staleAps = toIdSet(apIds);

         ScanItem item;
         int index;
         for(index = 0; index < data.getApCount(); ++index) {
            item = data.getAp(index);
            if(item != null && item.getConfidence() > 60) {
               // Example: apIds map to {A, B} and data holds A with confidence 80, so B is left
               // and is later deleted from statisticsDb.
               staleAps.remove(item.getId());
               this.fillScanValues(values, item);
               this.insertScanRow("AP", values);
               // Sets time = now on the statistics row, which keeps it out of getFrequentAps for 7
               // days.
               this.updateTime("AP", item.getId(), values);
            }
         }

         HashSet<Long> staleCells = this.parseIdSet(cellKeys);

         for(index = 0; index < data.getCellCount(); ++index) {
            item = data.getCell(index);
            if(item != null && item.getConfidence() > 60) {
               staleCells.remove(item.getId());
               this.fillScanValues(values, item);
               this.insertScanRow("CL", values);
               this.updateTime("CL", item.getId(), values);
            }
         }

         // Removes the unanswered ids from statisticsDb only. Position rows in locationDb are left
         // as they are.
         this.deleteIds(staleCells, staleAps);
         // Runs while locationDb is already inside this method's transaction, and begins its own
         // transaction inside it.
         this.trimOldEntries();
         this.locationDb.setTransactionSuccessful();
         this.statisticsDb.setTransactionSuccessful();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            this.locationDb.endTransaction();
            this.statisticsDb.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

         this.lock.writeLock().unlock();
      }

   }

   /**
    * Converts the ids like replaceScan does and deletes them from statisticsDb without a lock or
    * transaction.
    */
   public void deleteEntries(List<Long> apIds, List<String> cellKeys) {
      try {
         HashSet<Long> aps = toIdSet(apIds);
         HashSet<Long> cells = this.parseIdSet(cellKeys);
         this.deleteIds(cells, aps);
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * The timestamp is the current time in seconds, so each insert or replace restarts the 7-, 90-
    * and 180-day age checks for that id.
    */
   private ContentValues2 fillScanValues(ContentValues2 values, ScanItem item) {
      values.clear();
      values.putLong("id", Long.valueOf(item.getId()));
      values.putInteger("lat", Integer.valueOf(item.getLat()));
      values.putInteger("lng", Integer.valueOf(item.getLng()));
      values.putShort("acc", Short.valueOf(item.getAccuracy()));
      values.putByte("conf", Byte.valueOf(item.getConfidence()));
      values.putLong("timestamp", Long.valueOf(AppHub.getClock().currentTimeMillis() / 1000L));
      return values;
   }

   /**
    * Always uses mode 5, unlike insertRow, which can choose.
    */
   private void insertScanRow(String table, ContentValues2 values) {
      try {
         this.locationDb.insertWithConflict(table, null, values, 5);
      } catch (TableNotFoundException e) {
         this.recreateLocationTables();
      }

   }

   /**
    * Failures are only logged, so a missing statistics row or error does not stop replaceScan.
    */
   private void updateTime(String table, long id, ContentValues2 values) {
      try {
         values.clear();
         values.putLong("time", Long.valueOf(AppHub.getClock().currentTimeMillis() / 1000L));
         this.statisticsDb.update(table, values, "id=?", new String[]{String.valueOf(id)});
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Each id is mapped through CacheKeys.apIdOf. A null element throws on unboxing, and the caller
    * logs it.
    */
   private HashSet<Long> toIdSet(List<Long> apIds) {
      HashSet<Long> ids = new HashSet<>();
      if(apIds != null) {
         Iterator<Long> iterator = apIds.iterator();

         while(iterator.hasNext()) {
            Long apId = iterator.next();
            ids.add(Long.valueOf(CacheKeys.apIdOf(apId.longValue())));
         }
      }

      return ids;
   }

   /**
    * Keys for which CacheKeys.cellIdOf returns -1 are skipped. A null list gives an empty set.
    */
   private HashSet<Long> parseIdSet(List<String> cellKeys) {
      HashSet<Long> ids = new HashSet<>();
      if(cellKeys != null) {
         Iterator<String> iterator = cellKeys.iterator();

         while(iterator.hasNext()) {
            String cellKey = iterator.next();
            long id = CacheKeys.cellIdOf(cellKey);
            if(id != -1L) {
               ids.add(Long.valueOf(id));
            }
         }
      }

      return ids;
   }

   /**
    * Deletes each id one statement at a time from the CL and AP tables of statisticsDb. Either set
    * may be null.
    */
   private void deleteIds(HashSet<Long> cellIds, HashSet<Long> apIds) {
      Iterator<Long> iterator;
      long id;
      if(cellIds != null) {
         iterator = cellIds.iterator();

         while(iterator.hasNext()) {
            id = iterator.next().longValue();

            try {
               // delete() declares no TableNotFoundException; this keeps the handler below legal
               if(false) {
                  throw (TableNotFoundException)null;
               }
               this.statisticsDb.delete("CL", "id=?", new String[]{String.valueOf(id)});
            } catch (TableNotFoundException e) {
               this.recreateStatisticsTables();
            }
         }
      }

      if(apIds != null) {
         iterator = apIds.iterator();

         while(iterator.hasNext()) {
            id = iterator.next().longValue();

            try {
               if(false) {
                  throw (TableNotFoundException)null;
               }
               this.statisticsDb.delete("AP", "id=?", new String[]{String.valueOf(id)});
            } catch (TableNotFoundException e) {
               this.recreateStatisticsTables();
            }
         }
      }

   }

   /**
    * Logs row count and oldest and newest timestamp of both locationDb tables as one raw record.
    * It is called after each decay.
    */
   private void logDbStats() {
      RecordCursor apCursor = null;
      RecordCursor cellCursor = null;

      try {
         this.locationDb.beginTransaction();
         StringBuilder stats = new StringBuilder();
         apCursor = this.locationDb.rawQuery("AP", "select min(timestamp) as early_time, max(timestamp) as last_time, count(timestamp) cnt from AP ", (String[])null);
         if(apCursor != null && apCursor.moveToFirst()) {
            long earliest = apCursor.getLong(0);
            long latest = apCursor.getLong(1);
            int count = apCursor.getInt(2);
            // The AP part has the form "count,earliest,latest".
            stats.append(count).append(",").append(earliest).append(",").append(latest);
         }

         cellCursor = this.locationDb.rawQuery("CL", "select min(timestamp) as early_time, max(timestamp) as last_time, count(timestamp) cnt from CL ", (String[])null);
         if(cellCursor != null && cellCursor.moveToFirst()) {
            long earliest = cellCursor.getLong(0);
            long latest = cellCursor.getLong(1);
            int count = cellCursor.getInt(2);
            // The CL part is joined with "*", giving
            // "apCount,apEarliest,apLatest*clCount,clEarliest,clLatest". If the AP query gave no
            // row, the text starts with "*".
            stats.append("*").append(count).append(",").append(earliest).append(",").append(latest);
         }

         String statsText = stats.toString();
         if(!LocationFormatter.isEmpty(statsText)) {
            // The text is written only when at least one query produced a row.
            LogHolder.writeRaw(100508, statsText.getBytes());
         }

         this.locationDb.setTransactionSuccessful();
      } catch (TableNotFoundException e) {
         this.recreateLocationTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            if(apCursor != null) {
               apCursor.close();
            }

            if(cellCursor != null) {
               cellCursor.close();
            }

            this.locationDb.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

      }

   }

   /**
    * Runs in one locationDb transaction. replaceScan also calls it after each refresh.
    */
   public void trimOldEntries() {
      RecordCursor apCursor = null;
      RecordCursor cellCursor = null;

      try {
         this.locationDb.beginTransaction();
         // drop entries older than 90 days, then keep only the newest 200000 rows per table
         long cutoff = AppHub.getClock().currentTimeMillis() / 1000L - 7776000L;
         this.locationDb.delete("AP", "timestamp<?", new String[]{String.valueOf(cutoff)});
         cutoff = AppHub.getClock().currentTimeMillis() / 1000L - 7776000L;
         this.locationDb.delete("CL", "timestamp<?", new String[]{String.valueOf(cutoff)});
         // In SQL, "LIMIT 200000, -1" skips the first 200000 rows of this order and returns all
         // the rest. Each id returned is deleted one by one.
         apCursor = this.locationDb.query("AP", new String[]{"id"}, (String)null, (String[])null, "timestamp DESC,frequency DESC LIMIT 200000, -1", (String)null);
         if(apCursor != null && apCursor.moveToFirst()) {
            while(!apCursor.isAfterLast()) {
               long id = apCursor.getLong(0);
               this.locationDb.delete("AP", "id=?", new String[]{String.valueOf(id)});
               apCursor.moveToNext();
            }
         }

         cellCursor = this.locationDb.query("CL", new String[]{"id"}, (String)null, (String[])null, "timestamp DESC,frequency DESC LIMIT 200000, -1", (String)null);
         if(cellCursor != null && cellCursor.moveToFirst()) {
            while(!cellCursor.isAfterLast()) {
               long id = cellCursor.getLong(0);
               this.locationDb.delete("CL", "id=?", new String[]{String.valueOf(id)});
               cellCursor.moveToNext();
            }
         }

         this.locationDb.setTransactionSuccessful();
      } catch (TableNotFoundException e) {
         this.recreateLocationTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            if(apCursor != null) {
               apCursor.close();
            }

            if(cellCursor != null) {
               cellCursor.close();
            }

            this.locationDb.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

      }

   }

   /**
    * Uses one statisticsDb transaction and the same offset technique as trimOldEntries. Rows past
    * the first 10000 by descending frequency are deleted one by one, while ties keep the
    * database's order.
    */
   public void trimLowFrequency() {
      RecordCursor apCursor = null;
      RecordCursor cellCursor = null;

      try {
         this.statisticsDb.beginTransaction();
         // keep only the 10000 most frequent rows per table
         apCursor = this.statisticsDb.query("AP", new String[]{"id"}, (String)null, (String[])null, "frequency DESC LIMIT 10000, -1", (String)null);
         if(apCursor != null && apCursor.moveToFirst()) {
            while(!apCursor.isAfterLast()) {
               long id = apCursor.getLong(0);
               this.statisticsDb.delete("AP", "id=?", new String[]{String.valueOf(id)});
               apCursor.moveToNext();
            }
         }

         cellCursor = this.statisticsDb.query("CL", new String[]{"id"}, (String)null, (String[])null, "frequency DESC LIMIT 10000, -1", (String)null);
         if(cellCursor != null && cellCursor.moveToFirst()) {
            while(!cellCursor.isAfterLast()) {
               long id = cellCursor.getLong(0);
               this.statisticsDb.delete("CL", "id=?", new String[]{String.valueOf(id)});
               cellCursor.moveToNext();
            }
         }

         this.statisticsDb.setTransactionSuccessful();
      } catch (TableNotFoundException e) {
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            if(apCursor != null) {
               apCursor.close();
            }

            if(cellCursor != null) {
               cellCursor.close();
            }

            this.statisticsDb.endTransaction();
         } catch (Throwable e) {
            Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
         }

      }

   }

   /**
    * Empties all four tables. The two databases are not in a transaction, so a failure can leave
    * some tables cleared and others not.
    */
   public void clearAll() {
      try {
         // delete() declares no TableNotFoundException; this keeps the handler below legal
         if(false) {
            throw (TableNotFoundException)null;
         }
         this.locationDb.delete("CL", (String)null, (String[])null);
         this.locationDb.delete("AP", (String)null, (String[])null);
         this.statisticsDb.delete("CL", (String)null, (String[])null);
         this.statisticsDb.delete("AP", (String)null, (String[])null);
      } catch (TableNotFoundException e) {
         // Both sets are recreated because the exception does not tell which database lacked the
         // table.
         this.recreateLocationTables();
         this.recreateStatisticsTables();
      } catch (Throwable e) {
         Logger.debug("OfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Multiplies every positive counter by the configured decay factor, so ids no longer seen
    * slowly lose rank in getFrequentCells, getFrequentAps and trimLowFrequency.
    */
   public void decayFrequencies() {
      try {
         // The cast truncates. If getFrequencyDecay returns 0.9, a frequency of 5 becomes 4 and 1
         // becomes 0. Rows at 0 are excluded from later decays.
         this.statisticsDb.runSql("update AP set frequency = Cast((frequency * " + OfflineLocationManager.getInstance().getFrequencyDecay() + ") as int) where frequency > 0");
         this.statisticsDb.runSql("update CL set frequency = Cast((frequency * " + OfflineLocationManager.getInstance().getFrequencyDecay() + ") as int) where frequency > 0");
      } catch (Throwable e) {
         Logger.error("OfflineDatabase", e.toString());
      }

      // Runs even when the decay failed, because the failure is caught above.
      this.logDbStats();
   }
}
