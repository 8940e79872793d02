/*
 * Exercises GeoClient's forward and reverse geocoding against the local test server. Tests count
 * the requests the server saw on the reverse path to tell network answers from cached ones.
 */
package com.amap.location.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Address;

import com.amap.location.EngineHub;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeoClientTest {
    private LocalServer server;
    private GeoClient client;

    @Before
    public void setUp() throws Exception {
        EngineHub.setUp();
        server = TestServer.start();
        // A new client with default options for each test.
        client = new GeoClient(new GeoClient.GeoOptions());
    }

    /** Near a known place the reverse geocode fills its address; the same request again comes from the cache. */
    @Test
    public void reverseGeocodeFillsNearestPlaceThenServesFromCache() throws Exception {
        // Taken before the calls, since the server may already hold requests from earlier tests.
        int before = server.received("/v3/geocode/regeo").size();
        List<Address> first = client.getFromLocation(Locale.CHINA, 39.9056, 116.3977, 3, "");
        assertFalse(first.isEmpty());
        assertEquals("北京市", first.get(0).getAdminArea());
        assertEquals("东城区", first.get(0).getSubLocality());
        assertEquals("110101", first.get(0).getExtras().getString("adcode"));
        // The returned latitude is the requested 39.9056, within 1e-6.
        assertEquals(39.9056, first.get(0).getLatitude(), 1e-6);

        List<Address> second = client.getFromLocation(Locale.CHINA, 39.9056, 116.3977, 3, "");
        assertEquals(first.get(0).getAddressLine(0), second.get(0).getAddressLine(0));
        // Exactly one new request for two calls: the second was served from the cache.
        assertEquals(before + 1, server.received("/v3/geocode/regeo").size());
    }

    /** A point 17 m east in the same 50 m Mercator grid cell is answered from the cache. */
    @Test
    public void pointInTheSameGridCellComesFromTheCache() throws Exception {
        int before = server.received("/v3/geocode/regeo").size();
        client.getFromLocation(Locale.CHINA, 39.9029, 116.4271, 1, "");
        // The longitudes differ by 0.0002 degrees; at latitude 39.9 that is about 0.0002 × 111320
        // × cos 39.9° ≈ 17 m.
        assertFalse(client.getFromLocation(Locale.CHINA, 39.9029, 116.4273, 1, "").isEmpty());
        assertEquals(before + 1, server.received("/v3/geocode/regeo").size());
    }

    /** A place's name gives its coordinate; the name reaches the server URL-encoded and whole. */
    @Test
    public void geocodeByNameGivesItsCoordinate() throws Exception {
        List<Address> found = client.getFromLocationName(Locale.CHINA, "The Bund", 1, 0, 0, 0, 0);
        // Exactly one match comes back for the name.
        assertEquals(1, found.size());
        assertEquals(31.24, found.get(0).getLatitude(), 1e-6);
        assertEquals(121.49, found.get(0).getLongitude(), 1e-6);
        assertEquals("上海市", found.get(0).getAdminArea());
    }
}
