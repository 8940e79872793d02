/*
 * Forward and reverse geocoding through a network gateway, returning android.location.Address
 * lists. Settings live in static GeocodeConfig: applyConfig fills URL, cache and throttling values
 * from JSON, and the constructor copies GeoOptions in, so the latest call affects every instance.
 * getFromLocationName sends one request and lets AddressParser fill the list; getFromLocation
 * tries the grid cache, applies a per-package interval, then calls requestGeo, which enforces a
 * cooldown after limit infocodes, parses the reply and caches addresses it found. Both block the
 * caller until the asynchronous request finishes or the timeout passes.
 */
package com.amap.location.geo;

import android.location.Address;

import com.amap.location.geocode.callback.ResponseCallback2;
import com.amap.location.geocode.config.ApiConstants;
import com.amap.location.geocode.config.GeocodeCache;
import com.amap.location.geocode.config.GeocodeConfig;
import com.amap.location.geocode.AddressParser;
import com.amap.location.geocode.ReverseGeocodeParser;
import com.amap.location.geo.util.LocaleHelper;
import com.amap.location.geo2.MercatorUtil;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.network.gateway.LimitResponse;
import android.util.Base64;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.LogMasker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoClient {

    /**
     * Elapsed-realtime instant before which requestGeo refuses to send; 0 means no cooldown. It is
     * cleared for each response that passes the limit-type checks, then set again if the body
     * carries a limit infocode.
     */
    private long nextAllowedTime;
    /**
     * Per-client cache of reverse-geocode bodies keyed by grid key and language; also given the
     * latest successful body through rememberLast.
     */
    private GeocodeCache helper;

    public static int geoCount;
    public static int regeoCount;
    /**
     * Package name to the elapsedRealtime of its last network reverse geocode; static, so the
     * interval limit spans all GeoClient instances.
     */
    public static HashMap<String, Long> packageLastRequest = new HashMap<>();

    public static class GeoOptions {
        public String apiKey;
        public String packageName;
        public String locale;
        public String extraParams;
        public String requestType;
        public boolean enableCache = false;
        public boolean enableGeo = true;

        public int maxResults = ApiConstants.statusOk;
        /**
         * Static, so one value serves all options objects; the constructor copies it to
         * GeocodeConfig.timeoutMillis, which bounds both the request and the caller's wait.
         */
        public static int httpTimeout = 25000;
        public static int requestTimeout = ApiConstants.versionOne;
    }

    /**
     * Each setting falls back to its default when its key is absent, so a partial JSON resets
     * every omitted setting. Any exception is logged and stops processing, leaving the later
     * settings unchanged.
     */
    public static void applyConfig(JSONObject configJson) {
        try {
            if (configJson.has("geo_url")) {
                GeocodeConfig.apiUrl = configJson.optString("geo_url");
            } else {
                GeocodeConfig.apiUrl = ApiConstants.geocodeUrl;
            }

            if (configJson.has("hash_tile_len")) {
                GeocodeConfig.gridTileLength = configJson.optInt("hash_tile_len");
            } else {
                GeocodeConfig.gridTileLength = 50;
            }

            if (configJson.has("geo_fresh_time")) {
                GeocodeConfig.memoryCacheMillis = configJson.optLong("geo_fresh_time");
            } else {
                GeocodeConfig.memoryCacheMillis = 0L;
            }

            if (configJson.has("db_expire_time")) {
                GeocodeConfig.diskCacheMillis = configJson.optLong("db_expire_time");
            } else {
                GeocodeConfig.diskCacheMillis = 2592000000L;
            }

            if (configJson.has("db_max_size")) {
                GeocodeConfig.maxCacheEntries = configJson.optInt("db_max_size");
            } else {
                GeocodeConfig.maxCacheEntries = 1000;
            }

            // Cleared first, so packages missing from a new config lose their limit. For
            // "pkg.one,5000;pkg.two,800" the map becomes pkg.one→5000 and pkg.two→800; an entry
            // without exactly one comma is skipped. A non-numeric interval throws
            // NumberFormatException, which the outer catch swallows, so package_deadline and
            // qps_limit_timeout keep their old values.
            GeocodeConfig.packageIntervals.clear();
            if (configJson.has("package_limit")) {
                String packageLimit = configJson.optString("package_limit");
                if (!LocationFormatter.isEmpty(packageLimit)) {
                    String[] ss = packageLimit.split(";");
                    if (ss.length > 0) {
                        for (String s : ss) {
                            String[] sss = s.split(",");
                            if (sss.length == 2) {
                                GeocodeConfig.packageIntervals.put(sss[0], Integer.parseInt(sss[1]));
                            }
                        }
                    }
                }
            }

            if (configJson.has("package_deadline")) {
                GeocodeConfig.packageLimitDeadline = configJson.optLong("package_deadline");
            } else {
                GeocodeConfig.packageLimitDeadline = 0L;
            }

            // geo超QPS限制后,再请求geo的冷却时间
            if (configJson.has("qps_limit_timeout")) {
                GeocodeConfig.qpsCooldownMillis = configJson.optInt("qps_limit_timeout");
            } else {
                GeocodeConfig.qpsCooldownMillis = 0;
            }
        } catch (Throwable e) {
            Logger.debugThrowable("@_13_1_@", e);
        }
    }

    /**
     * Copies options into static GeocodeConfig, replacing values from any earlier client; only the
     * cache belongs to this instance.
     */
    public GeoClient(GeoOptions options) {
        GeocodeConfig.apiKey = options.apiKey;
        GeocodeConfig.signKey = options.packageName;
        GeocodeConfig.sessionId = options.locale;
        GeocodeConfig.lastRequestId = options.extraParams;
        GeocodeConfig.appVersion = options.requestType;
        GeocodeConfig.debugMode = options.enableCache;
        GeocodeConfig.offlineMode = options.enableGeo;
        GeocodeConfig.requestCount = options.maxResults;
        GeocodeConfig.timeoutMillis = GeoOptions.httpTimeout;
        GeocodeConfig.apiVersion = GeoOptions.requestTimeout;

        helper = new GeocodeCache();
    }

    /**
     * Returns null when disabled or maxResults is not positive, throws IllegalArgumentException
     * for a null name or an out-of-range corner, and otherwise returns the list AddressParser
     * fills, which stays empty when the reply is not 200 or has no body.
     */
    public List<Address> getFromLocationName(Locale locale, String locationName,
                                             int maxResults, double lowerLeftLatitude,
                                             double lowerLeftLongitude, double upperRightLatitude,
                                             double upperRightLongitude) throws IOException {
        Logger.verboseQuiet("@_13_1_@", "@_13_1_1_@" + locale +
                ",locationName=" + LogMasker.mask(locationName) +
                ",maxResults=" + maxResults +
                ",lowerLeftLatitude=" + LogMasker.mask(String.valueOf(lowerLeftLatitude)) +
                ",lowerLeftLongitude=" + LogMasker.mask(String.valueOf(lowerLeftLongitude)) +
                ",upperRightLatitude=" + LogMasker.mask(String.valueOf(upperRightLatitude)) +
                ",upperRightLongitude=" + LogMasker.mask(String.valueOf(upperRightLongitude)), true);

        if (!GeocodeConfig.enabled) {
            return null;
        }
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        checkLatLon(lowerLeftLatitude, lowerLeftLongitude);
        checkLatLon(upperRightLatitude, upperRightLongitude);
        if (maxResults <= 0) {
            return null;
        }

        Locale loc = LocaleHelper.normalize(locale);
        List<Address> results = new ArrayList<Address>();
        try {
            AddressParser parser = new AddressParser(locationName,
                    lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude,
                    maxResults, loc, results);
            GatewayRequest req = new GatewayRequest();
            req.timeoutMillis = GeocodeConfig.timeoutMillis;
            req.addHeader("Accept-Encoding", "gzip");
            req.url = parser.buildRequestUrl();
            // Base64 flag 2 is NO_WRAP, keeping each header value on one line.
            req.headers.put("aps_c_src", Base64.encodeToString(GatewayRequest.buildSourceTag().getBytes(), 2));
            req.headers.put("aps_c_key", Base64.encodeToString(GatewayRequest.buildKey().getBytes(), 2));
            Logger.verboseQuiet("@_13_1_@", "geo request", true);

            ResponseCallback2 cb = new ResponseCallback2();
            AppHub.getNetwork().requestFallbackAsync(req, cb);
            // Checking isFinished under the callback's lock avoids sleeping the full timeout when
            // the response has already arrived; the wait is capped at timeoutMillis.
            synchronized (cb) {
                if (!cb.isFinished()) {
                    cb.wait(GeocodeConfig.timeoutMillis);
                }
            }
            if (!cb.isResponded()) {
                // Thrown inside the try, so the catch below wraps it in a second IOException.
                throw new IOException(cb.getError());
            }
            LogHolder.setLevel(300023);
            GatewayResponse resp = cb.getResponse();
            if (resp != null) {
                int httpCode = resp.statusCode;
                Logger.verboseQuiet("@_13_1_@", "geo response code:" + httpCode, true);

                if (httpCode == 200) {
                    if (resp.bodyBytes != null && resp.bodyBytes.length > 0) {
                        String data = new String(resp.bodyBytes, "UTF-8");
                        parser.parseResponse(data);
                        LogHolder.setLevel(300024);
                    }
                } else {
                    Logger.debug("@_13_1_@", "@_13_1_2_@" + httpCode);
                }
            }
        } catch (Exception e) {
            Logger.verboseQuiet("@_13_1_@", "geo exception:" + e, true);
            throw new IOException(e);
        }
        return results;
    }

    /**
     * Disabled, (0,0) and non-positive maxResults all return null before the range check, so (0,0)
     * never throws; a cached body for the same grid key and language answers with no request.
     */
    public List<Address> getFromLocation(Locale locale, double lat, double lon,
                                         int maxResults, String packageName) throws IOException {
        Logger.verboseQuiet("@_13_1_@", "rgeo lat:" + LogMasker.mask(String.valueOf(lat)) +
                ",lon:" + LogMasker.mask(String.valueOf(lon)) +
                ",maxResults:" + maxResults +
                ",packageName:" + packageName +
                ",locale:" + locale, true);
        if (!GeocodeConfig.enabled) {
            return null;
        }
        if (lat == 0 && lon == 0) {
            return null;
        }
        if (maxResults <= 0) {
            return null;
        }
        checkLatLon(lat, lon);
        Locale loc = LocaleHelper.normalize(locale);
        List<Address> outputResults = new ArrayList<>();
        try {
            String lang = loc.getLanguage();
            ReverseGeocodeParser parser = new ReverseGeocodeParser(lat, lon, maxResults, loc, outputResults);
            // Same key is passed to requestGeo, so a fresh reply is stored where this lookup
            // reads.
            String gridKey = MercatorUtil.toMercatorGrid(lat, lon, GeocodeConfig.gridTileLength);
            String cache = helper.getCachedResult(gridKey, lang);
            if (!LocationFormatter.isEmpty(cache)) {
                try {
                    // A cached entry that fails to parse is logged and the code falls through to a
                    // network request.
                    parser.parseResponse(new JSONObject(cache));
                    return outputResults;
                } catch (Exception e) {
                    Logger.debugThrowable("@_13_1_@", e);
                }
            }
            // Applies only while package_deadline (wall-clock ms) is in the future and the package
            // has both an interval and a recorded request. Example: interval 5000, last request at
            // elapsedRealtime 100000, now 103000: 3000 < 5000, so the call fails.
            if (!LocationFormatter.isEmpty(packageName) &&
                    GeocodeConfig.packageLimitDeadline > AppHub.getClock().currentTimeMillis() &&
                    GeocodeConfig.packageIntervals.get(packageName) != null &&
                    packageLastRequest.get(packageName) != null) {
                int interval = GeocodeConfig.packageIntervals.get(packageName);
                if ((AppHub.getClock().elapsedRealtime() - packageLastRequest.get(packageName)) < interval) {
                    LogHolder.setLevel(300027);
                    throw new IOException("req geo failed:1, limit package:" + packageName);
                }
            }
            requestGeo(parser, packageName, gridKey, lang);
        } catch (Exception e) {
            Logger.verboseQuiet("@_13_1_@", "rgeo exception:" + e, true);
            throw new IOException(e);
        }

        return outputResults;
    }

    private void requestGeo(ReverseGeocodeParser parser,
                            String pn, String grid, String lang) throws IOException, InterruptedException {
        // While the cooldown runs, every reverse geocode that misses the cache fails without
        // touching the network.
        if (nextAllowedTime != 0 && AppHub.getClock().elapsedRealtime() < nextAllowedTime) {
            LogHolder.setLevel(300027);
            throw new IOException("req geo failed:2");
        }
        // Recorded before sending, so a request that later fails still starts the package's
        // interval.
        if (!LocationFormatter.isEmpty(pn) && GeocodeConfig.packageLimitDeadline > 0) {
            packageLastRequest.put(pn, AppHub.getClock().elapsedRealtime());
        }

        GatewayRequest req = new GatewayRequest();
        req.timeoutMillis = GeocodeConfig.timeoutMillis;
        req.url = parser.buildUrl();
        req.retryCount = 0;
        LogHolder.setLevel(300022);
        Logger.verboseQuiet("@_13_1_@", "req amap geo", true);
        ResponseCallback2 cb = new ResponseCallback2();
        AppHub.getNetwork().requestFallbackAsync(req, cb);
        synchronized (cb) {
            if (!cb.isFinished()) {
                cb.wait(GeocodeConfig.timeoutMillis);
            }
        }

        if (!cb.isResponded()) {
            throw new IOException(cb.getError());
        }

        GatewayResponse resp = cb.getResponse();
        if (resp != null) {
            int code = resp.statusCode;
            if (code != 200) {
                Logger.debug("@_13_1_@", "@_13_1_5_@" + code);
                // Only LimitResponse types 1 and 2 abort here; any other non-200 response falls
                // through and its body is still examined.
                if (cb.getResponse() instanceof LimitResponse) {
                    int type = ((LimitResponse) cb.getResponse()).limitType;
                    if (type == 1) {
                        LogHolder.setLevel(300027);
                        throw new IOException("req geo failed:4");
                    } else if (type == 2) {
                        LogHolder.setLevel(300027);
                        throw new IOException("req geo failed:5");
                    }
                }
            }
            nextAllowedTime = 0L;
            try {
                if (resp.bodyBytes != null && resp.bodyBytes.length > 0) {
                    String body = new String(resp.bodyBytes, "UTF-8");
                    JSONObject jObj = null;
                    try {
                        // The raw body is read as JSON only to look for a limit infocode; a
                        // non-JSON body skips the check.
                        jObj = new JSONObject(body);
                        if (jObj.has("infocode")) {
                            String infoCode = jObj.optString("infocode");
                            if ("10021".equals(infoCode) || "10022".equals(infoCode) ||
                                    "10044".equals(infoCode) || "10045".equals(infoCode)) {
                                // With qps_limit_timeout 0 no cooldown is set. The IOException is
                                // not a JSONException, so it escapes the inner catch and the outer
                                // catch rethrows its message.
                                if (GeocodeConfig.qpsCooldownMillis > 0) {
                                    nextAllowedTime = AppHub.getClock().elapsedRealtime() + GeocodeConfig.qpsCooldownMillis;
                                }
                                LogHolder.setLevel(300027);
                                throw new IOException("req geo failed:2");
                            }
                        }
                    } catch (JSONException e) {
                        // 非JSON内容时跳过infocode检查
                    }

                    // When xxt yields bytes they are decoded and parsed again; if that parse
                    // fails, jObj keeps the object from the raw body. If xxt yields nothing, the
                    // output list stays empty.
                    byte[] ungzip = AppHub.getSecurity().xxt(resp.bodyBytes, -1);
                    if (ungzip != null && ungzip.length > 0) {
                        body = new String(ungzip, "UTF-8");
                        try {
                            jObj = new JSONObject(body);
                        } catch (JSONException e) {
                            // 解析失败时保留之前的解析结果
                        }
                        if (jObj != null) {
                            // A "status" reply goes to parseResponse and, if it produced
                            // addresses, is cached under this grid key and language; a "data"
                            // reply goes to parseXml and is not cached.
                            if (jObj.has("status")) {
                                parser.parseResponse(jObj);
                                if (parser.getAddresses() != null && parser.getAddresses().size() > 0) {
                                    helper.cacheResult(grid, body, lang, 0);
                                    helper.rememberLast(body, lang);
                                }
                                LogHolder.setLevel(300025);
                            } else if (jObj.has("data")) {
                                parser.parseXml(jObj);
                                LogHolder.setLevel(300026);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Only the message is kept, so texts like "req geo failed:2" reach
                // getFromLocation, which wraps them again.
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Bounds are inclusive: 90 and -180 pass, 90.5 throws. NaN passes both checks because every
     * comparison with NaN is false.
     */
    private void checkLatLon(double lat, double lon) {
        if (lat < -90.0 || lat > 90.0) {
            throw new IllegalArgumentException("latitude == " + lat);
        }
        if (lon < -180.0 || lon > 180.0) {
            throw new IllegalArgumentException("longitude == " + lon);
        }
    }

}
