/*
 * Checks how LocationScheduler merges requests into one scan loop on the Robolectric clock. setUp
 * plugs in a scanner lambda that logs each round's mode and feeds a fix straight back through
 * scheduler.collect, so a round and its hand-out to requests happen within the same idle. runFor
 * steps the clock one second at a time and drains every queue after each step. The test counts
 * rounds, and fixes per request, as requests are added and removed.
 */
package com.amap.location.fps;

import static org.junit.Assert.assertEquals;

import com.amap.location.EngineHub;
import com.amap.location.locres.LocationInfo2;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.task2.TaskConfig;
import com.xiaomi.location.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationSchedulerTest {

    /**
     * One entry per scan round, in order.
     */
    private final List<Integer> scans = new ArrayList<>();
    private LocationScheduler scheduler;

    /** A request that counts the fixes handed to it. */
    private static class Request extends TaskConfig {
        /**
         * Every request execute received, in delivery order.
         */
        final List<TaskRequest> fixes = new ArrayList<>();

        Request(int cycleMillis) {
            setCycleMillis(cycleMillis);
        }

        @Override
        public void execute(TaskRequest request, FpsRecord fpsRecord) {
            fixes.add(request);
        }
    }

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        // a device up for a while, as requests are due a cycle after boot
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        LocationInfo params = new LocationInfo();
        // SensorConfig is a quiet proxy, so every setting reads as false, 0 or null.
        params.config = (SensorConfig) EngineHub.quiet(SensorConfig.class);
        params.holder = new LocationInfo.Holder();
        // the location tracker's part: each round's signals give a fix
        params.holder.scanner = (LocationInfo2 state, FpsRecord record) -> {
            scans.add(state.mode);
            TaskRequest fix = new TaskRequest();
            fix.setProvider("new");
            scheduler.collect(state, fix, record);
        };
        scheduler = new LocationScheduler(params);
        scheduler.start();
    }

    /**
     * Drains once before moving the clock, so runFor(0) only runs what is already due. Each second
     * after that advances the clock by 1 s and drains again.
     */
    private static void runFor(int seconds) {
        Singletons.idleAll();
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Singletons.idleAll();
        }
    }

    /**
     * Requests share one scan loop at the shortest cycle; each gets a fix at most once per its own
     * cycle; the loop stops once the last request is removed.
     */
    @Test
    public void mergesRequestsAndStopsWhenTheyGo() {
        Request slow = new Request(6000);
        Request fast = new Request(2000);
        scheduler.addRequest(slow, false, AppHub.getMainLooper());
        // Adding the slow request starts a round at once, giving one scan and one fix.
        runFor(0);
        assertEquals(1, scans.size());
        assertEquals(1, slow.fixes.size());

        scheduler.addRequest(fast, false, AppHub.getMainLooper());
        runFor(6);
        // a round at once for the new request, then one every 2 s
        assertEquals(5, scans.size());
        // Fast is added with the clock unchanged and takes a fix in every round: at 0, 2, 4 and 6
        // s. Slow last took a fix at 0 s, so its 6 s cycle lets it take only the 6 s round, giving
        // 2 in all.
        assertEquals(4, fast.fixes.size());
        assertEquals(2, slow.fixes.size());

        // the round already set keeps its time, the next ones come at the slow cycle
        scheduler.removeRequest(fast);
        // Between 6 s and 18 s the round already set for 8 s runs, then one at 14 s, for 7 scans.
        // Slow, last served at 6 s, skips the 8 s round and takes the 14 s one, for 3 fixes.
        runFor(12);
        assertEquals(7, scans.size());
        assertEquals(3, slow.fixes.size());

        scheduler.removeRequest(slow);
        runFor(20);
        // With no request left, 20 s pass and no round runs.
        assertEquals(7, scans.size());
    }
}
