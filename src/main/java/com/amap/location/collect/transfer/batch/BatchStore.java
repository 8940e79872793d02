package com.amap.location.collect.transfer.batch;

import com.amap.location.collect.data.CollectParams;
import com.amap.location.collect.data.CollectRecord;
import com.amap.location.support.AppHub;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.upload.UploadBatch;

/**
 * The collected records waiting for upload (collection.db, table CR), on the Wi-Fi side (records
 * with access points) or the cell side; the oldest go once CollectParams' limits are passed.
 */
public class BatchStore {
    private static final String TAG = "BatchStore";
    private final Database db;

    public BatchStore() {
        db = AppHub.getDatabaseProvider().open("collection.db", 1);
        db.open(new DatabaseListener() {
            @Override
            public void onChanged() {
                db.execSql("CREATE TABLE IF NOT EXISTS CR (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                        + "wifi INTEGER, size INTEGER, ukey TEXT, data BLOB)");
            }

            @Override
            public void onRowInserted(int oldVersion, int newVersion) {
            }

            @Override
            public void onRowDeleted(int oldVersion, int newVersion) {
            }
        });
    }

    public synchronized void save(CollectRecord record) {
        try {
            ContentValues2 values = new ContentValues2();
            values.putInteger("type", record.getType());
            values.putInteger("wifi", record.hasWifi() ? 1 : 0);
            values.putInteger("size", record.getPayload().length);
            values.putString("ukey", HeaderConfig.getAppKey());
            values.putBytes("data", record.getPayload());
            db.insert("CR", values);
            while (count() > CollectParams.maxCount || getWifiDataSize() + getCellDataSize() > CollectParams.maxSize) {
                db.execSql("DELETE FROM CR WHERE id = (SELECT MIN(id) FROM CR)");
            }
        } catch (Exception e) {
            Logger.debugThrowable(TAG, e);
        }
    }

    /** The oldest records of a side, at most count of them and size bytes (at least one). */
    public synchronized UploadBatch loadBatch(boolean wifi, int count, long size) {
        UploadBatch batch = new UploadBatch();
        RecordCursor cursor = null;
        try {
            cursor = db.query("CR", new String[]{"id", "type", "size", "ukey", "data"}, "wifi=?",
                    new String[]{wifi ? "1" : "0"}, "id ASC", String.valueOf(count));
            for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                if (!batch.records.isEmpty() && batch.size + cursor.getInt(2) > size) {
                    break;
                }
                batch.records.add(new BatchItem(cursor.getLong(0), cursor.getInt(1), cursor.getBlob(4), cursor.getString(3)));
                batch.size += cursor.getInt(2);
            }
        } catch (Exception e) {
            Logger.debugThrowable(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return batch;
    }

    public synchronized void deleteBatch(UploadBatch batch) {
        for (BatchItem item : batch.records) {
            db.delete("CR", "id=?", new String[]{String.valueOf(item.id)});
        }
    }

    public int getWifiDataSize() {
        return sum("SELECT SUM(size) FROM CR WHERE wifi=1");
    }

    public int getCellDataSize() {
        return sum("SELECT SUM(size) FROM CR WHERE wifi=0");
    }

    private int count() {
        return sum("SELECT COUNT(*) FROM CR");
    }

    private synchronized int sum(String sql) {
        RecordCursor cursor = null;
        try {
            cursor = db.rawQuery("CR", sql, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.debugThrowable(TAG, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
