/*
 * Signs request URLs, builds header maps that describe the device and app, and runs blocking
 * HTTP(S) POST and GET calls whose bodies are read back as single strings. setAppContext must run
 * first: without a stored context httpPost and httpGet return null, and buildSignedUrl skips every
 * device-derived key. A typical POST goes buildRequestUrl, then buildSignedUrl, which asks Coder
 * for a token, then postAndDecode, which calls httpPost and decrypts the body when the response is
 * flagged as encrypted. The stored context and the provisioned flag are static state shared by
 * every method.
 */
package com.xiaomi.location.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsUtils {
    /**
     * 30 s; used as the read timeout for both verbs and as the GET connect timeout, while POST
     * takes its connect timeout from the caller.
     */
    private static final int HTTPS_TIMEOUT_MS = 30000;
    private static final String TAG = "HttpsUtils";
    private static Context appContext = null;
    /**
     * Once a check returns true it stays true for the process, so DeviceUtils.isProvisioned is
     * queried again only while this is false.
     */
    private static boolean provisioned = false;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Only the first 64 characters of the payload take part in signing, e.g. a 100-character body
     * signs characters 0 to 63; null is passed through and becomes an empty string in
     * buildSignedUrl.
     */
    public static String buildRequestUrl(String prefixURL, String method, String data) {
        String requestData = data;
        if (requestData != null && data.length() > 64) {
            requestData = data.substring(0, 64);
        }
        return buildSignedUrl(prefixURL, method, LocationSdk.getSdkAppId(), requestData);
    }

    /**
     * Null and empty input both give null rather than an encrypted empty string.
     */
    public static String encryptText(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        return Coder.encryptWithDefaultKey(data);
    }

    /**
     * Picks a signing key in priority order (region app key, then OAID, then user key, then a
     * fixed fallback) and appends Coder's token for that key to domain plus method; any exception
     * is logged and yields null.
     */
    public static String buildSignedUrl(String domain, String method, String appid, String text) {
        String key;
        String url = null;
        try {
            // Outside the China region, or with no stored context, the key starts empty so the
            // later fallbacks get a chance.
            if (appContext == null || !RegionUtil.isChinaRegion()) {
                key = "";
            } else {
                key = DeviceUtils.getAppKey();
            }
            // Negated form of: context present, key still empty and OAID available; only then is
            // the OAID used as the key.
            if (!(appContext == null || !TextUtils.isEmpty(key) || !DeviceUtils.isOaidAvailable(appContext))) {
                key = DeviceUtils.getOaid(appContext);
            }
            // Same shape as the OAID step, so the user key is tried only if every earlier source
            // left the key empty.
            if (!(appContext == null || !TextUtils.isEmpty(key) || !DeviceUtils.isMiuiUserSupported(appContext))) {
                key = DeviceUtils.getMiuiUserKey(appContext);
            }
            // Guarantees Coder never receives an empty key.
            if (TextUtils.isEmpty(key)) {
                key = "miui123";
            }
            String data = text;
            if (text == null) {
                data = "";
            }
            String token = Coder.getToken(key, appid, method, data);
            // A null token aborts before any URL text is built, so callers see null rather than an
            // unsigned URL.
            if (token == null) {
                return null;
            }
            url = new StringBuffer(domain).append(method).append(token).toString();
        } catch (Exception e) {
            Logger.error(TAG, "getRequestUrl", e);
        }
        return url;
    }

    /**
     * Returns null only when httpPost returns null; a non-200 reply gives an empty body and so an
     * empty string here.
     */
    public static String postAndDecode(String url, String data, Map<String, String> headerMap) {
        String content = null;
        HttpResponse2 httpResponse2 = httpPost(url, data, headerMap, HTTPS_TIMEOUT_MS);
        if (httpResponse2 != null) {
            // Decryption happens only when the "encrypt" header was exactly 1 and the body is
            // non-empty; any other value, including the -1 default, returns the body unchanged.
            if (httpResponse2.getCode() != 1 || TextUtils.isEmpty(httpResponse2.getBody())) {
                content = httpResponse2.getBody();
            } else {
                content = Coder.decryptWithDefaultKey(httpResponse2.getBody());
            }
        }
        return content;
    }

    /**
     * Null means a failed precondition (no context, not provisioned, empty url or data) or a
     * malformed URL; a non-200 reply or I/O failure still returns a response with body "" and
     * whatever encrypt value was read.
     */
    public static HttpResponse2 httpPost(String url, String data, Map<String, String> headerMap, int connectionTimeout) {
        Context context = appContext;
        if (context == null) {
            Logger.error(TAG, "context null");
            return null;
        }
        // Checked lazily here instead of in setAppContext, so a device that becomes provisioned
        // later starts working without a restart.
        if (!provisioned) {
            provisioned = DeviceUtils.isProvisioned(context);
        }
        if (!provisioned) {
            Logger.error(TAG, "provisioned false");
            return null;
        }
        TrafficInfoUtils.TrafficInfo startInfo = null;
        if (data == null || data.isEmpty()) {
            Logger.warn(TAG, "post data is null");
            return null;
        }
        BufferedReader reader = null;
        String str = TAG;
        // startInfo is filled only in debug mode, and the diff below runs under the same flag, so
        // it never sees a null start snapshot.
        if (LocationSdk.logDebug) {
            startInfo = TrafficInfoUtils.getTrafficInfo(appContext);
            Logger.debug(str, "start post url = " + url);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        if (LocationSdk.logDebug) {
            Logger.logLong(data, "encrypt post data =");
        }
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(url);
            String result = "";
            int encrypt = -1;
            try {
                // http and https are both handled; any other scheme opens a connection type that
                // fails the cast, which the generic Exception handler logs, returning an empty
                // result.
                if (realUrl.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) realUrl.openConnection();
                } else {
                    connection = (HttpURLConnection) realUrl.openConnection();
                }
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(HTTPS_TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // addRequestProperty below appends values, so a caller-supplied Content-Type adds
                // a second value alongside this one.
                connection.setRequestProperty("Content-Type", "text/plain");
                if (headerMap != null && headerMap.size() > 0) {
                    for (String key : headerMap.keySet()) {
                        connection.addRequestProperty(key, headerMap.get(key));
                    }
                }
                connection.connect();
                OutputStream os = connection.getOutputStream();
                // The body is encoded with the platform default charset and sent in full before
                // the response code is read.
                os.write(data.getBytes());
                os.close();
                int code = connection.getResponseCode();
                if (code != 200) {
                    Logger.error(str, "httpsPost responseCode: " + code);
                } else {
                    // Missing or non-numeric header gives -1, which postAndDecode treats as not
                    // encrypted.
                    encrypt = connection.getHeaderFieldInt("encrypt", -1);
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    reader = bufReader;
                    StringBuilder resultSB = new StringBuilder();
                    // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                    while (true) {
                        String line = bufReader.readLine();
                        if (line == null) {
                            break;
                        }
                        resultSB.append(line);
                    }
                    result = resultSB.toString();
                    bufReader.close();
                }
                if (LocationSdk.logDebug) {
                    TrafficInfoUtils.TrafficInfo costInfo = TrafficInfoUtils.diffTraffic(startInfo, TrafficInfoUtils.getTrafficInfo(appContext));
                    Logger.debug(str, "this post cost, send:" + costInfo.txBytes + "B; receive:" + costInfo.rxBytes + "B");
                }
            } catch (SocketTimeoutException e) {
                Logger.error(str, "httpsPost Exception: SocketTimeoutException");
            } catch (SocketException e2) {
                Logger.error(str, "httpsPost Exception: SocketException");
            } catch (IOException e3) {
                Logger.error(str, "httpsPost Exception: IOException");
            } catch (Exception e4) {
                Logger.error(str, "httpsPost Exception e:", e4);
            } catch (Throwable th) {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e5) {
                }
                throw th;
            }
            // a failed close skips the disconnect
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e6) {
            }
            // The whole response body is written to the debug log.
            Logger.debug(str, "result = " + result + " encrypt:" + encrypt);
            return new HttpResponse2(result, encrypt);
        } catch (MalformedURLException e8) {
            Logger.error(str, "httpsPost generate url fail, return");
            return null;
        }
    }

    /**
     * Also refuses to run when location is disabled; returns null for failed preconditions but ""
     * for an empty or malformed URL, a non-200 reply or an I/O failure.
     */
    public static String httpGet(String url, Map<String, String> headerMap) {
        Context context = appContext;
        if (context == null) {
            Logger.error(TAG, "context null");
            return null;
        }
        if (!provisioned) {
            provisioned = DeviceUtils.isProvisioned(context);
        }
        if (!provisioned) {
            Logger.error(TAG, "provisioned false in get");
            return null;
        } else if (!DeviceUtils.isLocationEnabled(appContext)) {
            Logger.error(TAG, "location mode off can not access network");
            return null;
        } else {
            TrafficInfoUtils.TrafficInfo startInfo = null;
            String str = TAG;
            if (LocationSdk.logDebug) {
                startInfo = TrafficInfoUtils.getTrafficInfo(appContext);
                Logger.debug(str, "start get url = " + url);
            }
            String result = "";
            if (TextUtils.isEmpty(url)) {
                Logger.error(str, "httpsGet url is empty, return");
                return result;
            }
            BufferedReader reader = null;
            try {
                URL realUrl = new URL(url);
                HttpURLConnection connection = null;
                try {
                    if (realUrl.getProtocol().toLowerCase().equals("https")) {
                        connection = (HttpsURLConnection) realUrl.openConnection();
                    } else {
                        connection = (HttpURLConnection) realUrl.openConnection();
                    }
                    connection.setConnectTimeout(HTTPS_TIMEOUT_MS);
                    connection.setReadTimeout(HTTPS_TIMEOUT_MS);
                    connection.setRequestMethod("GET");
                    // GET sends no body, so no output stream is opened and no Content-Type is set.
                    connection.setDoOutput(false);
                    if (headerMap != null && headerMap.size() > 0) {
                        for (String key : headerMap.keySet()) {
                            connection.addRequestProperty(key, headerMap.get(key));
                        }
                    }
                    connection.connect();
                    int code = connection.getResponseCode();
                    if (code != 200) {
                        Logger.error(str, "httpsGet responseCode: " + code);
                    } else {
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        reader = bufReader;
                        StringBuffer resultSB = new StringBuffer();
                        while (true) {
                            String line = bufReader.readLine();
                            if (line == null) {
                                break;
                            }
                            resultSB.append(line);
                        }
                        result = resultSB.toString();
                        bufReader.close();
                    }
                    if (LocationSdk.logDebug) {
                        TrafficInfoUtils.TrafficInfo costInfo = TrafficInfoUtils.diffTraffic(startInfo, TrafficInfoUtils.getTrafficInfo(appContext));
                        Logger.debug(str, "this get cost, send:" + costInfo.txBytes + "B; receive:" + costInfo.rxBytes + "B");
                    }
                } catch (SocketTimeoutException e) {
                    Logger.error(str, "httpsGet Exception: SocketTimeoutException");
                } catch (SocketException e2) {
                    Logger.error(str, "httpsGet Exception: SocketException");
                } catch (IOException e3) {
                    Logger.error(str, "httpsGet Exception: IOException");
                } catch (Exception e4) {
                    Logger.error(str, "httpsGet Exception e:", e4);
                } catch (Throwable th) {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e5) {
                    }
                    throw th;
                }
                // a failed close skips the disconnect
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e6) {
                }
                return result;
            } catch (MalformedURLException e8) {
                Logger.error(str, "httpsGet generate url fail, return");
                return result;
            }
        }
    }

    /**
     * Same headers as buildHeaders plus "stype"; buildHeaders returns a fresh map, so the put does
     * not touch other callers' maps.
     */
    public static Map<String, String> buildHeadersWithType(Context context, int type) {
        Map<String, String> headers = buildHeaders(context);
        headers.put("stype", String.valueOf(type));
        return headers;
    }

    public static Map<String, String> buildHeaders(Context context) {
        String username = null;
        Map<String, String> headers = new HashMap<>();
        // Outside China both version keys are still present with empty values, so the header set
        // has the same keys in every region.
        if (RegionUtil.isChinaRegion()) {
            headers.put("MIUIPVER", DeviceUtils.getMiuiPVersion());
            headers.put("MIUICVER", DeviceUtils.getMiuiCVersion());
        } else {
            headers.put("MIUIPVER", "");
            headers.put("MIUICVER", "");
        }
        headers.put("MIUIGVER", DeviceUtils.getDeviceVersion());
        if (DeviceUtils.isMiuiUserSupported(context)) {
            headers.put("MIUIUVER", DeviceUtils.getUserVersionName(context));
        } else {
            headers.put("MIUIUVER", DeviceUtils.getDeviceVersion());
        }
        headers.put("MIUIPREG", RegionUtil.getRegion());
        // The OAID is read through the stored appContext, not the context argument.
        headers.put("MIUIOAID", DeviceUtils.getOaid(appContext));
        // Each part is passed through sanitizeValue before being joined with "/" and "__"
        // delimiters.
        String model = DeviceUtils.sanitizeValue(DeviceUtils.getDeviceModel());
        String version = DeviceUtils.sanitizeValue(DeviceUtils.getAndroidRelease());
        String manufacturer = DeviceUtils.sanitizeValue(DeviceUtils.getBrand());
        String product = DeviceUtils.sanitizeValue(DeviceUtils.getProduct());
        String modelCode = DeviceUtils.sanitizeValue(DeviceUtils.getModelCode());
        String versionName = DeviceUtils.sanitizeValue(DeviceUtils.getAppVersionName(context));
        String app = DeviceUtils.sanitizeValue(context.getPackageName());
        // The SDK product reports the SDK's version and package, while other products report the
        // host app, e.g. "android/M__B/13__C/P__com.app/1.0".
        if (LocationSdk.ProductType.SDK == LocationSdk.getInstance().getProductType()) {
            username = "android/" + model + "__" + manufacturer + "/" + version + "__" + modelCode + "/" + product + "__" + DeviceUtils.sanitizeValue(LocationSdk.getInstance().getSdkVersion()) + "/" + DeviceUtils.sanitizeValue(LocationSdk.getInstance().getSdkPackage());
        } else {
            username = "android/" + model + "__" + manufacturer + "/" + version + "__" + modelCode + "/" + product + "__" + app + "/" + versionName;
        }
        headers.put("miua", username);
        // Always the host app package and version name, whatever the product type.
        headers.put("usepkg", app + "/" + versionName);
        headers.put("svv", String.valueOf(8));
        return headers;
    }

    /**
     * Types with no case here give an empty tag; a null type throws NullPointerException from the
     * switch.
     */
    public static String getProviderTag(LocationSdk.ProductType type) {
        switch (type) {
            case NLP:
                return "metoknlp";
            case FLP:
                return "metokflp";
            case SDK:
                return "metoknlpsdk";
            case TNLP:
                return "tmetoknlp";
            case TFLP:
                return "tmetokflp";
            default:
                return "";
        }
    }

    /**
     * Joins six fields with "__", e.g. brand "B", product "p", version 12.5, app "com.a", version
     * name "1.0" give "B__p__12__5__com.a__1.0".
     */
    public static String buildVersionString(Context context) {
        String brand = DeviceUtils.sanitizeValue(DeviceUtils.getBrand());
        String product = DeviceUtils.sanitizeValue(DeviceUtils.getProduct());
        String app = DeviceUtils.sanitizeValue(DeviceUtils.getAppPackageName(context));
        String versionName = DeviceUtils.sanitizeValue(DeviceUtils.getAppVersionName(context));
        int majorVer = DeviceUtils.getMiuiMajorVersion();
        int minorVer = DeviceUtils.getMiuiMinorVersion();
        // If either part is negative both are replaced, so a half-known version is never sent.
        if (majorVer < 0 || minorVer < 0) {
            majorVer = 999;
            minorVer = 99;
        }
        // The SDK version and package are inserted as returned, without sanitizeValue, unlike the
        // app fields in the other branch.
        if (LocationSdk.ProductType.SDK == LocationSdk.getInstance().getProductType()) {
            return String.format("%s__%s__%d__%d__%s__%s", new Object[]{brand, product, Integer.valueOf(majorVer), Integer.valueOf(minorVer), LocationSdk.getInstance().getSdkVersion(), LocationSdk.getInstance().getSdkPackage()});
        }
        return String.format("%s__%s__%d__%d__%s__%s", new Object[]{brand, product, Integer.valueOf(majorVer), Integer.valueOf(minorVer), app, versionName});
    }

    /**
     * Builds the same kind of device description as buildHeaders under different key names, with
     * buildVersionString supplying the platform info.
     */
    public static Map<String, String> buildCcHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        if (RegionUtil.isChinaRegion()) {
            headers.put("CCPVER", DeviceUtils.getMiuiPVersion());
            headers.put("CCCVER", DeviceUtils.getMiuiCVersion());
        } else {
            headers.put("CCPVER", "");
            headers.put("CCCVER", "");
        }
        if (DeviceUtils.isMiuiUserSupported(context)) {
            headers.put("CCUVER", DeviceUtils.getUserVersionName(context));
        } else {
            headers.put("CCUVER", DeviceUtils.getDeviceVersion());
        }
        headers.put("CCOAID", DeviceUtils.getOaid(appContext));
        headers.put("CCGVER", DeviceUtils.getDeviceVersion());
        headers.put("CCPINF", buildVersionString(context));
        headers.put("CCPREG", RegionUtil.getRegion());
        // usepkg is added only for the SDK product; other product types send no usepkg in this
        // map.
        if (LocationSdk.ProductType.SDK == LocationSdk.getInstance().getProductType()) {
            headers.put("usepkg", DeviceUtils.sanitizeValue(DeviceUtils.getAppPackageName(context)) + "/" + DeviceUtils.sanitizeValue(DeviceUtils.getAppVersionName(context)));
        }
        return headers;
    }

    /**
     * Returns the same path as getApiReportPath.
     */
    public static String getReportPath() {
        return "/api/v3/datareporter/apireport";
    }

    public static String getLocCellsPath() {
        return "/api/v3/loccells";
    }

    public static String getApiReportPath() {
        return "/api/v3/datareporter/apireport";
    }

    public static String getCollectPath() {
        return "/dr/v1/data/collect";
    }

    public static String getGeolocatePath() {
        return "/api/v4/geolocate";
    }

    public static String getLocDataPath() {
        return "/api/v3/locdata";
    }
}
