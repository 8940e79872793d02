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

@RunWith(RobolectricTestRunner.class)
public class UpTunnelManagerTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        server = TestServer.start();
        UpTunnelManager.init();
    }

    @After
    public void tearDown() {
        UpTunnelManager.release();
    }

    /** The log writer it installs sends LogHolder's records (the init event, a gather batch) up the tunnel when their id is released. */
    @Test
    public void logHolderRecordsGoUpTheTunnel() {
        int before = server.received("/amap/tunnel/upload").size();
        LogHolder.setLevel(300007);
        LogHolder.writeRaw(190000, new byte[]{1, 2});
        LogHolder.write(190000, null);
        LogHolder.setLevel(190000);
        assertEquals(before + 2, server.received("/amap/tunnel/upload").size());
        assertTrue(server.received("/amap/tunnel/upload").get(before).startsWith("type=300007 "));
        assertEquals("type=190000 bytes=16", server.received("/amap/tunnel/upload").get(before + 1));
    }
}
