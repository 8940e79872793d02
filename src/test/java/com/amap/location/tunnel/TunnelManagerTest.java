/*
 * Runs the tunnel against a local test server. setUp prepares the engine, starts the server and
 * initialises the tunnel with a fresh group; tearDown destroys it so each test starts from an
 * empty tunnel. Uploads are posted asynchronously, so the test reads the server's upload log by
 * index and polls for each new entry.
 */
package com.amap.location.tunnel;

import static org.junit.Assert.assertEquals;

import com.amap.location.EngineHub;
import com.amap.location.tunnel.command.TunnelCommand;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TunnelManagerTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        server = TestServer.start();
        TunnelManager.initTunnel(new TunnelGroup());
    }

    @After
    public void tearDown() {
        TunnelManager.destroyTunnel();
    }

    /** Records wait in the tunnel until their type is released, then go up in one upload; a tunnel command releases its type. */
    @Test
    public void releasedTypeUploadsItsRecords() throws Exception {
        // Counting earlier uploads first keeps the indexes right even if the server already logged
        // uploads from other tests.
        int before = server.received("/amap/tunnel/upload").size();
        TunnelManager.sendBytes(3, new byte[]{1, 2, 3});
        TunnelManager.sendString(3, "ab");
        TunnelManager.sendBytes(4, new byte[]{9});
        // Nothing is uploaded while types 3 and 4 are only queued.
        assertEquals(before, server.received("/amap/tunnel/upload").size());
        TunnelManager.releaseTunnel(3);
        // Both type-3 records arrive together in a single upload, the first new entry at index
        // before.
        assertEquals("type=3 bytes=13", awaitUpload(before));
        TunnelManager.sendJson(TunnelCommand.buildTunnelCommand(4));
        // The command built for type 4 releases it, so its one queued record becomes the next
        // upload, at index before + 1.
        assertEquals("type=4 bytes=5", awaitUpload(before + 1));
    }

    /** The tunnel posts asynchronously: waits for the server's upload number index. */
    private String awaitUpload(int index) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then reads the entry; if it never
        // arrived, get throws and the test fails.
        for (int i = 0; i < 100 && server.received("/amap/tunnel/upload").size() <= index; i++) {
            Thread.sleep(50);
        }
        return server.received("/amap/tunnel/upload").get(index);
    }
}
