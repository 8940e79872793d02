/*
 * Each test starts the local test server and the facade through start, then either drives it with
 * a hand-built pair of Wi-Fi scans or waits for its background config; locate results are read
 * from the returned fix's extras.
 */
package com.amap.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.util.ManufacturerUtil;

import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

/** The amap facade as a caller starts it: the online locate path and the cloud command config. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLocationManagerTest {
    private static NetworkLocationManager start() throws Exception {
        TestServer.start();
        AmapConfig config = new AmapConfig();
        config.productName = AmapConfig.PRODUCT_MI;
        return NetworkLocationManager.getInstance(RuntimeEnvironment.getApplication(), config);
    }

    /**
     * Both scans share the SSID "ap" and 2412 MHz, so only the BSSID and the level tell them
     * apart.
     */
    private static AmapFPS scans(String bssid1, int dbm1, String bssid2, int dbm2) {
        AmapFPS fps = new AmapFPS();
        fps.wifiList = Arrays.asList(scan(bssid1, dbm1), scan(bssid2, dbm2));
        return fps;
    }

    private static ScanResult scan(String bssid, int dbm) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "ap";
        result.level = dbm;
        result.frequency = 2412;
        // ScanResult.timestamp is in microseconds, hence nanoTime divided by 1000.
        result.timestamp = System.nanoTime() / 1000;
        return result;
    }

    @Test
    public void wifiScansOfKnownAccessPointsGiveTheWeightedPosition() throws Exception {
        Location location = start().getCurrentLocation(scans("00:11:22:33:44:01", -50, "00:11:22:33:44:02", -70), 10000);

        assertEquals(0, location.getExtras().getInt("amap_location_resultCode"));
        // weights 100 - 50 and 100 - 70
        assertEquals((50 * 39.9042 + 30 * 39.9052) / 80, location.getLatitude(), 1e-6);
        assertEquals((50 * 116.4074 + 30 * 116.4094) / 80, location.getLongitude(), 1e-6);
    }

    @Test
    public void unreachableServerGivesTheFailureCode() throws Exception {
        NetworkLocationManager manager = start();
        // The override is set after start, so start itself is unaffected; the locate below then
        // goes to port 1 on the loopback address instead of the test server.
        ShadowSystemProperties.override("persist.sys.metoknlp.server_url", "http://127.0.0.1:1");

        // A 3000 ms timeout keeps the failing locate short.
        Location location = manager.getCurrentLocation(scans("00:11:22:33:44:03", -50, "00:11:22:33:44:04", -60), 3000);
        TestServer.start();

        assertEquals(NetworkLocationManager.LOCATION_RESULT_CODE_FAIL, location.getExtras().getInt("amap_location_resultCode"));
    }

    @Test
    public void startedFacadeTellsThePhoneMaker() throws Exception {
        // The manufacturer is set before start so the facade sees it while it starts.
        ShadowBuild.setManufacturer("Xiaomi");
        start();

        assertTrue(ManufacturerUtil.isXiaomi());
    }

    @Test
    public void serverCommandConfigStartsTheGatherPlugin() throws Exception {
        start();
        // Polls up to 100 times at 100 ms, about 10 s, for the command config to set the plug-in's
        // name.
        for (int i = 0; i < 100 && !"amap_command".equals(GatherConfig.name); i++) {
            Thread.sleep(100);
        }

        assertEquals("amap_command", GatherConfig.name);
    }
}
