/*
 * Checks that CommandManager fetches its command config from the local server, passes it to a
 * registered listener and saves it to prefs. Before each test the engine is rebuilt and the server
 * started. After each test the singleton manager is stopped, so the next test starts it afresh.
 */
package com.amap.location.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amap.location.EngineHub;
import com.amap.location.command.listener.CommandListener;
import com.amap.location.support.AppHub;

import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        TestServer.start();
    }

    @After
    public void tearDown() {
        CommandManager.getInstance().stop();
    }

    /** The server's command config reaches the listener (with its gather section) and is kept for the next start. */
    @Test
    public void fetchedConfigReachesListenerAndIsKept() throws Exception {
        // Holds up to four updates; add throws IllegalStateException if a fifth arrives before the
        // poll.
        BlockingQueue<CommandConfig> updates = new ArrayBlockingQueue<>(4);
        // The listener is registered after start. poll waits up to 10 s for the first update and
        // gives null on timeout, which assertNotNull then reports.
        CommandManager.getInstance().start();
        CommandManager.getInstance().register(new CommandListener() {
            @Override
            public void onCommandUpdated(CommandConfig config) {
                updates.add(config);
            }

            @Override
            public void onLoadLocalFailed() {
            }
        });
        CommandConfig config = updates.poll(10, TimeUnit.SECONDS);
        assertNotNull(config);
        JSONObject json = new JSONObject(config.getRawJson());
        assertTrue(json.has("gather"));
        // 21600000 ms is six hours.
        assertEquals(21600000L, config.interval);
        // The prefs named location_command hold the raw JSON under the key config, and it must be
        // the very string the listener received.
        assertEquals(config.getRawJson(), AppHub.getPrefsFactory().getPrefs("location_command").getString("config", null));
    }
}
