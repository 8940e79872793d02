/*
 * Stores LocationRecord objects in the nine-column locations3 table, which has a flag, a text key,
 * a JSON text and five spare columns, and reads them back. Each data method opens the database
 * through the helper. A null helper gives an empty list, -1 or no action, and an SQLiteException
 * is logged and swallowed. Unlike the other two DAOs, this class has no update method.
 */
package com.xiaomi.location.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocationRecordDao {

  public void createTable(SQLiteDatabase db, boolean ifNotExists) {
    // The trailing space separates the prefix from the table name; with true, an existing table
    // and its rows are kept.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // KEY holds the value read back as jsonparam. Names must stay in step with query and
    // insert.
    db.execSQL("CREATE TABLE " + constraint + "locations3 (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
            "FLAG INTEGER," + // 1: flag
            "KEY TEXT," + // 2: jsonparam
            "JSON TEXT," + // 3: json
            "SPARE1 TEXT," + // 4: spare1
            "SPARE2 TEXT," + // 5: spare2
            "SPARE3 INTEGER," + // 6: spare3
            "SPARE4 TEXT," + // 7: spare4
            "SPARE5 TEXT);"); // 8: spare5
  }

  public void dropTable(SQLiteDatabase db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "locations3";
    // Not inside a try, so with ifExists false, a missing table throws to the caller.
    db.execSQL(sql);
  }

  /**
   * Every column is read by name in the loop, so columns should be null or list all nine.
   */
  public List<LocationRecord> query(
          LocationDbHelper helper,
          String[] columns,
          String selection,
          String[] selectionArgs,
          String groupBy,
          String having,
          String orderBy,
          String limit
  ) {
    List<LocationRecord> result = new ArrayList<LocationRecord>();
    if (helper != null) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = helper.getReadableDatabase();
        cursor = db.query(
                "locations3",
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit
        );
        if (cursor != null) {
          while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int flag = cursor.getInt(cursor.getColumnIndex("FLAG"));
            String jsonparam = cursor.getString(cursor.getColumnIndex("KEY"));
            String json = cursor.getString(cursor.getColumnIndex("JSON"));
            String spare1 = cursor.getString(cursor.getColumnIndex("SPARE1"));
            String spare2 = cursor.getString(cursor.getColumnIndex("SPARE2"));
            // SPARE3 is read as text, and spare3 is true only for exactly "1". For example "0",
            // "true" or NULL gives false.
            String sinStr = cursor.getString(cursor.getColumnIndex("SPARE3"));
            boolean spare3 = false;
            if ("1".equals(sinStr)) {
              spare3 = true;
            }
            String spare4 = cursor.getString(cursor.getColumnIndex("SPARE4"));
            String spare5 = cursor.getString(cursor.getColumnIndex("SPARE5"));
            // The values go to the constructor in table column order, with spare3 already turned
            // into a boolean.
            LocationRecord item = new LocationRecord(id, flag, jsonparam, json, spare1, spare2, spare3, spare4, spare5);
            result.add(item);
          }
        }
      } catch (SQLiteException ex) {
        // Records added before the exception remain, so a failure midway returns a partial list.
        Logger.error("ZLocationDB", "db q ex:" + ex.toString());
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return result;
  }

  public void delete (
          LocationDbHelper helper,
          String whereClause,
          String[] whereArgs
  ) {
    if (helper != null) {
      try {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null whereClause clears the whole table. The deleted-row count is dropped.
        db.delete("locations3", whereClause, whereArgs);
      } catch (SQLiteException ex) {
        Logger.error("ZLocationDB", "db d ex:" + ex.toString());
      }
    }
  }

  /**
   * o must be a LocationRecord. The -1 result covers null input, a failed insert
   * (SQLiteDatabase.insert returns -1 itself) and a logged exception.
   */
  public long insert (LocationDbHelper helper, Object o) {
    if (helper != null && o != null) {
      try {
        LocationRecord item = (LocationRecord) o;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // An id already present breaks the primary key and makes the insert return -1.
        values.put("_id", item.getId());
        // The getters do not share the column names: FLAG comes from getType, KEY from getCtime
        // and SPARE1 from getSpare.
        values.put("FLAG", item.getType());
        values.put("KEY", item.getCtime());
        values.put("JSON", item.getJson());
        values.put("SPARE1", item.getSpare());
        values.put("SPARE2", item.getSpare2());
        // If isIgnored yields a boolean, Android binds true as 1 and false as 0, which query reads
        // back as "1" and "0", so the flag round-trips.
        values.put("SPARE3", item.isIgnored());
        values.put("SPARE4", item.getSpare4());
        values.put("SPARE5", item.getSpare5());
        long rowId = db.insert("locations3", null, values);
        return rowId;
      } catch (SQLiteException ex) {
        Logger.error("ZLocationDB", "db i ex:" + ex.toString());
      }
    }
    return -1;
  }
}
