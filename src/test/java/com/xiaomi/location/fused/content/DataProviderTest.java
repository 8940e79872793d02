/*
 * Installs DataProvider under its authority and drives it through the ContentResolver on both the
 * alert and the suggest tables. The main test runs the same sequence on each table: two inserts, a
 * rejected duplicate, an update of a package that does not exist, an update by where clause, then
 * a delete by item URI and a delete by table URI. rows() renders a table as package:enable pairs
 * sorted by PKGNAME, and the asserts compare those strings. Singletons.reset runs before
 * installing and again after each test.
 */
package com.xiaomi.location.fused.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.location.Singletons;

import localserver.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesAlertAndSuggestRows() throws Exception {
        ContentResolver resolver = install();
        // The first table is left empty before the second table is used.
        for (Uri table : new Uri[]{DataUris.alertUri, DataUris.suggestUri}) {
            Uri row = resolver.insert(table, values("com.example.maps", true));
            assertNotNull(row);
            resolver.insert(table, values("com.example.taxi", false));
            // one row a package
            assertNull(resolver.insert(table, values("com.example.maps", false)));
            // An update that matches no package returns -1 rather than 0.
            assertEquals(-1, resolver.update(table, values("com.example.none", true), null, null));

            assertEquals(1, resolver.update(table, values("com.example.maps", false), "PKGNAME=?",
                    new String[]{"com.example.maps"}));
            // The stored boolean reads back as an int, 1 for true and 0 for false. Both rows now
            // show 0.
            assertEquals("com.example.maps:0,com.example.taxi:0", rows(resolver, table));

            // Deleting through the row URI removes only that row; deleting through the table URI
            // with no where clause then removes the one row left.
            assertEquals(1, resolver.delete(row, null, null));
            assertEquals("com.example.taxi:0", rows(resolver, table));
            assertEquals(1, resolver.delete(table, null, null));
            assertEquals("", rows(resolver, table));
        }
    }

    @Test
    public void updateThroughAnItemUriChangesThatRow() throws Exception {
        ContentResolver resolver = install();
        Uri row = resolver.insert(DataUris.suggestUri, values("com.example.maps", true));
        // The item URI alone selects the row, so no where clause is needed.
        assertEquals(1, resolver.update(row, values("com.example.maps", false), null, null));
        assertEquals("com.example.maps:0", rows(resolver, DataUris.suggestUri));
    }

    /** Installed as the platform installs the manifest's provider. */
    private static ContentResolver install() throws Exception {
        // resetting loads classes that read the server URL setting into static fields
        TestServer.start();
        Singletons.reset();
        Robolectric.setupContentProvider(DataProvider.class, DataUris.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues values(String pkg, boolean enable) {
        ContentValues values = new ContentValues();
        values.put("PKGNAME", pkg);
        values.put("ENABLE", enable);
        return values;
    }

    private static String rows(ContentResolver resolver, Uri table) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(table, null, null, null, "PKGNAME")) {
            while (c.moveToNext()) {
                // Columns are looked up by name, so the column order of the provider's cursor does
                // not matter here.
                out.append(out.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex("PKGNAME")))
                        .append(':').append(c.getInt(c.getColumnIndex("ENABLE")));
            }
        }
        return out.toString();
    }
}
