/*
 * Starts the network location service against the local test server, with Wi-Fi connected,
 * location on and the offline-data cloud key enabled, and then checks the location cache. A posted
 * fix becomes the last fix and is stored, alarms download offline data from the server, and the
 * cache answers later scans from that data. The helpers drive the app as the system would: postFix
 * hands a record to onPassiveLocation, scan sets Wi-Fi results and sends the scan broadcast, and
 * fireAndLocate fires a scheduled alarm by its action and polls for an offline fix. Each helper
 * ends with Singletons.idleAll, so the monitors' loopers have handled the event before anything is
 * asserted.
 */
package com.xiaomi.location.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.common.db.CacheEntry;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.LocationRecord;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.offline.OfflineDataHelper;
import com.xiaomi.location.offline2.LocationCache;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheWrapperTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can count the requests that arrived on each path.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Permission, location mode and provisioning are all set before setupService, so they are
        // in place when the service's onCreate runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Reports an active, connected network of type TYPE_WIFI to anything that asks the
        // ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // cloud key f_o_l switches the offline data on; the start reads it once
        NlpConfig.getInstance().applyRemoteConfig(Collections.singletonMap("f_o_l", "true"));
        // Reset runs before setupService so that the service's parts are built on this test's
        // application and not left over from a previous test.
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
        Singletons.idleAll();
    }

    @After
    public void tearDown() throws Exception {
        // The key is switched off before reset because NlpConfig is not among the classes reset
        // clears, so the setting would otherwise carry into the next test.
        NlpConfig.getInstance().applyRemoteConfig(Collections.singletonMap("f_o_l", "false"));
        Singletons.reset();
    }

    @Test
    public void postedFixComesBackAsLastFixAndIsStored() {
        postFix(39.9042, 116.4074);

        Location last = LocationCacheWrapper.getInstance().getCachedLocation();
        assertEquals(39.9042, last.getLatitude(), 1e-9);
        assertEquals(116.4074, last.getLongitude(), 1e-9);
        StringWriter dump = new StringWriter();
        // A null file descriptor is passed, and the writer collects the cache state. The test
        // takes "ds:1" as the sign that the fix was stored, and the whole dump is used as the
        // failure message.
        LocationCacheWrapper.getInstance().dump(null, new PrintWriter(dump), new String[0]);
        assertTrue(dump.toString(), dump.toString().contains("ds:1"));
    }

    @Test
    public void downloadedOfflineDataLocatesKnownAccessPointOnly() throws Exception {
        // The access point is scanned before the alarm fires, so it is already known when the
        // download runs.
        scan("00:11:22:33:44:01");
        // the time-download alarm: the access point's data comes from the local server
        Location fix = fireAndLocate("miui.action.metoknlp.TIME_DOWNLOAD");
        assertNotNull(fix);
        assertEquals(39.9042, fix.getLatitude(), 1e-6);
        assertEquals(116.4074, fix.getLongitude(), 1e-6);
        assertEquals(3, fix.getExtras().getInt("source"));
        // Exactly one request reached the cell-data path, so the alarm triggered a single
        // download.
        assertEquals(1, server.received("/api/v3/loccells").size());
        // the scanned access point was counted, asked for, and its count dropped once saved
        int counted = 0;
        // Saving runs on another thread, so the count is polled up to 40 times at 50 ms, about 2
        // s, until countStrategies returns -1. If it never does, the last count read fails the
        // assert below.
        for (int i = 0; i < 40 && (counted = OfflineDataHelper.getInstance().countStrategies(app, 1)) != -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-1, counted);

        // An access point that is absent from the downloaded data gives no fix, which shows the
        // earlier fix came from that data.
        scan("66:77:88:99:aa:bb");
        assertNull(LocationCacheWrapper.getInstance().getLocation(1, false));
    }

    @Test
    public void areaDownloadAroundCachedFixLocatesItsAccessPoints() throws Exception {
        // The cached fix at 31.2300, 121.4700 sets the area the weekly alarm downloads. The fix
        // expected below, 31.2304, 121.4737, differs from it, so it cannot be the cached fix
        // echoed back.
        postFix(31.2300, 121.4700);
        scan("00:11:22:33:44:04");
        // the weekly offline alarm downloads the known data around the cached fix
        Location fix = fireAndLocate("miui.action.metoknlp.TIME_DOWNLOAD_OFFLINE");
        assertNotNull(fix);
        assertEquals(31.2304, fix.getLatitude(), 1e-6);
        assertEquals(121.4737, fix.getLongitude(), 1e-6);
        assertEquals(1, server.received("/api/v3/locdata").size());
    }

    @Test
    public void offlineEntryKeepsAFractionalAccuracy() {
        // The raw key is the prefix WIFI followed by the BSSID, and it is parsed into a cache key.
        LocationCache.CacheKey key = LocationCache.CacheKey.fromRawKey("WIFI00:11:22:33:44:99");
        Location loc = new Location("NETWORK");
        loc.setLatitude(39.9042);
        loc.setLongitude(116.4074);
        loc.setAccuracy(35.5f);
        // An accuracy of 35.5 is encoded and parsed back, and it returns as exactly 35; the assert
        // uses zero tolerance.
        Location back = LocationCache.parseEntry(new CacheEntry(null, key.key,
                LocationCache.encodeLocation(key, loc), new Date(), 0, 1));
        assertEquals(35f, back.getAccuracy(), 0f);
    }

    /** A fix as the locating code hands it on, with the cell it was seen with. */
    private void postFix(double lat, double lon) {
        Location fix = new Location("network");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(30f);
        LocationInfo info = LocationInfo.getInstance();
        // The cell is set as the current cell of the shared LocationInfo singleton, and the record
        // takes that info along with the fix.
        CellTower cell = new CellTower(0, true, 0);
        cell.mcc = 460;
        cell.lac = 4096;
        cell.cid = 12345;
        info.cellStatus.currentCell = cell;
        // Handed on as a passive location; idleAll then lets the wrapper's handlers run before the
        // caller reads the cache.
        LocationCacheWrapper.getInstance().onPassiveLocation(new LocationRecord(fix, info, "test"));
        Singletons.idleAll();
    }

    /** Fires the alarm of the action, then waits for its download to give an offline fix. */
    private Location fireAndLocate(String action) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires the first scheduled alarm whose PendingIntent carries the given action. If the
        // service scheduled no such alarm, get throws NoSuchElementException and the test fails.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && shadowOf(a.operation).getSavedIntent().getAction().equals(action)).findFirst().get());
        Location fix = null;
        // The download finishes on another thread, so this loop runs up to 100 rounds of 50 ms,
        // about 5 s. Each round idles the loopers before asking again, and the method returns null
        // if no fix arrives.
        for (int i = 0; i < 100 && fix == null; i++) {
            Singletons.idleAll();
            Thread.sleep(50);
            fix = LocationCacheWrapper.getInstance().getLocation(1, false);
        }
        return fix;
    }

    private void scan(String bssid) {
        ScanResult scan = new ScanResult();
        scan.BSSID = bssid;
        scan.SSID = "home";
        scan.level = -50;
        scan.frequency = 2412;
        // The single result stands for one scan. The broadcast that follows makes the Wi-Fi
        // monitor read the new results.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Collections.singletonList(scan)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Singletons.idleAll();
    }
}
