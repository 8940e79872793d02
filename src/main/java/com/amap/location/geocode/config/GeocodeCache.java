/*
 * Caches geocode results in a database table keyed by geohash and language, plus one in-memory
 * entry for the last result. Rows are stored through the AppHub cipher and stamped with creation
 * and last-used times. They are pruned by age (removeExpired) and by recency rank
 * (trimLeastRecent) at construction and again periodically after writes. A read-write lock
 * separates lookups from inserts, and a missing table is recreated at most three times through
 * recordFailure.
 */
package com.amap.location.geocode.config;

import com.amap.location.support.AppHub;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.database.TableNotFoundException;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GeocodeCache {
   private static final String[] resultColumns = new String[]{"result"};
   private ReadWriteLock lock = new ReentrantReadWriteLock();
   private Database database;
   private GeocodeCache.CacheEntry lastEntry;
   /**
    * Counts table re-creations triggered by TableNotFoundException and stops growing at 3.
    */
   private int failureCount;
   /**
    * Writes since the last cleanup, which cacheResult resets.
    */
   private int writeCount;

   public GeocodeCache() {
      this.database = AppHub.getDatabaseProvider().open("geonew.db", 2);
      // Both onRowInserted and onChanged make sure the geocode table exists.
      this.database.open(new DatabaseListener() {
         @Override
         public void onRowInserted(int oldValue, int newValue) {
            GeocodeCache.this.createTable();
         }

         @Override
         public void onRowDeleted(int oldValue, int newValue) {
         }

         @Override
         public void onChanged() {
            GeocodeCache.this.createTable();
         }
      });
      this.trimLeastRecent();
      this.removeExpired();
   }

   private void createTable() {
      try {
         if (this.database != null) {
            // IF NOT EXISTS lets the listener and recordFailure call this repeatedly without
            // error.
            this.database.execSql("CREATE TABLE IF NOT EXISTS geocode(geohash TEXT, langauge TEXT, source INTEGER, result BLOB, creation_time INTEGER, last_used_time INTEGER, PRIMARY KEY(geohash,langauge))");
         }
      } catch (Exception e) {
         Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
      }

   }

   public String getCachedResult(String geohash, String language) {
      String result = null;
      // the last remembered result is served from memory while it is still fresh
      if (GeocodeConfig.memoryCacheMillis > 0L && this.lastEntry != null && language.equalsIgnoreCase(this.lastEntry.language) && AppHub.getClock().elapsedRealtime() - this.lastEntry.timestamp > 0L && AppHub.getClock().elapsedRealtime() - this.lastEntry.timestamp < GeocodeConfig.memoryCacheMillis) {
         // The entry stores no geohash, so only the language and an age strictly between 0 and
         // memoryCacheMillis are checked. With the default of 0, this path is off.
         result = this.lastEntry.result;
      }

      // A miss or an empty memory result falls through to the table, which is read under the read
      // lock inside a transaction.
      if (LocationFormatter.isEmpty(result)) {
         RecordCursor cursor = null;
         try {
            this.lock.readLock().lock();
            this.database.beginTransaction();
            cursor = this.database.query("geocode", resultColumns, "geohash=? AND langauge=?", new String[]{geohash, language}, null, null);
            if (cursor != null && cursor.moveToNext()) {
               byte[] encrypted = cursor.getBlob(0);
               // The argument -1 reverses the transformation that cacheResult applies with 1, and
               // the bytes are then decoded as UTF-8.
               byte[] decrypted = AppHub.getCipher().xxt(encrypted, -1);
               result = new String(decrypted, "UTF-8");
               // Updates the rows of every language for this geohash, inside the same transaction.
               this.touch(geohash);
            }

            this.database.setTransactionSuccessful();
         } catch (Throwable e) {
            Logger.verboseThrowable("@_13_1_@", e);
         } finally {
            try {
               if (cursor != null) {
                  cursor.close();
               }
            } catch (Throwable e) {
               Logger.reportError(e);
            }

            try {
               this.database.endTransaction();
            } catch (Throwable e) {
               Logger.reportError(e);
            }

            // The read lock is released in finally even when the query throws, after the cursor
            // and the transaction are closed.
            this.lock.readLock().unlock();
         }
      }

      return result;
   }

   /**
    * Does nothing while memoryCacheMillis is 0 or less. Otherwise it overwrites the single entry
    * and restarts its age.
    */
   public void rememberLast(String result, String language) {
      if (GeocodeConfig.memoryCacheMillis > 0L) {
         if (this.lastEntry == null) {
            this.lastEntry = new GeocodeCache.CacheEntry();
         }

         this.lastEntry.result = result;
         this.lastEntry.language = language;
         this.lastEntry.timestamp = AppHub.getClock().elapsedRealtime();
      }

   }

   /**
    * Refreshes last_used_time so that trimLeastRecent keeps rows that were read recently.
    */
   private void touch(String geohash) {
      ContentValues2 values = new ContentValues2();

      try {
         values.clear();
         values.putLong("last_used_time", AppHub.getClock().currentTimeMillis());
         this.database.update("geocode", values, "geohash=?", new String[]{geohash});
      } catch (TableNotFoundException e) {
         this.recordFailure();
      } catch (Throwable e) {
         Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
      }

   }

   public void cacheResult(String geohash, String result, String language, int source) {
      this.lock.writeLock().lock();

      try {
         try {
            this.database.beginTransaction();
            long now = AppHub.getClock().currentTimeMillis();
            ContentValues2 values = new ContentValues2();
            byte[] encrypted = AppHub.getCipher().xxt(result.getBytes("UTF-8"), 1);
            values.clear();
            values.putString("geohash", geohash);
            values.putBytes("result", encrypted);
            values.putLong("creation_time", now);
            values.putLong("last_used_time", now);
            values.putString("langauge", language);
            values.putInteger("source", source);
            this.writeRecord("geocode", values, true);
            this.database.setTransactionSuccessful();
         } catch (Throwable e) {
            Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
         }
      } finally {
         try {
            this.database.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

         this.lock.writeLock().unlock();
      }

      // clean up the table every so many writes
      if (this.writeCount++ > GeocodeConfig.maxCacheEntries / 2) {
         // The post-increment compares the old count, so with maxCacheEntries 1000 cleanup runs on
         // the 502nd write (501 > 500) and the counter then restarts at 0. Cleanup runs after the
         // write lock is released.
         this.removeExpired();
         this.trimLeastRecent();
         this.writeCount = 0;
      }

   }

   private void writeRecord(String table, ContentValues2 values, boolean ignoreConflict) {
      try {
         if (ignoreConflict) {
            this.database.insertWithConflict(table, null, values, 4);
         } else {
            this.database.insertWithConflict(table, null, values, 5);
         }
      } catch (TableNotFoundException e) {
         this.recordFailure();
      }
   }

   private void recordFailure() {
      // Caps re-creation attempts at 3 for this instance's lifetime. Later failures only log or
      // pass silently.
      if (this.failureCount < 3) {
         ++this.failureCount;
         this.createTable();
      }

   }

   public void trimLeastRecent() {
      RecordCursor cursor = null;

      try {
         try {
            this.database.beginTransaction();
            // The offset clause skips the maxCacheEntries most recently used rows and, with
            // SQLite's -1 meaning no limit, returns all older ones; 1200 rows leave 200 geohashes
            // to delete, each removing every language's row.
            cursor = this.database.query("geocode", new String[]{"geohash"}, null, null, "last_used_time DESC LIMIT " + GeocodeConfig.maxCacheEntries + ", -1", null);
            if (cursor != null && cursor.moveToNext()) {
               while(!cursor.isAfterLast()) {
                  String geohash = cursor.getString(0);
                  this.database.delete("geocode", "geohash=?", new String[]{geohash});
                  cursor.moveToNext();
               }
            }

            this.database.setTransactionSuccessful();
         } catch (TableNotFoundException e) {
            this.recordFailure();
         } catch (Throwable e) {
            Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
            // Returning here still runs the finally block, which closes the cursor and ends the
            // transaction without marking it successful.
            return;
         }
      } finally {
         try {
            if (cursor != null) {
               cursor.close();
            }

            this.database.endTransaction();
         } catch (Throwable e) {
            Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
         }

      }

   }

   public void removeExpired() {
      try {
         this.database.beginTransaction();
         // Rows created before now minus diskCacheMillis are deleted; the default is 30 days.
         long oldest = AppHub.getClock().currentTimeMillis() - GeocodeConfig.diskCacheMillis;
         this.database.delete("geocode", "creation_time<?", new String[]{String.valueOf(oldest)});
         this.database.setTransactionSuccessful();
      } catch (Throwable e) {
         Logger.debug("@_13_1_@", Logger.stackTraceOf(e));
      } finally {
         try {
            this.database.endTransaction();
         } catch (Throwable e) {
            Logger.reportError(e);
         }

      }
   }

   /**
    * Memory slot for the last result. timestamp comes from elapsedRealtime, not wall-clock time.
    */
   public static class CacheEntry {
      public String result;
      public String language;
      public long timestamp;
   }
}
