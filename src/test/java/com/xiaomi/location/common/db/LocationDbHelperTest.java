/*
 * Checks the location database's data access objects directly, on a helper opened before each test
 * and released after it. One test inserts offline cache entries, updates them through updateAll
 * and deletes them. The other inserts a raw row that lacks the spare column and checks that it
 * reads back as not ignored. Each test begins by deleting every row of its table.
 */
package com.xiaomi.location.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {
    private LocationDbHelper helper;

    @Before
    public void open() {
        helper = LocationDbHelper.open(RuntimeEnvironment.getApplication());
    }

    @After
    public void release() {
        LocationDbHelper.release();
    }

    @Test
    public void offlineEntriesAreKeptUpdatedAndDeleted() {
        LocationOfflineEntryDao dao = helper.getOfflineEntryDao();
        // A null where clause deletes every row, so the test starts from an empty table.
        dao.delete(helper, null, null);
        dao.insert(helper, new CacheEntry(null, "a", new byte[]{1}, new Date(1000), 0, 1));
        dao.insert(helper, new CacheEntry(null, "b", new byte[]{2}, new Date(2000), 0, 1));
        List<CacheEntry> rows = query(dao);
        // The query orders rows by _id ascending, so index 0 is "a" and index 1 is "b".
        rows.get(0).setRefCount(5);
        rows.get(1).setRefCount(7);
        rows.get(1).setData(new byte[]{9});
        // A null where clause updates each entry's own row, reference count included.
        dao.updateAll(helper, rows, null, null);

        rows = query(dao);
        assertEquals(2, rows.size());
        assertEquals("a", rows.get(0).getKey());
        assertEquals(5, (int) rows.get(0).getRefCount());
        assertEquals(7, (int) rows.get(1).getRefCount());
        assertEquals(9, rows.get(1).getData()[0]);
        // The date of "b" is still 2000 ms, so updateAll keeps the fields that were not changed.
        assertEquals(2000, rows.get(1).getDate().getTime());

        dao.delete(helper, "KEY=?", new String[]{"a"});
        rows = query(dao);
        assertEquals(1, rows.size());
        assertEquals("b", rows.get(0).getKey());
    }

    @Test
    public void recordWithoutSpare3IsReadAsNotIgnored() {
        LocationRecordDao dao = helper.getLocationRecordDao();
        dao.delete(helper, null, null);
        ContentValues values = new ContentValues();
        values.put("FLAG", 3);
        values.put("KEY", "1700000000000");
        // The raw insert into locations3 sets only FLAG and KEY, leaving the column behind
        // isIgnored unset.
        helper.getWritableDatabase().insert("locations3", null, values);
        dao.insert(helper, new LocationRecord(null, 3, "1700000000001", "{}", null, null, true, null, null));

        List<LocationRecord> records = dao.query(helper, null, null, null, null, null, "_id asc", null);
        assertEquals(2, records.size());
        // The unset column reads back as false, while the record inserted with true reads back as
        // true.
        assertFalse(records.get(0).isIgnored());
        assertEquals(true, records.get(1).isIgnored());
    }

    private List<CacheEntry> query(LocationOfflineEntryDao dao) {
        return dao.query(helper, null, null, null, null, null, "_id asc", null);
    }
}
