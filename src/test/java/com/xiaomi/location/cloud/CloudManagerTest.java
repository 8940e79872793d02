/*
 * Checks that a cloud config fetch for the NLP product reaches NlpConfig, CollectConfig and the
 * "configv1" preferences, and that an "f_" config that failed is fetched again on the next sync.
 * startService starts the local server, marks the device provisioned, resets the singletons and
 * creates NetworkLocationService, so each test begins on fresh singletons. tearDown resets them
 * again. Each test first counts the /base/profile/ paths the server already holds and asserts only
 * on the ones that follow.
 */
package com.xiaomi.location.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.nlp.NlpConfig;

import java.util.List;

import localserver.LocalServer;
import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
    private LocalServer server;
    private Context context;

    @Before
    public void startService() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // The device is marked provisioned before the service is created.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The reset runs before setupService, so the service starts from fresh singletons.
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
    }

    @Test
    public void fetchedConfigReachesNlpConfig() throws Exception {
        // This baseline count keeps requests made before this test out of the assertions.
        int before = server.received("/base/profile/").size();

        // what CloudManager runs once a connection is up; the start's listener hands the map on
        new CloudScheduler(context, CloudManager.getInstance()).fetchConfig(LocationSdk.ProductType.NLP);

        // cloud_config.json: w_c 30, bt_c 10, bt_scan_time 900000, w_c_f_c 40
        assertEquals(30, NlpConfig.getInstance().getWifiCount());
        assertEquals(10, NlpConfig.getInstance().getBtCount());
        assertEquals(900000L, NlpConfig.getInstance().getBtScanTime());
        assertEquals(40, CollectConfig.getInstance().getWifiCollectCount());
        List<String> got = server.received("/base/profile/");
        // Each fetch makes exactly two profile requests: the collect path first, then one whose
        // path contains "__f_".
        assertEquals(before + 2, got.size());
        assertTrue(got.get(before).startsWith("/base/profile/metoknlp/collect/"));
        assertTrue(got.get(before + 1).contains("__f_"));
    }

    @Test
    public void failedFConfigIsFetchedOnTheNextSync() throws Exception {
        int before = server.received("/base/profile/").size();
        CloudScheduler scheduler = new CloudScheduler(context, CloudManager.getInstance());
        SharedPreferences prefs = context.getSharedPreferences("configv1", Context.MODE_PRIVATE);

        // the "t_" reply stays cloud_config.json (s_f 202501010000, w_c_f_c 40) both times; the
        // first "f_" request gets a 404, the second the "f_" config w_c_f_c 45
        int[] fRequests = {0};
        // Requests without "__f_" still get cloudProfile. "__f_" requests are kept by hand, since
        // this route does not go through cloudProfile's own keep.
        server.route("/base/profile/", (ex, body) -> {
            if (!ex.getRequestURI().getPath().contains("__f_")) {
                return server.cloudProfile(ex, body);
            }
            server.keep("/base/profile/", ex.getRequestURI().getPath());
            // The first "f_" request gets null, which the server sends as a 404; any later one
            // gets data with w_c_f_c set to 45. The one-element array lets the lambda count
            // requests.
            return fRequests[0]++ == 0 ? null : new JSONObject().put("data", "{\"w_c_f_c\":\"45\"}").toString();
        });
        try {
            scheduler.fetchConfig(LocationSdk.ProductType.NLP);
            // After the 404, w_c_f_c still holds 40 from the "t_" config.
            assertEquals("40", prefs.getString("w_c_f_c", null));
            // the day is not marked done, so the manager lets a second sync run
            assertTrue(scheduler.shouldUpdate());

            scheduler.fetchConfig(LocationSdk.ProductType.NLP);
        } finally {
            // The default route is restored in finally, so later tests get cloudProfile even if an
            // assertion above fails.
            server.route("/base/profile/", server::cloudProfile);
        }

        List<String> got = server.received("/base/profile/");
        // Two fetches of two requests each give four new paths, and the fourth of them (index
        // before + 3) is the retried "f_" request.
        assertEquals(before + 4, got.size());
        assertTrue(got.get(before + 3).contains("__f_"));
        assertEquals("45", prefs.getString("w_c_f_c", null));
        assertEquals(45, CollectConfig.getInstance().getWifiCollectCount());
        // Once the "f_" config has arrived, shouldUpdate turns false and no further sync is asked
        // for that day.
        assertFalse(scheduler.shouldUpdate());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting here keeps this class's singletons out of the next test.
        Singletons.reset();
    }
}
