/*
 * Starts the service against the local server, runs one cloud config fetch directly, and checks
 * that the fetched values reach NlpConfig and CollectConfig. It also checks that the fetch made
 * exactly two profile requests. Requests already made during the start are counted first, so the
 * asserts look only at the fetch's own requests.
 */
package com.xiaomi.location.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.nlp.NlpConfig;

import java.util.List;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {

    @Test
    public void fetchedConfigReachesNlpConfig() throws Exception {
        LocalServer server = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
        // Requests made during the start are counted here, so the indexes below begin at the
        // fetch's first request.
        int before = server.received("/base/profile/").size();

        // what CloudManager runs once a connection is up; the start's listener hands the map on
        new CloudScheduler(context, CloudManager.getInstance()).fetchConfig(LocationSdk.ProductType.NLP);

        // cloud_config.json: w_c 30, bt_c 10, bt_scan_time 900000, w_c_f_c 40
        assertEquals(30, NlpConfig.getInstance().getWifiCount());
        assertEquals(10, NlpConfig.getInstance().getBtCount());
        assertEquals(900000L, NlpConfig.getInstance().getBtScanTime());
        assertEquals(40, CollectConfig.getInstance().getWifiCollectCount());
        List<String> got = server.received("/base/profile/");
        // The fetch makes two requests: the collect profile comes first, then one whose path
        // contains __f_.
        assertEquals(before + 2, got.size());
        assertTrue(got.get(before).startsWith("/base/profile/metoknlp/collect/"));
        assertTrue(got.get(before + 1).contains("__f_"));
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }
}
