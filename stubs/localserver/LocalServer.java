// Local stand-in for the servers the program talks to (none of them can be reached from here).
// One HTTP server on 127.0.0.1 that answers from data: the table in places.csv (known access
// points, cells and named places) and the config file cloud_config.json. It speaks the app's own
// scheme of common/util/HttpsUtils: bodies encrypted with Coder's default key both ways, the
// "encrypt" reply header, and the token that HttpsUtils appends to the path. Every request it
// answers is kept, so a test can read what the client sent. Routes are path prefixes; a later
// tree adds its endpoints with route().
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.squareup.wire.ProtoAdapter;
import com.xiaomi.location.collect.ReqCData;
import com.xiaomi.location.collect.RespCData;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.reqdata.ReqData;
import com.xiaomi.location.reqdata.RespData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocalServer {

    /** Answers one request. Returns the reply body (null gives 404) and may set reply headers. */
    public interface Endpoint {
        String answer(HttpExchange exchange, String body) throws Exception;
    }

    /** One row of places.csv. */
    public static class Row {
        public final String kind;
        public final String key;
        public final double lat;
        public final double lon;
        public final int acc;

        Row(String[] f) {
            kind = f[0].trim();
            key = f[1].trim();
            lat = Double.parseDouble(f[2].trim());
            lon = Double.parseDouble(f[3].trim());
            acc = Integer.parseInt(f[4].trim());
        }
    }

    public static final String DATA_DIR = "stubs/localserver";
    private static final String SIGN_KEY = "miui123";

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final List<Row> table = new ArrayList<>();

    /** Starts on 127.0.0.1; port 0 picks a free port. Data is read from dataDir. */
    public static LocalServer start(int port, Path dataDir) throws IOException {
        LocalServer s = new LocalServer(port, dataDir);
        s.server.start();
        return s;
    }

    public static LocalServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("localserver.data", DATA_DIR)));
    }

    private LocalServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(dataDir.resolve("places.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                table.add(new Row(line.split(",")));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);

        route("/api/v4/geolocate", (ex, body) -> {
            String plain = decrypt(ex, body);
            keep("/api/v4/geolocate", plain);
            ReqData req = ReqData.ADAPTER.decode(decodeBase64(plain));
            return reply(ex, 1, Coder.encryptWithDefaultKey(encodeBase64(RespData.ADAPTER, locate(req))));
        });
        route("/dr/v1/data/collect", (ex, body) -> {
            ReqCData.ADAPTER.decode(decodeBase64(new JSONObject(checkToken(ex, body)).getString("data")));
            keep("/dr/v1/data/collect", body);
            RespCData resp = new RespCData.RespCDataBuilder().setErr(false).setInfocode(0).build();
            return reply(ex, 1, encodeBase64(RespCData.ADAPTER, resp));
        });
        route("/api/v3/datareporter/apireport", (ex, body) -> {
            keep("/api/v3/datareporter/apireport", decrypt(ex, body));
            return reply(ex, 1, Coder.encryptWithDefaultKey("{\"err\":false,\"infocode\":0}"));
        });
        route("/base/profile/", this::cloudProfile);
        OfflineEndpoints.register(this);
        TencentEndpoints.register(this);
        BaiduEndpoints.register(this);
        AmapEngineEndpoints.register(this);
        AmapEndpoints.register(this);
    }

    public void route(String pathPrefix, Endpoint endpoint) {
        routes.put(pathPrefix, endpoint);
    }

    /** The cloud config that every /base/profile/ request gets: cloud_config.json under "data". */
    public String cloudProfile(HttpExchange ex, String body) throws Exception {
        keep("/base/profile/", ex.getRequestURI().getPath());
        String config = new String(Files.readAllBytes(dataDir.resolve("cloud_config.json")),
                StandardCharsets.UTF_8);
        return new JSONObject().put("data", new JSONObject(config).toString()).toString();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Path getDataDir() {
        return dataDir;
    }

    public List<Row> rows(String kind) {
        List<Row> out = new ArrayList<>();
        for (Row r : table) {
            if (r.kind.equals(kind)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The row of that kind nearest to lat, lon (longitude scaled by the latitude's cosine); null when none. */
    public Row nearest(String kind, double lat, double lon) {
        Row best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Row r : rows(kind)) {
            double dx = (r.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = dx * dx + (r.lat - lat) * (r.lat - lat);
            if (distance < bestDistance) {
                best = r;
                bestDistance = distance;
            }
        }
        return best;
    }

    public Row find(String kind, String key) {
        for (Row r : table) {
            if (r.kind.equals(kind) && r.key.equalsIgnoreCase(key)) {
                return r;
            }
        }
        return null;
    }

    /** What was received under a route, in order: bodies decrypted, GET paths. */
    public synchronized List<String> received(String pathPrefix) {
        List<String> list = received.get(pathPrefix);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void keep(String pathPrefix, String text) {
        received.computeIfAbsent(pathPrefix, k -> new ArrayList<>()).add(text);
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String prefix = null;
        for (String p : routes.keySet()) {
            if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
                prefix = p;
            }
        }
        int code = 404;
        byte[] out = new byte[0];
        try (InputStream in = ex.getRequestBody()) {
            if (prefix != null) {
                byte[] raw = readAll(in);
                ex.setAttribute("raw", raw); // binary bodies, as sent
                String answer = routes.get(prefix).answer(ex, new String(raw, StandardCharsets.UTF_8));
                if (answer != null) {
                    code = 200;
                    out = answer.getBytes("application/octet-stream".equals(ex.getResponseHeaders().getFirst("Content-Type"))
                            ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
                }
            }
        } catch (SecurityException e) {
            code = 403;
        } catch (Exception e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The locate answer: the RSSI-weighted mean of the known access points in the request
     * (weight = 100 + dBm, at least 1; accuracy = the largest of theirs), else the first known
     * cell, else an error with no position.
     */
    private RespData locate(ReqData req) {
        Map<String, Integer> aps = new LinkedHashMap<>();
        for (ReqData.WifiInfo2 w : req.wifiList) {
            if (w.bssid != null) {
                aps.put(w.bssid, w.dbm == null ? -100 : w.dbm);
            }
        }
        double[] fix = weighted(aps);
        for (int i = 0; fix == null && i < req.cellList.size(); i++) {
            ReqData.CellInfo2 c = req.cellList.get(i);
            Row r = find("cell", c.mcc + "-" + c.mnc + "-" + c.lac + "-" + c.cid);
            fix = r == null ? null : new double[] {r.lat, r.lon, r.acc};
        }
        RespData.Builder b = new RespData.Builder().setTs(System.currentTimeMillis())
                .setCoord(req.coord == null ? "wgs84" : req.coord);
        if (fix == null) {
            return b.setErr(true).setInfocode(1).setInfo("no fix").build();
        }
        RespData.PositionInfo pos = new RespData.PositionInfo.Builder()
                .setLat(fix[0]).setLng(fix[1]).build();
        return b.setErr(false).setInfocode(0).setPosition(pos).setAccuracy((int) fix[2]).build();
    }

    /**
     * Checks the token that HttpsUtils appends to the path ("?appid=..&sign=..", Coder.getToken
     * over the path and the first 64 characters of the body) with the key a device without app,
     * OAID or user key signs with; returns the body.
     */
    private String checkToken(HttpExchange ex, String body) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String appid = query.getOrDefault("appid", "");
        String expected = Coder.getToken(SIGN_KEY, appid, ex.getRequestURI().getPath(),
                body.length() > 64 ? body.substring(0, 64) : body);
        if (expected == null || !expected.endsWith("&sign=" + query.get("sign"))) {
            throw new SecurityException("bad token");
        }
        return body;
    }

    String decrypt(HttpExchange ex, String body) {
        String plain = Coder.decryptWithDefaultKey(checkToken(ex, body));
        if (plain == null) {
            throw new IllegalArgumentException("body not encrypted with the default key");
        }
        return plain;
    }

    static String reply(HttpExchange ex, int encrypt, String body) {
        ex.getResponseHeaders().set("encrypt", String.valueOf(encrypt));
        return body;
    }

    private static <M> String encodeBase64(ProtoAdapter<M> adapter, M message) {
        return Base64.getEncoder().encodeToString(adapter.encode(message));
    }

    private static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * {lat, lon, accuracy}: the RSSI-weighted mean of the known access points (BSSID to dBm;
     * weight = 100 + dBm, at least 1; accuracy = the largest of theirs), or null when none is known.
     */
    public double[] weighted(Map<String, Integer> apDbm) {
        double sum = 0, lat = 0, lon = 0;
        int acc = 0;
        for (Map.Entry<String, Integer> ap : apDbm.entrySet()) {
            Row r = find("ap", ap.getKey());
            if (r != null) {
                double weight = Math.max(1, 100 + ap.getValue());
                sum += weight;
                lat += weight * r.lat;
                lon += weight * r.lon;
                acc = Math.max(acc, r.acc);
            }
        }
        return sum == 0 ? null : new double[] {lat / sum, lon / sum, acc};
    }

    /** Runs the server alone: LocalServer [port]; prints the base URL. */
    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }
}
