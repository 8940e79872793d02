// Part of the local server: the "tencent" tree's servers. Its client (HttpImpl) insists on
// HttpsURLConnection, so these endpoints get their own HTTPS listener on 127.0.0.1 with the
// self-signed certificate in localserver.p12 (made once with the JDK's keytool; runs and tests
// trust it through javax.net.ssl.trustStore). Requests are ciphered with PayloadCipher;
// answers are plain JSON from the server's table:
//   /loc?digest=..  the deflated GBK location request (HybridInfo); the answer is the
//                   RSSI-weighted position of the known access points it carries, else its cell
//   /               the geocoder's form "location=lat,lng&..." (nearest named place) or
//                   "address=name&..." (that place's coordinate), each with the nearest city row
//                   as the city of its address component
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.lib.comm.base.crypto.PayloadCipher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TencentEndpoints {
    private static final String KEYSTORE = "localserver.p12";
    private static final char[] PASSWORD = "localserver".toCharArray();
    private static final Map<LocalServer, HttpsServer> LISTENERS = new HashMap<>();

    private TencentEndpoints() {
    }

    /** Starts the HTTPS listener of these endpoints beside the server's HTTP one. */
    static void register(LocalServer server) throws IOException {
        try (InputStream in = java.nio.file.Files.newInputStream(server.getDataDir().resolve(KEYSTORE))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ex -> answer(server, ex));
            https.start();
            synchronized (LISTENERS) {
                LISTENERS.put(server, https);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("no HTTPS listener: " + e, e);
        }
    }

    /** The base URL of the HTTPS listener: the value of persist.sys.metoknlp.https_url. */
    public static String httpsBaseUrl(LocalServer server) {
        synchronized (LISTENERS) {
            return "https://127.0.0.1:" + LISTENERS.get(server).getAddress().getPort();
        }
    }

    private static void answer(LocalServer server, HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        try (InputStream in = ex.getRequestBody()) {
            byte[] plain = PayloadCipher.decrypt(in.readAllBytes(), null);
            if (plain == null) {
                throw new IllegalArgumentException("body not ciphered with the payload key");
            }
            String path = ex.getRequestURI().getPath();
            String reply;
            if (path.startsWith("/loc")) {
                reply = locate(server, ex.getRequestURI().getQuery(), plain);
            } else {
                reply = geocode(server, new String(plain, StandardCharsets.UTF_8));
            }
            out = reply.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String locate(LocalServer server, String query, byte[] deflated) throws Exception {
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(deflated)) {
            digest.append(String.format("%02x", b));
        }
        if (query == null || !query.equals("digest=" + digest)) {
            throw new SecurityException("digest does not match the body");
        }
        byte[] json;
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated))) {
            json = in.readAllBytes();
        }
        JSONObject request = new JSONObject(new String(json, Charset.forName("GBK")));
        server.keep("/loc", request.toString());
        Map<String, Integer> aps = new LinkedHashMap<>();
        JSONArray wifis = request.optJSONArray("wifis");
        for (int i = 0; wifis != null && i < wifis.length(); i++) {
            aps.put(wifis.getJSONObject(i).optString("mac"), wifis.getJSONObject(i).optInt("rssi", -100));
        }
        double[] fix = server.weighted(aps);
        JSONArray cells = request.optJSONArray("cells");
        for (int i = 0; fix == null && cells != null && i < cells.length(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            LocalServer.Row row = server.find("cell", cell.optInt("mcc") + "-" + cell.optInt("mnc") + "-"
                    + cell.optInt("lac") + "-" + cell.optLong("cellid"));
            fix = row == null ? null : new double[] {row.lat, row.lon, row.acc};
        }
        if (fix == null) {
            return new JSONObject().put("status", 1).put("message", "no fix").toString();
        }
        return new JSONObject().put("status", 0).put("location", new JSONObject()
                .put("latitude", fix[0]).put("longitude", fix[1]).put("accuracy", (int) fix[2])).toString();
    }

    private static String geocode(LocalServer server, String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        server.keep("/", form);
        LocalServer.Row place = null;
        if (params.containsKey("location")) {
            String[] latLng = params.get("location").split(",");
            place = server.nearest("place", Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        } else if (params.containsKey("address")) {
            place = server.find("place", params.get("address"));
        }
        if (place == null) {
            return new JSONObject().put("status", 347).put("message", "no place").toString();
        }
        JSONObject location = new JSONObject().put("lat", place.lat).put("lng", place.lon);
        JSONObject result = new JSONObject().put("location", location);
        LocalServer.Row city = server.nearest("city", place.lat, place.lon);
        JSONObject component = new JSONObject().put("city", city == null ? "" : city.key);
        if (params.containsKey("location")) {
            result.put("address", place.key)
                    .put("formatted_addresses", new JSONObject().put("recommend", place.key))
                    .put("address_component", component)
                    .put("ad_info", new JSONObject());
        } else {
            result.put("title", place.key).put("address_components", component);
        }
        return new JSONObject().put("status", 0).put("result", result).toString();
    }
}
