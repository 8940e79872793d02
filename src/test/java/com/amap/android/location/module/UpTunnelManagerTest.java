/*
 * Runs the up-tunnel against the local test server and checks what reaches its upload path.
 */
package com.amap.android.location.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.location.EngineHub;
import com.amap.location.support.log2.LogHolder;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpTunnelManagerTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        server = TestServer.start();
        // init runs once the server is up; release in tearDown undoes it after each test.
        UpTunnelManager.init();
    }

    @After
    public void tearDown() {
        UpTunnelManager.release();
    }

    /** The log writer it installs sends LogHolder's records (the init event, a gather batch) up the tunnel when their id is released. */
    @Test
    public void logHolderRecordsGoUpTheTunnel() throws Exception {
        // Uploads already received are counted first, so only the two this test causes are read.
        int before = server.received("/amap/tunnel/upload").size();
        LogHolder.setLevel(300007);
        LogHolder.writeRaw(190000, new byte[]{1, 2});
        LogHolder.write(190000, null);
        LogHolder.setLevel(190000);
        // Waits up to 100 × 50 ms, about 5 s, for two new uploads.
        for (int i = 0; i < 100 && server.received("/amap/tunnel/upload").size() < before + 2; i++) {
            Thread.sleep(50);
        }
        List<String> uploads = server.received("/amap/tunnel/upload").subList(before, before + 2);
        // The two uploads may arrive in either order, so the 300007 one is looked for at both
        // positions, by prefix only.
        assertTrue(uploads.contains("type=190000 bytes=16"));
        assertTrue(uploads.get(0).startsWith("type=300007 ") || uploads.get(1).startsWith("type=300007 "));
    }
}
