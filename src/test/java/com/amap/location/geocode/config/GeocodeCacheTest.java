/*
 * Checks the trim of GeocodeCache with the capacity cut to 2 through the static
 * GeocodeConfig.maxCacheEntries. tearDown sets the field back to 1000, so later tests in the same
 * JVM see that value again.
 */
package com.amap.location.geocode.config;

import static org.junit.Assert.assertEquals;

import com.amap.location.EngineHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodeCacheTest {
    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
    }

    @After
    public void tearDown() {
        GeocodeConfig.maxCacheEntries = 1000;
    }

    /** Writes are committed; the trim that runs after more than maxCacheEntries / 2 writes keeps the newest maxCacheEntries rows and ends. */
    @Test
    public void trimKeepsNewestEntries() throws Exception {
        GeocodeConfig.maxCacheEntries = 2;
        GeocodeCache cache = new GeocodeCache();
        // Six writes, grid0 to grid5, all in language zh. With a capacity of 2, only two may
        // remain.
        for (int i = 0; i < 6; i++) {
            cache.cacheResult("grid" + i, "{\"n\":" + i + "}", "zh", 0);
            // Leaves 5 ms between writes, so no two writes share a moment.
            Thread.sleep(5);
        }
        int kept = 0;
        for (int i = 0; i < 6; i++) {
            kept += cache.getCachedResult("grid" + i, "zh") == null ? 0 : 1;
        }
        assertEquals(2, kept);
        // The last write, grid5, is one of the two kept.
        assertEquals("{\"n\":5}", cache.getCachedResult("grid5", "zh"));
    }
}
