/*
 * Checks three things in OfflineLocationManager: locating offline from cached access points and
 * cells, correcting a cached cell with later fixes, and downloading unknown access points. Before
 * each test the engine is rebuilt and the singleton manager started with a default OfflineConfig;
 * it is stopped afterwards. Cache content goes in through OfflineLocationCache.insertScanData as
 * JSON rows, and locate answers a TaskRequest whose provider names where the position came from.
 */
package com.amap.location.offline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.location.EngineHub;
import com.amap.location.offline.cache.cloud.data.ScanData;
import com.amap.location.offline3.OfflineLocationCache;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.wifi.WifiInfo2;
import com.xiaomi.location.Singletons;

import localserver.LocalServer;
import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineLocationManagerTest {

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        OfflineLocationManager.getInstance().start(new OfflineConfig(), null);
    }

    @After
    public void tearDown() {
        OfflineLocationManager.getInstance().stop();
    }

    /**
     * Builds a scan with one access point per MAC, each at -60 and stamped now. Called with no
     * arguments it gives an empty scan, which the cell test then fills.
     */
    private static FpsRecord scan(long... macs) {
        FpsRecord fps = new FpsRecord();
        for (long mac : macs) {
            WifiInfo2 wifi = new WifiInfo2();
            wifi.mac = mac;
            wifi.rssi = -60;
            wifi.lastUpdateUtcMills = System.currentTimeMillis();
            fps.wifiList.add(wifi);
        }
        return fps;
    }

    /** Access points the cache holds give their weighted position; unknown ones give none. */
    @Test
    public void locatesFromCachedAccessPoints() throws Exception {
        // Coordinates are stored in millionths of a degree, so 30000000 and 30000200 are 30.0 and
        // 30.0002.
        OfflineLocationCache.getInstance().insertScanData(new ScanData(new JSONObject(
                "{\"ap\":[[17,30000000,120000000,40,90],[18,30000200,120000200,60,95],[19,31000000,121000000,50,50]]}")));

        TaskRequest fix = OfflineLocationManager.getInstance().locate(scan(17, 18, 19), false, null);
        assertNotNull(fix);
        assertEquals("wifioff", fix.getProvider());
        // the third one is below the confidence that counts
        assertEquals(30.0001, fix.getLatitude(), 1e-6);
        // The first two rows differ by 0.0002 in each axis, so the expected 30.0001 and 120.0001
        // is their midpoint. The third row, about a degree away, has no effect.
        assertEquals(120.0001, fix.getLongitude(), 1e-6);
        assertEquals(60, fix.getAccuracy(), 0);

        // MACs 20 and 21 are in no row, so there is no fix.
        assertNull(OfflineLocationManager.getInstance().locate(scan(20, 21), false, null));
    }

    private static TaskRequest fixAt(double lat, double lng) {
        TaskRequest fix = new TaskRequest();
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        return fix;
    }

    /** A good fix where the cached cell lies keeps it; one far from it makes it unconfirmed. */
    @Test
    public void goodFixesCorrectTheCachedCell() throws Exception {
        // An empty scan with mainCell set, so only the cell can place it.
        FpsRecord scan = scan();
        LteCell cell = new LteCell(true);
        cell.tac = 4096;
        cell.ci = 12345;
        scan.mainCell = cell;
        OfflineLocationCache.getInstance().insertScanData(new ScanData(new JSONObject(
                "{\"cl\":[[\"" + cell.getFullKey() + "\",30000000,120000000,500,90]]}")));
        // Before any correction, the cached cell gives a fix with provider file.
        assertEquals("file", OfflineLocationManager.getInstance().locate(scan, false, null).getProvider());

        // This fix lies about 0.0001 from the cached point, and the next locate still answers the
        // cached 30.0 and 120.0.
        OfflineLocationManager.getInstance().recordLocation(scan, fixAt(30.0001, 120.0001), "");
        TaskRequest fix = OfflineLocationManager.getInstance().locate(scan, false, null);
        assertEquals(30.0, fix.getLatitude(), 1e-6);
        assertEquals(120.0, fix.getLongitude(), 1e-6);

        // This fix lies about a degree away, and after it locate answers null for the same scan.
        OfflineLocationManager.getInstance().recordLocation(scan, fixAt(31, 121), "");
        assertNull(OfflineLocationManager.getInstance().locate(scan, false, null));
    }

    /** Access points seen but not held are downloaded from the server, then located. */
    @Test
    public void downloadFillsTheCacheFromTheServer() throws Exception {
        LocalServer server = TestServer.start();
        long known = 0x001122334401L;
        long unknown = 0x0000000000aaL;
        // The cache starts empty, so neither MAC locates.
        assertNull(OfflineLocationManager.getInstance().locate(scan(known, unknown), false, null));

        // Moves the clock 11 s and drains every queue so the pending download runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Singletons.idleAll();

        // The first download body names the known MAC in decimal, which is how String.valueOf
        // prints a long.
        assertTrue(server.received("/amap/offline/download").get(0).contains(String.valueOf(known)));
        TaskRequest fix = OfflineLocationManager.getInstance().locate(scan(known, unknown), false, null);
        assertNotNull(fix);
        // After the download, the same scan locates at the coordinates the server supplied.
        assertEquals(39.9042, fix.getLatitude(), 1e-6);
        assertEquals(116.4074, fix.getLongitude(), 1e-6);
    }
}
