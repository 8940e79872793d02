/*
 * Runs the geocode provider against the local test server in both directions. setUp starts the
 * server, grants privacy consent before the provider is built, and creates the provider on the
 * Robolectric application. Both lookups fill the caller's list and return null on success; a name
 * with no match returns a non-null value and leaves the list empty.
 */
package com.baidu.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import com.baidu.BaiduPrivacyTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduGeocodeProviderTest {
    private BaiduGeocodeProvider geocoder;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        BaiduPrivacyTools.setAgreePrivacy(true);
        geocoder = new BaiduGeocodeProvider(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reverseGeocodeGivesTheNearestPlace() {
        List<Address> addresses = new ArrayList<>();

        // The nearest stored place is returned with its own coordinates, which differ from the
        // point queried.
        assertNull(geocoder.getFromLocation(39.9050, 116.3980, Locale.US, addresses));
        // places.csv
        Address address = addresses.get(0);
        assertEquals("Tiananmen Square", address.getAddressLine(0));
        assertEquals("Beijing", address.getLocality());
        assertEquals(39.9055, address.getLatitude(), 1e-9);
        assertEquals(116.3976, address.getLongitude(), 1e-9);
    }

    @Test
    public void forwardGeocodeFindsAPlaceByName() {
        List<Address> addresses = new ArrayList<>();

        assertNull(geocoder.getFromLocationName("The Bund", Locale.US, addresses));
        // The forward result carries the matched place's coordinates and its locality.
        assertEquals(31.24, addresses.get(0).getLatitude(), 1e-9);
        assertEquals(121.49, addresses.get(0).getLongitude(), 1e-9);
        assertEquals("Shanghai", addresses.get(0).getLocality());

        List<Address> none = new ArrayList<>();
        assertNotNull(geocoder.getFromLocationName("Nowhere", Locale.US, none));
        assertTrue(none.isEmpty());
    }
}
