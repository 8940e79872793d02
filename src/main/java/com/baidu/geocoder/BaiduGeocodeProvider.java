/*
 * Does forward and reverse geocoding against a remote service. Each public method builds a small
 * JSON query, either a "lat,lng" string or an address text, and passes it to query. query checks
 * the consent flag, posts the encrypted query through LocationClient.post, decrypts and parses the
 * reply, and maps the result onto one platform Address. Every failure becomes a message string,
 * never a thrown exception. null is the only success value, and only then has an address been
 * appended.
 */
package com.baidu.geocoder;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.baidu.BaiduPrivacyTools;
import com.baidu.geocoder.result.ReverseGeocodeResult;
import com.baidu.location.LocationClient;
import com.baidu.location.crypto.AesUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Reverse and forward geocoding through the baidu tree's geocode service. The query and the
 * answer travel encrypted with crypto/AesUtil; the answer is read by ReverseGeocodeResult. Both
 * calls block, add at most one address and return null on success, else an error message, as
 * the platform's geocode providers do.
 */
public class BaiduGeocodeProvider {
    private static final String GEOCODER_PATH = "/client/geocoder";
    /**
     * LocationClient.post applies this to both connecting and reading, so one call can block for
     * about 20 s.
     */
    private static final int TIMEOUT_MS = 10000;

    public BaiduGeocodeProvider(Context context) {
    }

    public String getFromLocation(double latitude, double longitude, Locale locale, List<Address> addresses) {
        try {
            // Latitude comes first, joined by a comma. For example, 39.9 and 116.4 give
            // "39.9,116.4"; double concatenation uses Java's own formatting, not the locale's.
            return query(new JSONObject().put("location", latitude + "," + longitude), locale, addresses);
        } catch (Exception e) {
            // Any exception, including JSON or crypto errors, becomes this prefix followed by the
            // exception's text.
            return "reverse geocode failed: " + e;
        }
    }

    public String getFromLocationName(String locationName, Locale locale, List<Address> addresses) {
        try {
            return query(new JSONObject().put("address", locationName), locale, addresses);
        } catch (Exception e) {
            return "geocode failed: " + e;
        }
    }

    private String query(JSONObject request, Locale locale, List<Address> addresses) throws Exception {
        if (!BaiduPrivacyTools.isAgreePrivacy()) {
            // Consent is checked on every call, so withdrawing it stops later lookups at once.
            return "privacy terms not agreed";
        }
        String reply = LocationClient.post(LocationClient.getServerUrl() + GEOCODER_PATH,
                AesUtil.encrypt(request.toString()), TIMEOUT_MS);
        // post returns null both for network failures and for non-200 statuses, so the two cases
        // are not told apart here.
        if (reply == null) {
            return "geocode service unreachable";
        }
        String plain = AesUtil.decrypt(reply);
        ReverseGeocodeResult result = new ReverseGeocodeResult();
        // A reply that decrypts to null, or that the parser rejects, gives "no address". Decrypted
        // text that is not JSON throws instead and reaches the caller's catch.
        if (plain == null || !result.parseFromJson(new JSONObject(plain))) {
            return "no address";
        }
        Address address = new Address(locale);
        address.setAddressLine(0, result.address);
        address.setFeatureName(result.address);
        // Empty parts are stored as null, so an absent part reads as null and not as an empty
        // string.
        address.setCountryName(orNull(result.country));
        address.setCountryCode(orNull(result.countryCode));
        address.setAdminArea(orNull(result.province));
        address.setLocality(orNull(result.city));
        address.setSubLocality(orNull(result.district));
        address.setThoroughfare(orNull(result.street));
        address.setSubThoroughfare(orNull(result.streetNumber));
        // The coordinates are taken from the parsed result.
        address.setLatitude(result.latitude);
        address.setLongitude(result.longitude);
        // The address is appended, so entries already in the caller's list stay.
        addresses.add(address);
        return null;
    }

    private static String orNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }
}
