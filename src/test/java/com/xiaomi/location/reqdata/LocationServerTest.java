/*
 * Checks the network-location request path against the local test server. A made-up
 * two-access-point Wi-Fi scan goes out through LocationServer.sendRequest, and the reply is read
 * by parseLocationResponse. The server's log of received bodies shows what was actually sent.
 * setUp runs in a fixed order: start the server (which points the URL settings at it), mark the
 * device provisioned, clear the shared singletons, then create the service. tearDown clears the
 * singletons again so the next test starts without them.
 */
package com.xiaomi.location.reqdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.HttpResponse2;

import java.util.Base64;
import java.util.List;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The reset comes before the service is set up, so singletons left by an earlier test are
        // gone when the service starts.
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
    }

    private static LocationInfo scan(String bssid1, int dbm1, String bssid2, int dbm2) {
        // Works on what copy() returns rather than on the instance getInstance hands out, then
        // replaces its Wi-Fi list with exactly two entries.
        LocationInfo info = LocationInfo.getInstance().copy();
        info.wifiStatus.wifiList.clear();
        // Entries are put under their BSSID, so passing the same BSSID twice would leave one
        // access point. The frequencies 2412 and 2437 MHz are Wi-Fi channels 1 and 6.
        info.wifiStatus.wifiList.put(bssid1, new WifiInfo2(bssid1, "a", dbm1, false, 2412));
        info.wifiStatus.wifiList.put(bssid2, new WifiInfo2(bssid2, "b", dbm2, false, 2437));
        return info;
    }

    @Test
    public void knownAccessPointsGiveTheirRssiWeightedPosition() throws Exception {
        HttpResponse2 response = LocationServer.sendRequest(context,
                scan("00:11:22:33:44:01", -40, "00:11:22:33:44:02", -70), "com.example.app", 1);
        Location fix = LocationServer.parseLocationResponse(response);

        // places.csv: weights 100 + dBm = 60 and 30; accuracy the larger of 25 and 30
        assertEquals((60 * 39.9042 + 30 * 39.9052) / 90, fix.getLatitude(), 1e-7);
        // (60 × 116.4074 + 30 × 116.4094) / 90 = 10476.726 / 90 ≈ 116.408067. The latitude above
        // works out to ≈ 39.904533, a third of the way from the stronger access point toward the
        // weaker one.
        assertEquals((60 * 116.4074 + 30 * 116.4094) / 90, fix.getLongitude(), 1e-7);
        assertEquals(30f, fix.getAccuracy(), 0f);
        assertEquals("wgs84", fix.getExtras().getString("coord"));
        List<String> got = server.received("/api/v4/geolocate");
        // The server logs each body as Base64 text, and the last entry is this test's request. An
        // empty log would throw here instead of failing an assertion.
        ReqData sent = ReqData.ADAPTER.decode(Base64.getDecoder().decode(got.get(got.size() - 1)));
        assertEquals("com.example.app", sent.consumerApp);
        // Both scanned access points reach the request, not only the one the server knows best.
        assertEquals(2, sent.wifiList.size());
    }

    @Test
    public void scanOfUnknownAccessPointsGivesNoFix() {
        HttpResponse2 response = LocationServer.sendRequest(context,
                scan("0a:0b:0c:0d:0e:01", -50, "0a:0b:0c:0d:0e:02", -60), "com.example.app", 1);

        // A reply still arrives; parsing it gives null rather than some default position.
        assertNotNull(response);
        assertNull(LocationServer.parseLocationResponse(response));
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }
}
