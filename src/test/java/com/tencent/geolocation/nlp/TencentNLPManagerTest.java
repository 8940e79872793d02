/*
 * Exercises TencentNLPManager under Robolectric against the local test server. Each test shapes
 * Wi-Fi scan results or cell info through shadows, runs a request, then checks one of three
 * things: the filled Location, the body the server recorded, or the scan stored in the engine's
 * core. setUp starts the server, grants fine location, sets high-accuracy mode and enables Wi-Fi
 * before the manager is obtained, so the manager starts with those conditions in place. tearDown
 * destroys the manager after every test. Single requests go through requestSingle, which keeps the
 * main looper moving while the call runs on a worker thread.
 */
package com.tencent.geolocation.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tencent.nlp_base.LocationManager2;
import com.tencent.nlp_base.gps.WifiScanSnapshot;

import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class TencentNLPManagerTest {
    private Application app;
    private TencentNLPManager manager;

    @Before
    public void setUp() throws Exception {
        // The same TestServer.start() call is made again in the NR test to read what the client
        // sent to /loc.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        manager = TencentNLPManager.getInstance(app, true);
    }

    @After
    public void tearDown() {
        manager.onDestroy();
    }

    @Test
    public void singleRequestWithKnownAccessPointsFillsTheLocation() throws Exception {
        // Both access points have the same signal, so neither one outweighs the other in the
        // answer.
        setScanResults(scan("00:11:22:33:44:01", -50), scan("00:11:22:33:44:02", -50));
        Location location = new Location("");
        assertEquals(TencentNLPCode.RC_OK, requestSingle(location));
        // The expected coordinates and the accuracy of 30 are the server's answer for these two
        // access points; the position is checked to within 1e-6 degrees.
        assertEquals(39.9047, location.getLatitude(), 1e-6);
        assertEquals(116.4084, location.getLongitude(), 1e-6);
        assertEquals(30f, location.getAccuracy(), 0f);
        // The "provider" extra names the source of the result: "wifi" here, and "none" in the next
        // test, where nothing could be sent.
        assertEquals("wifi", location.getExtras().getString("provider"));
    }

    @Test
    public void singleRequestWithoutScanDataAnswersJsonError() throws Exception {
        // With no scan results and no cell info, the request fails with RC_JSON_ERROR instead of
        // reaching a position.
        setScanResults();
        Location location = new Location("");
        assertEquals(TencentNLPCode.RC_JSON_ERROR, requestSingle(location));
        assertEquals("none", location.getExtras().getString("provider"));
    }

    @Test
    public void answerWithoutPositionIsAServerError() throws Exception {
        // The server does not know these BSSIDs and answers without a position, which comes back
        // as RC_SERVER_ERROR with the latitude left at 0.
        setScanResults(scan("66:55:44:33:22:11", -50), scan("66:55:44:33:22:12", -50));
        Location location = new Location("");
        assertEquals(TencentNLPCode.RC_SERVER_ERROR, requestSingle(location));
        assertEquals(0.0, location.getLatitude(), 0.0);
    }

    @Test
    public void nrServingCellGoesOutWithItsWhole36BitIdentity() throws Exception {
        // The scan list is emptied so that the NR cell is the only signal in the request.
        setScanResults();
        // The NCI is larger than an int can hold, so the assertion below fails if any step narrows
        // the identity to 32 bits.
        CellInfo nr = CellInfoNrBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityNrBuilder
                .newBuilder().setMcc("460").setMnc("00").setTac(4096).setNci(0x500003039L).build()).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(nr));
        requestSingle(new Location(""));
        List<String> sent = TestServer.start().received("/loc");
        // The last /loc body is the one this request sent; its first "cells" entry is the
        // registered NR cell.
        JSONObject cell = new JSONObject(sent.get(sent.size() - 1)).getJSONArray("cells").getJSONObject(0);
        assertEquals(0x500003039L, cell.getLong("cellid"));
    }

    @Test
    public void reverseAndForwardGeocodingAnswerFromThePlaces() {
        List<Address> addresses = new ArrayList<>();
        GeocoderParams params = new GeocoderParams(Locale.ENGLISH);
        manager.getFromLocation(39.9050, 116.3980, 1, params, addresses);
        assertEquals(1, addresses.size());
        // The expected address line is the locality joined directly to the place name, with no
        // separator between them.
        assertEquals("BeijingTiananmen Square", addresses.get(0).getAddressLine(0));
        assertEquals("Beijing", addresses.get(0).getLocality());

        addresses.clear();
        // This is a forward lookup by name that asks for at most one result.
        manager.onGetFromLocationName("The Bund", 0, 0, 0, 0, 1, params, addresses);
        assertEquals(1, addresses.size());
        assertEquals(31.24, addresses.get(0).getLatitude(), 1e-9);
        assertEquals(121.49, addresses.get(0).getLongitude(), 1e-9);
        assertEquals("ShanghaiThe Bund", addresses.get(0).getAddressLine(0));
        assertEquals("Shanghai", addresses.get(0).getLocality());
    }

    @Test
    public void collectedWifiScanReachesTheEngine() throws Exception {
        setScanResults(scan("00:11:22:33:44:01", -50), scan("00:11:22:33:44:02", -60));
        // EXTRA_RESULTS_UPDATED is set to true so that the broadcast reports a fresh scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // Idling the main looper delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // The private wifiInfo field of the engine's core is read through reflection, because that
        // field is where the collected scan ends up.
        Field field = LocationManager2.getInstance().core.getClass().getDeclaredField("wifiInfo");
        field.setAccessible(true);
        WifiScanSnapshot seen = null;
        // The field is polled up to 100 times, 20 ms apart (about 2 s in all), because it may
        // still be unset right after the looper idles.
        for (int i = 0; i < 100 && seen == null; i++) {
            Thread.sleep(20);
            seen = (WifiScanSnapshot) field.get(LocationManager2.getInstance().core);
        }
        assertNotNull(seen);
        // Both access points are kept, even though their levels differ (-50 and -60).
        assertEquals(2, seen.scanResults.size());
        assertTrue(seen.valid);
    }

    /** Runs the request as its callers do, off the main thread, while the main looper and clock go on. */
    private int requestSingle(Location location) throws Exception {
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // The request runs on its own thread so that this thread can keep advancing the main
            // looper.
            Future<Integer> result = caller.submit(() -> manager.requestSingleLocationUpdates(location, 5));
            // The loop runs for up to 200 rounds. Each round advances the main looper's clock by
            // 100 ms and sleeps 20 ms of real time, about 20 s simulated and 4 s real in all.
            // After that, get() waits without a limit.
            for (int i = 0; i < 200 && !result.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            return result.get();
        } finally {
            // Shutting the executor down in finally stops its thread from outliving the test, even
            // when get() throws.
            caller.shutdown();
        }
    }

    private void setScanResults(ScanResult... results) {
        // The results are copied into an ArrayList; calling with no arguments gives an empty scan
        // list.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    private static ScanResult scan(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "ap";
        result.level = level;
        result.frequency = 2412;
        return result;
    }
}
