/*
 * Starts the service with location on, a provisioned device and the DataProvider installed, then
 * checks two privacy paths. Turning location mode off clears the collected location rows, and a
 * cloud config fetch fills the provider's alert and suggest tables. collectedRows counts the rows
 * through a freshly opened LocationDbHelper, and rows() renders a table as package:enable pairs
 * sorted by package.
 */
package com.xiaomi.location.fused.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.b.offline.OfflineDataHelper;
import com.xiaomi.location.cloud.CloudManager;
import com.xiaomi.location.cloud.CloudScheduler;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationRecord;
import com.xiaomi.location.fused.content.DataProvider;
import com.xiaomi.location.fused.content.DataUris;

import localserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Singletons.reset();
        // The provider is installed before the service starts, with the provider's class name as
        // its authority.
        Robolectric.setupContentProvider(DataProvider.class, "com.xiaomi.location.fused.content.DataProvider");
        Robolectric.setupService(NetworkLocationService.class);
        Singletons.idleAll();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void turningLocationOffClearsCollectedRows() {
        // One row is stored first, so the drop to zero afterwards shows that the rows were
        // cleared.
        OfflineDataHelper.getInstance().addRecord(app,
                new LocationRecord(null, 3, "1700000000000", "{}", "s", null, false, null, null));
        assertEquals(1, collectedRows());

        // The setting is changed before the broadcast is sent, so whatever handles the broadcast
        // reads the new mode.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        Singletons.idleAll();

        assertEquals(0, collectedRows());
    }

    @Test
    public void cloudPrivacyListsFillTheTables() {
        // cloud_config.json lists two alert packages and one suggest package
        new CloudScheduler(app, CloudManager.getInstance()).fetchConfig(LocationSdk.ProductType.NLP);
        Singletons.idleAll();

        assertEquals("com.example.maps:1,com.example.taxi:0", rows(DataUris.alertUri));
        assertEquals("com.example.weather:1", rows(DataUris.suggestUri));
    }

    private int collectedRows() {
        LocationDbHelper helper = LocationDbHelper.open(app);
        try {
            return helper.getLocationRecordDao().query(helper, null, null, null, null, null, null, null).size();
        } finally {
            LocationDbHelper.release();
        }
    }

    private String rows(Uri table) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(table, null, null, null, "PKGNAME")) {
            while (c.moveToNext()) {
                // Columns are read by position, 1 for the package and 2 for the enable flag. The
                // provider's cursor must keep that order, and column 0 is not read.
                out.append(out.length() == 0 ? "" : ",").append(c.getString(1)).append(':').append(c.getInt(2));
            }
        }
        return out.toString();
    }
}
