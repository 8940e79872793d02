/*
 * Stores one row per cell id in table LCL of "lowLocation.db" and serves it to OfflineCore.
 * queryCandidates reads rows for an id list, raises confidence for main rows or neighbour-list
 * matches, filters by a minimum and bumps usage counters. markMainRows and saveAll together update
 * existing rows or insert new ones. removeExpired and removeExcess prune by age and by count. A
 * missing table triggers a bounded schema re-creation; other failures are logged and leave results
 * empty or rows unchanged.
 */
package com.amap.location.offline.db;

import com.amap.location.offline.OfflineConfig;
import com.amap.location.offline.mini.model.OfflineRecord;
import com.amap.location.support.AppHub;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.database.TableNotFoundException;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OfflineDatabase {
   /**
    * Order matters: cursor reads use these positions as column indices, and fillValues uses them
    * as keys.
    */
   private static final String[] COLUMNS = new String[]{"id", "main", "lat", "lng", "acc", "conf", "nb", "timestamp", "frequency"};
   private static volatile OfflineDatabase instance = null;
   /**
    * Counts schema re-creations after missing-table errors; it is never reset, so at most three
    * happen for this instance.
    */
   private int retryCount;
   private Database db;
   private ReadWriteLock lock;

   public static OfflineDatabase getInstance() {
      if (instance == null) {
         synchronized (OfflineDatabase.class) {
            if (instance == null) {
               instance = new OfflineDatabase();
            }
         }
      }

      return instance;
   }

   private OfflineDatabase() {
      this.db = AppHub.getDatabaseManager().open("lowLocation.db", 2);
      // Both onChanged and onRowInserted run ensureSchema; CREATE TABLE IF NOT EXISTS makes it a
      // no-op when the table exists.
      this.db.open(new DatabaseListener() {
         @Override
         public void onChanged() {
            ensureSchema();
         }

         @Override
         public void onRowInserted(int oldValue, int newValue) {
            ensureSchema();
         }

         @Override
         public void onRowDeleted(int oldValue, int newValue) {
         }
      });
      this.lock = new ReentrantReadWriteLock();
   }

   private void ensureSchema() {
      try {
         if (this.db != null) {
            DbSchema.createTables(this.db);
         }
      } catch (Exception e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
      }

   }

   /**
    * Matches id only as a whole number: a hit counts only if no digit borders it on either side.
    * Example: in "123,45" the id "12" fails because '3' follows, while "45" matches at the end.
    */
   private static boolean containsId(String nb, String id) {
      int from = nb.indexOf(id);
      while (from >= 0) {
         int end = from + id.length();
         if ((from == 0 || !Character.isDigit(nb.charAt(from - 1))) && (end == nb.length() || !Character.isDigit(nb.charAt(end)))) {
            return true;
         }
         // Searching again from the next position finds later occurrences after a partial-number
         // hit.
         from = nb.indexOf(id, from + 1);
      }
      return false;
   }

   /**
    * saveAll always passes true; a missing table triggers onDbFailure, and the row is not written.
    */
   private void insertRow(String table, ContentValues2 values, boolean first) {
      try {
         // conflict algorithm 4 when true, 5 otherwise
         if (first) {
            this.db.insertWithConflict(table, (String)null, values, 4);
         } else {
            this.db.insertWithConflict(table, (String)null, values, 5);
         }
      } catch (TableNotFoundException e) {
         this.onDbFailure();
      }

   }

   public List<OfflineRecord> queryCandidates(String ids, List<Long> candidateIds, int minScore) {
      List<OfflineRecord> result = new ArrayList<>();
      RecordCursor cursor = null;

      try {
         // ids goes straight into the IN list, so it must be a comma-separated list of numbers as
         // built by OfflineCore.
         cursor = this.db.query("LCL", COLUMNS, "id IN (" + ids + ")", (String[]) null, (String) null, (String) null);
         if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
               long id = cursor.getLong(0);
               boolean main = cursor.getInt(1) == 1;
               int lat = cursor.getInt(2);
               int lng = cursor.getInt(3);
               int acc = cursor.getInt(4);
               // Main rows count as full confidence whatever conf they were stored with.
               int cfg = main ? 100 : cursor.getInt(5);
               String nb = cursor.getString(6);
               long timestamp = cursor.getLong(7);

               // a row whose neighbour list contains one of the currently seen ids is fully trusted
               if (cfg < 100 && candidateIds != null && candidateIds.size() > 0 && !LocationFormatter.isEmpty(nb)) {
                  Iterator<Long> candidateIdsIterator = candidateIds.iterator();
                  while (candidateIdsIterator.hasNext()) {
                     Long candidateId = candidateIdsIterator.next();
                     if (containsId(nb, String.valueOf(candidateId))) {
                        cfg = 100;
                        break;
                     }
                  }
               }

               // The returned record carries the raised confidence, which buildResult adds to the
               // signal score to form the weight.
               if (cfg >= minScore) {
                  result.add(new OfflineRecord(main, true, id, lat, lng, acc, cfg, nb, timestamp));
               }

               cursor.moveToNext();
            }
         }
      } catch (TableNotFoundException e) {
         this.onDbFailure();
      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Throwable e) {
               Logger.reportError(e);
            }
         }

      }

      // Runs after the cursor is closed, even when the query failed. It raises frequency and
      // resets timestamp for every listed id, which keeps rows in use from expiring in
      // removeExpired.
      this.bumpFrequency(ids);
      return result;
   }

   /**
    * Sets stored on each record whose id already has a row; ids absent from the map are ignored.
    */
   public void markMainRows(String ids, Map<Long, OfflineRecord> records) {
      RecordCursor cursor = null;

      try {
         cursor = this.db.query("LCL", COLUMNS, "id IN (" + ids + ")", (String[])null, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
               long id = cursor.getLong(0);
               OfflineRecord record = records.get(Long.valueOf(id));
               if(record != null) {
                  record.stored = true;
               }

               cursor.moveToNext();
            }

            return;
         }
      } catch (TableNotFoundException e) {
         this.onDbFailure();
         return;
      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
         return;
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

   private void bumpFrequency(String ids) {
      if (LocationFormatter.isEmpty(ids)) {
         return;
      }

      this.lock.readLock().lock();

      try {
         long now = AppHub.getTimeProvider().currentTimeMillis() / 1000L;
         // Timestamps are in seconds, the unit saveLocation stores and removeExpired compares.
         String sql = "update LCL set frequency = frequency + 1 , timestamp = " + now + " where id in (" + ids + ")";
         this.db.runSql(sql);
      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
         return;
      } finally {
         this.lock.readLock().unlock();
      }

   }

   private void onDbFailure() {
      int retries = this.retryCount;
      // After three attempts, further missing-table errors are ignored.
      if (retries < 3) {
         ++this.retryCount;
         this.ensureSchema();
         return;
      }

   }

   public void saveAll(Map<Long, OfflineRecord> records) {
      if (records == null || records.size() <= 0) {
         return;
      }

      AppHub.getTimeProvider().refresh();
      Iterator<Map.Entry<Long, OfflineRecord>> iterator = records.entrySet().iterator();
      // One ContentValues2 is reused; fillValues clears it before each row.
      ContentValues2 values = new ContentValues2();
      this.lock.readLock().lock();

      try {
         this.db.beginTransaction();

         while (iterator.hasNext()) {
            Map.Entry<Long, OfflineRecord> entry = iterator.next();
            OfflineRecord value = entry.getValue();
            if (value != null) {
               if (value.stored) {
                  String sql = "update LCL set main =  " + (value.main ? 1 : 0) + " , lat =  " + value.lat + " , lng =  " + value.lng + " , acc =  " + value.acc + " , conf =  " + value.conf;

                  sql = sql + " , timestamp =  " + value.timestamp;
                  sql = sql + " , frequency = frequency +" + 1;
                  sql = sql + " where id = " + value.id;
                  // The update applies only if the stored conf is not higher, e.g. stored 70 and
                  // new 60 leaves the row, including its frequency, unchanged.
                  sql = sql + " and conf <= " + value.conf;
                  this.db.runSql(sql);
               } else {
                  this.insertRow("LCL", this.fillValues(values, value), true);
               }
            }
         }

         // Reached only when every row was written; an exception skips it before endTransaction.
         this.db.setTransactionSuccessful();
         return;

      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
         return;
      } finally {
         try {
            this.db.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }
         // Released after endTransaction, so the lock covers the whole transaction.
         this.lock.readLock().unlock();
      }
   }

   private ContentValues2 fillValues(ContentValues2 values, OfflineRecord record) {
      // frequency is not set, so inserted rows take the column default 0.
      values.clear();
      values.putLong(COLUMNS[0], Long.valueOf(record.id));
      values.putInteger(COLUMNS[1], Integer.valueOf(record.main ? 1 : 0));
      values.putInteger(COLUMNS[2], Integer.valueOf(record.lat));
      values.putInteger(COLUMNS[3], Integer.valueOf(record.lng));
      values.putInteger(COLUMNS[4], Integer.valueOf(record.acc));
      values.putInteger(COLUMNS[5], Integer.valueOf(record.conf));
      values.putString(COLUMNS[6], record.nb);
      values.putLong(COLUMNS[7], Long.valueOf(record.timestamp));
      return values;
   }

   // Deletes every row beyond the configured size limit, keeping the newest and most used ones
   public void removeExcess() {
      RecordCursor cursor = null;

      try {
         this.db.beginTransaction();
         // The LIMIT offset skips the first sizeLimit rows and -1 takes all the rest, so with
         // 100250 rows and the default 100000, the 250 oldest, least used ids are returned.
         String orderBy = "timestamp DESC,frequency DESC LIMIT " + OfflineConfig.sizeLimit + ", -1";
         cursor = this.db.query("LCL", new String[]{COLUMNS[0]}, (String)null, (String[])null, orderBy, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
               long id = cursor.getLong(0);
               // Rows are deleted one id at a time inside the transaction begun above.
               this.db.delete("LCL", "id=?", new String[]{String.valueOf(id)});
               cursor.moveToNext();
            }
         }

         this.db.setTransactionSuccessful();
         return;

      } catch (TableNotFoundException e) {
         this.onDbFailure();
      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
      } finally {
         try {
            if(cursor != null) {
               cursor.close();
            }
            this.db.endTransaction();
         } catch (Throwable e) {
            Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
         }
      }
   }

   public void removeExpired() {
      try {
         this.db.beginTransaction();
         // The cut-off in seconds is now minus expireTime, 35 days by default; rows last saved or
         // queried before it are deleted.
         long threshold = AppHub.getTimeProvider().currentTimeMillis() / 1000L;
         threshold -= OfflineConfig.expireTime;
         this.db.delete("LCL", "timestamp<?", new String[]{String.valueOf(threshold)});
         this.db.setTransactionSuccessful();
         return;

      } catch (Throwable e) {
         Logger.error("MiniOfflineDatabase", Logger.stackTraceOf(e));
         return;
      } finally {
         try {
            this.db.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

      }

   }
}
