/*
 * Drives the location client against the local test server, which plays the network location
 * service on one path and tells requests apart by the method named in each JSON body. setUp swaps
 * in a fresh LocationStore, grants consent, builds a client and idles the background singletons so
 * the startup config sync is finished; tearDown destroys the client. Wi-Fi scans are faked through
 * the shadow WifiManager. sent collects the param objects for one method, so tests can count calls
 * or inspect payloads.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.baidu.BaiduPrivacyTools;
import com.baidu.location.data.AesCrypto;
import com.baidu.location.data.LocationStore;
import com.baidu.location.data.NlpServiceClient;
import com.xiaomi.location.Singletons;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.BaiduEndpoints;
import localserver.LocalServer;
import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {
    private static final String SERVICE = "/client/opennlp/service";

    private LocalServer server;
    private Application app;
    private LocationClient client;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // the tree's store keeps the first application it is used with; each test has its own
        Field store = Class.forName("com.baidu.location.data.LocationStore$InstanceHolder").getDeclaredField("instance");
        // The holder's instance field is private, so reflection must open it before the fresh
        // store is set.
        store.setAccessible(true);
        store.set(null, new LocationStore());
        // as LocationManagerProxy.initProvider("baidu") starts it
        BaiduPrivacyTools.setAgreePrivacy(true);
        client = new LocationClient(app);
        client.setLogEnable(true);
        // Idling runs the work the new client queued, including the config sync that the config
        // test counts from.
        Singletons.idleAll();
    }

    @After
    public void tearDown() {
        client.destroy();
    }

    /**
     * Builds two scan results with the given BSSIDs and signal levels and installs them as the
     * WifiManager's current scan.
     */
    private void scan(String bssid1, int dbm1, String bssid2, int dbm2) {
        List<ScanResult> list = new ArrayList<>();
        for (Object[] ap : new Object[][]{{bssid1, dbm1}, {bssid2, dbm2}}) {
            ScanResult r = new ScanResult();
            r.BSSID = (String) ap[0];
            r.SSID = "ap";
            r.level = (Integer) ap[1];
            list.add(r);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
    }

    /**
     * Every request on the service path is parsed as JSON; only those whose serverid.method
     * matches are kept, and their param objects are returned in arrival order.
     */
    private List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String text : server.received(SERVICE)) {
            JSONObject request = new JSONObject(text);
            if (method.equals(request.getJSONObject("serverid").getString("method"))) {
                out.add(request.getJSONObject("param"));
            }
        }
        return out;
    }

    @Test
    public void twoKnownAccessPointsGiveTheirWeightedFix() {
        scan("00:11:22:33:44:01", -50, "00:11:22:33:44:02", -70);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);

        // 161 is the code returned here together with a filled-in fix.
        assertEquals(161, client.requestLocInSynchronized(fix, 10000));
        // places.csv: weights 100 + dBm = 50 and 30; accuracy the larger of 25 and 30
        assertEquals((50 * 39.9042 + 30 * 39.9052) / 80, fix.getLatitude(), 1e-7);
        assertEquals((50 * 116.4074 + 30 * 116.4094) / 80, fix.getLongitude(), 1e-7);
        assertEquals(30f, fix.getAccuracy(), 0f);
    }

    @Test
    public void unreachableServerGivesAFailureAndNoPosition() {
        scan("00:11:22:33:44:01", -50, "00:11:22:33:44:02", -70);
        // The server URL is read from this system property; port 1 on loopback refuses
        // connections, so the request fails at the network level well within the 2000 ms timeout.
        ShadowSystemProperties.override("persist.sys.metoknlp.server_url", "http://127.0.0.1:1");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);

        assertEquals(LocationClient.TYPE_NETWORK_EXCEPTION, client.requestLocInSynchronized(fix, 2000));
        // On failure the fix is left at 0,0.
        assertEquals(0, fix.getLatitude(), 0);
        assertEquals(0, fix.getLongitude(), 0);
    }

    @Test
    public void unknownSignalsNoSignalsOrNoConsentGiveNoFix() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        scan("0a:0b:0c:0d:0e:01", -50, "0a:0b:0c:0d:0e:02", -60);
        // BSSIDs the server does not know give TYPE_SERVER_ERROR.
        assertEquals(LocationClient.TYPE_SERVER_ERROR, client.requestLocInSynchronized(fix, 10000));

        // The locate count taken here proves that the next two requests, without consent and with
        // an empty scan, are refused before anything is sent.
        int asked = sent("locate").size();
        BaiduPrivacyTools.setAgreePrivacy(false);
        assertEquals(LocationClient.TYPE_NO_SIGNAL, client.requestLocInSynchronized(fix, 10000));
        BaiduPrivacyTools.setAgreePrivacy(true);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        assertEquals(LocationClient.TYPE_NO_SIGNAL, client.requestLocInSynchronized(fix, 10000));
        assertEquals(asked, sent("locate").size());
        assertEquals(0, fix.getLatitude(), 0);
    }

    @Test
    public void configSyncStoresWhatTheServerSendsOnceADay() throws Exception {
        // The count is taken after setUp's sync, so later comparisons measure only new syncs.
        int synced = sent("getGlobalConfig").size();
        LocationStore store = LocationStore.getInstance();

        // baidu_config.json
        assertTrue(store.isNetworkOpened());
        assertTrue(store.isWifiOpened());
        assertFalse(store.isGpsOpened());
        assertEquals(1, store.getMaxNum());
        assertEquals(80, store.getWifiScanSpan());
        assertEquals(4, store.getSatelliteNum());
        assertTrue(store.isIrccToday());

        // A second client and another fix on the same day send no further getGlobalConfig request.
        new LocationClient(app).destroy();
        client.requestLocInSynchronized(new Location(LocationManager.NETWORK_PROVIDER), 10000);
        Singletons.idleAll();
        assertEquals(synced, sent("getGlobalConfig").size());

        // a reply with an error code leaves the stored config as it was
        server.route(SERVICE, (ex, body) -> AesCrypto.getInstance().encrypt("{\"flag\":0,\"msgcode\":1}"));
        try {
            NlpServiceClient.getInstance().syncGlobalConfig();
        } finally {
            BaiduEndpoints.register(server);
        }
        assertTrue(store.isNetworkOpened());
        assertEquals(1, store.getMaxNum());
        assertEquals(80, store.getWifiScanSpan());
    }

    @Test
    public void fixLeavesALocationLogRecordThatIsUploaded() throws Exception {
        scan("00:11:22:33:44:01", -50, "00:11:22:33:44:02", -70);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        int reported = sent("reportLocationLog").size();

        assertEquals(161, client.requestLocInSynchronized(fix, 10000));
        // The log upload runs on the background singletons, so they are idled before the server's
        // requests are read.
        Singletons.idleAll();

        List<JSONObject> reports = sent("reportLocationLog");
        assertEquals(reported + 1, reports.size());
        // the config's batch size is 1: the record of this fix alone
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals(1, report.getJSONArray("data").length());
        String record = report.getJSONArray("data").getString(0);
        // A record holds the longitude before the latitude, separated by ';'.
        assertTrue(record, record.contains(fix.getLongitude() + ";" + fix.getLatitude()));
        // Each access point appears as its BSSID without colons and its signal as a positive
        // number, and entries are joined by '|'.
        assertTrue(record, record.contains("001122334401;50;|001122334402;70;"));
        // No record file is left behind once the record has been uploaded.
        assertFalse(LocationClient.getRecordFile().exists());
    }
}
