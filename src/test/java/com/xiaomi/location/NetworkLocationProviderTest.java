/*
 * Exercises NetworkLocationService through the ILocationProvider binder the platform binds to.
 * start() resets the singletons and picks the tree through the persist.sys.metoknlp.SdkSource
 * property. It then sets up permissions, settings and wifi, creates the service, and registers a
 * manager stub that appends every reported location to fixes. Tests send a ProviderRequest, pump
 * the main looper with awaitFixes while putting the scans back each round, and check the position
 * and the "source" extra. Tests that store a cloud key in the "configv1" preferences before start
 * set it back in finally through the config singleton, and geocoding and dump go through their own
 * service instances.
 */
package com.xiaomi.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.app.AlarmManager;
import android.app.Service;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.location.provider.IGeocodeProvider;
import android.location.provider.ILocationProvider;
import android.location.provider.ILocationProviderManager;
import android.location.provider.ProviderProperties;
import android.location.provider.ProviderRequest;
import android.location.provider.ReverseGeocodeRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.WorkSource;
import android.provider.Settings;

import com.xiaomi.location.client.LocationCacheWrapper;
import com.xiaomi.location.cloud.CloudManager;
import com.xiaomi.location.cloud.CloudScheduler;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.nlp.NlpConfig;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The network-location service as the platform binds it: requests in, fixes out, per tree. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLocationProviderTest {
    /**
     * Every location the provider reports, in arrival order; awaitFixes polls its size and tests
     * read and clear it.
     */
    private final List<Location> fixes = new ArrayList<>();
    /**
     * Default scans at -50 and -70 dBm; tests may replace the list before start or between waits,
     * and setScans always copies the current value.
     */
    private List<ScanResult> scans = Arrays.asList(scan("00:11:22:33:44:01", -50), scan("00:11:22:33:44:02", -70));
    private ILocationProvider provider;

    @After
    public void tearDown() throws Exception {
        // Resets again after every test, as start does before it.
        Singletons.reset();
    }

    private void start(String tree) throws Exception {
        // Reset comes first, so everything built below reads this call's tree and settings rather
        // than an earlier test's.
        Singletons.reset();
        ShadowSystemProperties.override("persist.sys.metoknlp.SdkSource", tree);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The device is marked provisioned and the network provider enabled, as on a set-up phone.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        setScans();
        NetworkLocationService service = Robolectric.buildService(NetworkLocationService.class).create().get();
        // Binding with the v3 network provider action gives the provider binder; asInterface on an
        // in-process binder yields the service's own stub.
        provider = ILocationProvider.Stub.asInterface(
                service.onBind(new Intent("com.android.location.service.v3.NetworkLocationProvider")));
        // Only report callbacks are recorded; initialize, allowed, properties and flush callbacks
        // are ignored.
        provider.setLocationProviderManager(new ILocationProviderManager.Stub() {
            @Override
            public void onInitialize(boolean allowed, ProviderProperties properties, String tag) {
            }

            @Override
            public void onSetAllowed(boolean allowed) {
            }

            @Override
            public void onSetProperties(ProviderProperties properties) {
            }

            @Override
            public void onReportLocation(Location location) {
                fixes.add(location);
            }

            @Override
            public void onReportLocations(List<Location> locations) {
                // Batched reports are appended in their order.
                fixes.addAll(locations);
            }

            @Override
            public void onFlushComplete() {
            }
        });
    }

    /** The device keeps its last scan visible; the shadow's list is emptied on the way, so it is set again. */
    private void setScans() {
        // A fresh copy each time, since the shadow's list is emptied along the way.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(scans));
    }

    private static ScanResult scan(String bssid, int dbm) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "ap";
        result.level = dbm;
        result.frequency = 2412;
        return result;
    }

    private void request(long intervalMs) throws Exception {
        // The work source names uid 1000 and a package as the requester; intervalMs becomes the
        // request's interval.
        provider.setRequest(new ProviderRequest.Builder().setIntervalMillis(intervalMs)
                .setWorkSource(new WorkSource(1000, "com.example.maps")).build());
    }

    /** Runs the main looper (where fixes are reported) until count fixes came or the time is up. */
    private void awaitFixes(int count, long millis) throws Exception {
        // Wall-clock deadline; a count of Integer.MAX_VALUE turns the loop into a plain wait of
        // the full time.
        long end = System.currentTimeMillis() + millis;
        while (fixes.size() < count && System.currentTimeMillis() < end) {
            // Each round restores the scans, advances the looper clock 100 ms, then sleeps 20 ms
            // so engine threads can run.
            setScans();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void assertTreeFix(String tree, int source) throws Exception {
        start(tree);
        request(1000);
        awaitFixes(1, 15000);
        assertTrue("no fix through " + tree, fixes.size() >= 1);
        Location fix = fixes.get(0);
        // Each tree is expected to stamp its own source value into the extras.
        assertEquals(source, fix.getExtras().getInt("source"));
        // the RSSI-weighted position of the two known access points (weights 50 and 30)
        assertEquals((50 * 39.9042 + 30 * 39.9052) / 80, fix.getLatitude(), 1e-3);
        assertEquals((50 * 116.4074 + 30 * 116.4094) / 80, fix.getLongitude(), 1e-3);
    }

    @Test
    public void activeRequestGetsAFixThroughTencent() throws Exception {
        // The three tree tests differ only in the tree name and the source value the extras must
        // carry.
        assertTreeFix("tencent", 4);
    }

    @Test
    public void activeRequestGetsAFixThroughAmap() throws Exception {
        assertTreeFix("amap", 5);
    }

    @Test
    public void activeRequestGetsAFixThroughBaidu() throws Exception {
        assertTreeFix("baidu", 6);
    }

    @Test
    public void cloudConfigLimitingMultiScanGetsTheAppsServerFix() throws Exception {
        // the stored cloud config, which the start hands to NlpConfig
        RuntimeEnvironment.getApplication().getSharedPreferences("configv1", 0).edit()
                .putString("f_m_s_l", "true").commit();
        try {
            // With that key stored, the amap tree is expected to report source 7 rather than the 5
            // of the plain amap test.
            assertTreeFix("amap", 7);
        } finally {
            // Put back through NlpConfig in finally, so a failed assertion still leaves the key
            // false for later tests.
            NlpConfig.getInstance().applyRemoteConfig(Collections.singletonMap("f_m_s_l", "false"));
        }
    }

    @Test
    public void storedCloudSourceSwitchesTheTreeWhileRunning() throws Exception {
        start("amap");
        request(1000);
        awaitFixes(1, 15000);
        // The first report comes through the amap tree.
        assertEquals(5, fixes.get(0).getExtras().getInt("source"));
        // what a fetch ends with: the config stored, then handed to the start's listener
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("configv1", 0).edit().putString("c_n_l_p", "tencent").commit();
        // A new CloudScheduler reads the same "configv1" preferences and dispatches the stored
        // config.
        new CloudScheduler(app, CloudManager.getInstance()).dispatchCachedConfig();
        // elsewhere, so the engine locates again rather than reuse the last fix
        scans = Arrays.asList(scan("00:11:22:33:44:03", -60));
        setScans();
        // Announces the new scan so the engine picks up the changed access point.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Cleared so only reports after the switch are counted.
        fixes.clear();
        // Up to three reports are awaited, and one with source 4 is enough, since early ones may
        // still come from the old tree.
        awaitFixes(3, 15000);
        assertTrue(fixes.stream().anyMatch(fix -> fix.getExtras().getInt("source") == 4));
    }

    @Test
    public void fixesResumeAfterARequestWithNeitherCellNorWifi() throws Exception {
        // Empty before start, so the first scan the engine sees has nothing.
        scans = new ArrayList<>();
        start("amap");
        request(1000);
        // the scan ends with nothing
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Waits the full three seconds; no report may arrive with no cell and no wifi data.
        awaitFixes(Integer.MAX_VALUE, 3000);
        assertTrue(fixes.isEmpty());
        // the scans come back while the request stays the same
        scans = Arrays.asList(scan("00:11:22:33:44:01", -50));
        awaitFixes(1, 15000);
        assertFalse(fixes.isEmpty());
    }

    @Test
    public void crashIsReportedToTheServerOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored key this test turns on before start; it is reset to false through
        // CollectConfig in finally.
        app.getSharedPreferences("configv1", 0).edit().putString("c_m_q", "true").commit();
        try {
            start("amap");
            // Calls the default handler in place after start directly, as the runtime would for an
            // uncaught throw.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("engine crash"));
            // A connected wifi network plus connection info, then the network-state broadcast,
            // puts the device on wifi for the report condition.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            WifiInfo connection = ShadowWifiInfo.newInstance();
            shadowOf(connection).setBSSID("00:11:22:33:44:01");
            shadowOf(connection).setSSID("ap");
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connection);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
            // start() hands back the LocalServer whose received(path) lists the request bodies
            // sent to that path.
            LocalServer server = TestServer.start();
            boolean reported = false;
            // Up to 300 rounds of 500 ms of looper time, until a body with report_id 8 and the
            // crash message arrives.
            for (int i = 0; i < 300 && !reported; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
                reported = server.received("/api/v3/datareporter/apireport").stream()
                        .anyMatch(r -> r.contains("\"report_id\":8") && r.contains("engine crash"));
            }
            assertTrue(reported);
        } finally {
            CollectConfig.getInstance().applyConfig(Collections.singletonMap("c_m_q", "false"));
        }
    }

    @Test
    public void unreachableServerFallsBackToTheOfflineData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Key stored before start, with a connected wifi network already active.
        app.getSharedPreferences("configv1", 0).edit().putString("f_o_l", "true").commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            start("amap");
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // the offline data download, on its alarm (set by the engine's thread), from the local server
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            Optional<ShadowAlarmManager.ScheduledAlarm> download = Optional.empty();
            // The alarm is set from the engine's thread, so this polls up to 100 times at 50 ms
            // and matches the alarm by its PendingIntent's action.
            for (int i = 0; i < 100 && !download.isPresent(); i++) {
                Thread.sleep(50);
                download = alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                        && "miui.action.metoknlp.TIME_DOWNLOAD".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                        .findFirst();
            }
            // If no alarm appeared, get() throws here and the test fails.
            alarms.fireAlarm(download.get());
            // Waits until the cache answers this lookup with a location, meaning the offline data
            // is in place.
            for (int i = 0; i < 100 && LocationCacheWrapper.getInstance().getLocation(1, false) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Points the server URL at port 1 on the loopback address, so online requests fail and
            // the offline data must answer with source 3.
            ShadowSystemProperties.override("persist.sys.metoknlp.server_url", "http://127.0.0.1:1");
            request(1000);
            awaitFixes(1, 15000);
            assertEquals(3, fixes.get(0).getExtras().getInt("source"));
        } finally {
            TestServer.start();
            // The key is set back to false through NlpConfig.
            NlpConfig.getInstance().applyRemoteConfig(Collections.singletonMap("f_o_l", "false"));
        }
    }

    @Test
    public void singleShotRequestStopsAfterItsFix() throws Exception {
        start("tencent");
        // the platform asks for updates; a single fix is NlpManager's own request form
        com.xiaomi.location.nlp.NlpManager.getInstance().requestLocationUpdates(1000, true, "com.example.maps");
        awaitFixes(1, 15000);
        assertEquals(1, fixes.size());
        awaitFixes(2, 3000);
        // Three more seconds must bring no second report.
        assertEquals(1, fixes.size());
    }

    @Test
    public void inactiveRequestStopsTheFixes() throws Exception {
        start("tencent");
        request(1000);
        awaitFixes(1, 15000);
        // EMPTY_REQUEST is inactive, which should end the reports.
        provider.setRequest(ProviderRequest.EMPTY_REQUEST);
        // a wifi scan still pending may give one more fix
        awaitFixes(Integer.MAX_VALUE, 3000);
        // The count after the settling wait; the next three seconds must add nothing.
        int stopped = fixes.size();
        awaitFixes(Integer.MAX_VALUE, 3000);
        assertEquals(stopped, fixes.size());
    }

    @Test
    public void geocodeServiceAnswersThroughTencent() throws Exception {
        assertGeocoding("tencent");
    }

    @Test
    public void geocodeServiceAnswersThroughAmap() throws Exception {
        assertGeocoding("amap");
    }

    @Test
    public void geocodeServiceAnswersThroughBaidu() throws Exception {
        assertGeocoding("baidu");
    }

    /** Reverse and forward geocoding through the geocode service, handed to the tree's geocoder. */
    private void assertGeocoding(String tree) throws Exception {
        start(tree);
        request(1000);
        awaitFixes(1, 15000);
        // Built after a first report, so the tree's engine is running when the geocoder is asked.
        GeocodeService geocodeService = Robolectric.buildService(GeocodeService.class).create().get();
        IGeocodeProvider geocoder = IGeocodeProvider.Stub.asInterface(
                geocodeService.onBind(new Intent("com.android.location.service.GeocodeProvider")));

        Answer reverse = new Answer();
        // Latitude, longitude, at most one result, English, then the caller's uid and package.
        geocoder.reverseGeocode(new ReverseGeocodeRequest.Builder(39.9050, 116.3980, 1, Locale.ENGLISH,
                1000, "com.example.maps").build(), reverse);
        // contains rather than equals, so the check does not depend on how each tree builds the
        // line.
        String line = reverse.await().get(0).getAddressLine(0);
        assertTrue(tree + ": " + line, line.contains("Tiananmen Square"));

        Answer forward = new Answer();
        geocoder.forwardGeocode(new ForwardGeocodeRequest.Builder("The Bund", 0, 0, 0, 0, 1,
                Locale.ENGLISH, 1000, "com.example.maps").build(), forward);
        Address bund = forward.await().get(0);
        // The tree name is the assertion message, so a failure shows which tree it was.
        assertEquals(tree, 31.24, bund.getLatitude(), 1e-9);
        assertEquals(tree, 121.49, bund.getLongitude(), 1e-9);
    }

    @Test
    public void dumpPrintsTheEngineState() throws Exception {
        start("amap");
        request(1000);
        awaitFixes(1, 15000);
        // A second instance, built but never created; its dump is expected to show the running
        // engine, with UpdateTime:1000 from the requested interval.
        Service service = Robolectric.buildService(NetworkLocationService.class).get();
        // dump is protected on Service, so it is reached by reflection.
        Method dump = Service.class.getDeclaredMethod("dump", FileDescriptor.class, PrintWriter.class, String[].class);
        dump.setAccessible(true);
        for (String buildType : new String[]{"userdebug", "user"}) {
            // Switches the build type between the two values the loop compares.
            ShadowSystemProperties.override("ro.build.type", buildType);
            StringWriter out = new StringWriter();
            dump.invoke(service, FileDescriptor.out, new PrintWriter(out, true), new String[0]);
            assertTrue(out.toString(), out.toString().contains("UpdateTime:1000"));
            // a stable ("user") build keeps the last fix out of the dump
            assertEquals(out.toString(), !buildType.equals("user"), out.toString().contains("last online loc:Location["));
        }
    }

    /** The platform's geocode callback: the addresses, or the error as a failure. */
    private static class Answer extends IGeocodeCallback.Stub {
        /**
         * Completed by whichever callback comes first; an error becomes an AssertionError that
         * get() rethrows wrapped in an ExecutionException.
         */
        private final CompletableFuture<List<Address>> result = new CompletableFuture<>();

        @Override
        public void onError(String error) {
            result.completeExceptionally(new AssertionError(error));
        }

        @Override
        public void onResults(List<Address> addresses) {
            result.complete(addresses);
        }

        List<Address> await() throws Exception {
            // Up to 300 rounds pumping the looper; then get() waits at most one second and throws
            // TimeoutException if neither callback came.
            for (int i = 0; i < 300 && !result.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            return result.get(1, TimeUnit.SECONDS);
        }
    }
}
