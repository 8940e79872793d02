/*
 * Exercises the device database opened through DbHelperFactory on Robolectric's application
 * context. Before each test, test.db is opened at version 1 with a listener whose onChanged
 * creates table t (an integer primary key id and a text name). The tests then use insert, query,
 * delete, count, insertAll and rawQuery on t, and expect a query of a missing table to throw
 * TableNotFoundException.
 */
package com.amap.location.device.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.location.device.AppContext;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.database.TableNotFoundException;
import com.amap.location.support.database.annotation.ColumnInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {

    /**
     * A new handle before each test, with table t already created by the listener below.
     */
    private Database db;

    /** A row for insertAll; columns bind by their index, not by field order. */
    public static class Row {
        @ColumnInfo(name = "name", index = 2)
        String name;
        @ColumnInfo(name = "id", index = 1)
        long id;

        Row(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Before
    public void open() {
        // AppContext is given the application before the factory opens the file.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        db = new DbHelperFactory().open("test.db", 1);
        // onChanged is the only place t is created, so the tests depend on open calling it. The
        // two version callbacks do nothing.
        db.open(new DatabaseListener() {
            @Override
            public void onChanged() {
                db.execSql("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
            }

            @Override
            public void onRowInserted(int oldVersion, int newVersion) {
            }

            @Override
            public void onRowDeleted(int oldVersion, int newVersion) {
            }
        });
    }

    @Test
    public void createsInsertsQueriesAndDeletes() throws Exception {
        ContentValues2 values = new ContentValues2();
        values.putLong("id", 7L);
        values.putString("name", "seven");
        // insert answers the new row id. Because id is an INTEGER PRIMARY KEY, that is the
        // explicit 7.
        assertEquals(7L, db.insert("t", values));

        // Selection args are strings. "7" still matches the integer id because SQLite applies the
        // column's integer affinity to the comparison. The try block closes the cursor.
        try (RecordCursor cursor = db.query("t", new String[]{"name"}, "id=?", new String[]{"7"}, null, null)) {
            assertTrue(cursor.moveToNext());
            assertEquals("seven", cursor.getString(0));
        }
        // delete answers the number of rows removed (1), after which count shows the table empty.
        assertEquals(1, db.delete("t", "id=?", new String[]{"7"}));
        assertEquals(0L, db.count("t"));
    }

    @Test
    public void insertAllBindsFieldsByColumnIndex() throws Exception {
        // List.of keeps insertion order. Each Row's id binds to column 1 and its name to column 2,
        // so ORDER BY id reads back one, then two, then nothing.
        db.insertAll("t", List.of(new Row(1, "one"), new Row(2, "two")));
        try (RecordCursor cursor = db.rawQuery("t", "SELECT name FROM t ORDER BY id", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals("one", cursor.getString(0));
            assertTrue(cursor.moveToNext());
            assertEquals("two", cursor.getString(0));
            assertFalse(cursor.moveToNext());
        }
    }

    @Test(expected = TableNotFoundException.class)
    public void queryOfMissingTableThrows() throws Exception {
        // Null columns, selection and ordering are passed through; the missing table alone decides
        // the outcome.
        db.query("missing", null, null, null, null, null);
    }
}
