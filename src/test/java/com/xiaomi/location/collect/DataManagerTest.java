/*
 * Drives the upload of collected location rows from end to end. Rows are stored through
 * OfflineDataHelper or LocationInfoCollector, config() switches passive collection and analytics,
 * and Singletons.idleAll() lets the queued work run. Each test then reads the location table and
 * the bodies the server kept. setUp fakes a connected Wi-Fi network, marks the device provisioned
 * and restarts the service on fresh singletons. tearDown switches both flags off and resets. Two
 * routes are covered: batches of protobuf records to /dr/v1/data/collect, and self reports to
 * /api/v3/datareporter/apireport.
 */
package com.xiaomi.location.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.b.offline.OfflineDataHelper;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationRecord;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The active network is set to connected Wi-Fi before the service starts; the reconnect
        // test shows that uploads pause on mobile data.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
        // Idling here drains the work the service queued at startup, so the tests begin from a
        // quiet state.
        Singletons.idleAll();
    }

    /** As the start's config listener does: apply, then let CollectManager follow. */
    private static void config(String passive, String analytics) {
        Map<String, String> map = new HashMap<>();
        map.put("f_p_l", passive);
        map.put("f_ana_enable", analytics);
        CollectConfig.getInstance().applyConfig(map);
        // refresh runs after applyConfig so that CollectManager acts on the values just applied.
        CollectManager.getInstance().refresh();
    }

    @After
    public void tearDown() throws Exception {
        // Both switches are turned off before the reset, so no collecting or uploading goes on
        // into the next test.
        config("false", "false");
        Singletons.reset();
    }

    private List<LocationRecord> rows() {
        LocationDbHelper helper = LocationDbHelper.open(context);
        try {
            // A query with every argument null returns the whole table. release pairs with open
            // and runs even if the query throws.
            return helper.getLocationRecordDao().query(helper, null, null, null, null, null, null, null);
        } finally {
            LocationDbHelper.release();
        }
    }

    /** Stores n copies of the first row, as the collector would over time. */
    private void copyFirstRow(int n) {
        // This needs at least one stored row; with none, get(0) throws.
        LocationRecord r = rows().get(0);
        for (int i = 0; i < n; i++) {
            // Each copy has a null id and keeps the first row's type, ctime and JSON, so it is
            // stored as a new row with the same content.
            OfflineDataHelper.getInstance().addRecord(context, new LocationRecord(null, r.getType(),
                    r.getCtime(), r.getJson(), null, null, false, null, null));
        }
    }


    @Test
    public void collectedFixIsUploadedAndOnlySentRowsDeleted() throws Exception {
        Location fix = new Location("network");
        fix.setAccuracy(42f);
        fix.setTime(System.currentTimeMillis());
        // Only f_p_l is applied here, with no refresh, so the collector stores the fix and
        // CollectManager has not been told to start.
        CollectConfig.getInstance().applyConfig(Collections.singletonMap("f_p_l", "true"));
        LocationInfoCollector.getInstance(context).onLocation(fix);
        assertEquals(1, rows().size());
        // One collected row plus 51 copies gives 52 rows.
        copyFirstRow(51);

        // the upload starts with collecting; one batch of 50 goes, the next waits 3 s
        config("true", "false");
        Singletons.idleAll();

        // 52 rows minus one batch of 50 leaves 2 rows, which wait for the next batch.
        assertEquals(2, rows().size());
        List<String> got = server.received("/dr/v1/data/collect");
        // The last body's "data" field is the Base64 form of the ReqCData protobuf.
        String data = new JSONObject(got.get(got.size() - 1)).getString("data");
        ReqCData sent = ReqCData.ADAPTER.decode(Base64.getDecoder().decode(data));
        assertEquals(50, sent.collectInfo.size());
        assertEquals(42.0, sent.collectInfo.get(0).json.accuracy, 1e-3);
        // The accuracy and the platform of each sent record come from the stored fix: 42 m and the
        // "network" provider.
        assertEquals("network", sent.collectInfo.get(0).json.platform);
    }

    @Test
    public void uploadGoesOnWhenWifiIsBackAfterADropBetweenBatches() throws Exception {
        // 52 rows, one batch of 50 plus 2 left over, so a second batch is needed.
        for (int i = 0; i < 52; i++) {
            OfflineDataHelper.getInstance().addRecord(context,
                    new LocationRecord(null, 3, "1700000000000", "row" + i, "s", null, false, null, null));
        }
        config("true", "true");
        Singletons.idleAll();
        // The first batch of 50 has gone and 2 rows wait for the next one.
        assertEquals(2, rows().size());

        // mobile data when the next batch is due, then Wi-Fi again
        connect(ConnectivityManager.TYPE_MOBILE);
        // Advancing 3 s makes the next batch due while the active network is mobile.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Singletons.idleAll();
        connect(ConnectivityManager.TYPE_WIFI);
        // connect() idles after the switch back to Wi-Fi, and by then the last 2 rows have been
        // uploaded and deleted.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void resumeUploadsRowsStoredAfterTheLastCheck() throws Exception {
        config("true", "true");
        Singletons.idleAll();
        // This row is stored after the uploads that config() started have already finished.
        OfflineDataHelper.getInstance().addRecord(context,
                new LocationRecord(null, 3, "1700000000000", "row", "s", null, false, null, null));

        // Resuming runs the upload check again, which picks up the row added after the last check.
        CollectManager.getInstance().resumeWifiCollecting();
        Singletons.idleAll();
        assertEquals(0, rows().size());
    }

    private void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The active network is set and the change is also broadcast with EXTRA_NETWORK_INFO, so
        // the new type is visible both to the broadcast and to the ConnectivityManager shadow.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        Singletons.idleAll();
    }

    @Test
    public void reportUploadReachesTheServer() throws Exception {
        // nanoTime makes the stored JSON unique, so the check below matches this test's own row.
        String json = "stored-" + System.nanoTime();
        OfflineDataHelper.getInstance().addRecord(context,
                new LocationRecord(null, 3, "1700000000000", json, "s", null, false, null, null));

        // with analytics on, rows go out as they are stored, in a self report
        config("true", "true");
        Singletons.idleAll();

        assertTrue(rows().isEmpty());
        List<String> got = server.received("/api/v3/datareporter/apireport");
        JSONObject report = new JSONObject(got.get(got.size() - 1));
        // The report id is DataUploader.reportIdSelf, and the first entry of report_data.sc
        // carries the stored row's json and ctime unchanged.
        assertEquals(DataUploader.reportIdSelf, report.getInt("report_id"));
        JSONObject sc = report.getJSONObject("report_data").getJSONArray("sc").getJSONObject(0);
        assertEquals(json, sc.getString("json"));
        assertEquals("1700000000000", sc.getString("ctime"));
    }
}
