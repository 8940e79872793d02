// Part of the local server: the offline data endpoints of the app's own server, which
// offline2/OfflineLocationProvider downloads from in HttpsUtils' scheme (signed path, bodies
// encrypted with Coder's default key). Both answer from the data table:
// {cells:[{key, loc:[lon,lat], acc}], wifis:[{bssid, loc:[lon,lat], acc}]}, cells keyed as
// CellTower.getCellKey() writes them (hex mcc, mnc, lac, cid), the form the client sends.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.xiaomi.location.common.jni.Coder;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OfflineEndpoints {
    /** Radius in km of the area /api/v3/locdata answers around the given position. */
    private static final double AREA_KM = 50;

    private OfflineEndpoints() {
    }

    static void register(LocalServer server) {
        // one access point ("bssid") with the known ones within "radius" km of it, and the known
        // cells among "currentCells"
        server.route("/api/v3/loccells", (ex, body) -> {
            JSONObject req = new JSONObject(server.decrypt(ex, body));
            server.keep("/api/v3/loccells", req.toString());
            LocalServer.Row ap = server.find("ap", req.optString("bssid"));
            JSONArray wifis = new JSONArray();
            for (LocalServer.Row r : ap == null ? Collections.<LocalServer.Row>emptyList() : server.rows("ap")) {
                if (km(ap.lat, ap.lon, r.lat, r.lon) <= req.optDouble("radius", 100)) {
                    wifis.put(entry("bssid", r.key, r));
                }
            }
            JSONArray cells = new JSONArray();
            JSONArray asked = req.optJSONArray("currentCells");
            for (int i = 0; asked != null && i < asked.length(); i++) {
                for (LocalServer.Row r : server.rows("cell")) {
                    if (cellKey(r).equals(asked.getString(i))) {
                        cells.put(entry("key", cellKey(r), r));
                    }
                }
            }
            return reply(ex, cells, wifis);
        });
        // the known access points and cells within AREA_KM of "loc" ([lon, lat])
        server.route("/api/v3/locdata", (ex, body) -> {
            JSONObject req = new JSONObject(server.decrypt(ex, body));
            server.keep("/api/v3/locdata", req.toString());
            JSONArray loc = req.getJSONArray("loc");
            JSONArray wifis = new JSONArray();
            JSONArray cells = new JSONArray();
            for (LocalServer.Row r : server.rows("ap")) {
                if (km(loc.getDouble(1), loc.getDouble(0), r.lat, r.lon) <= AREA_KM) {
                    wifis.put(entry("bssid", r.key, r));
                }
            }
            for (LocalServer.Row r : server.rows("cell")) {
                if (km(loc.getDouble(1), loc.getDouble(0), r.lat, r.lon) <= AREA_KM) {
                    cells.put(entry("key", cellKey(r), r));
                }
            }
            return reply(ex, cells, wifis);
        });
    }

    private static String reply(HttpExchange ex, JSONArray cells, JSONArray wifis) throws JSONException {
        String json = new JSONObject().put("cells", cells).put("wifis", wifis).toString();
        return LocalServer.reply(ex, 1, Coder.encryptWithDefaultKey(json));
    }

    private static JSONObject entry(String keyName, String key, LocalServer.Row r) throws JSONException {
        return new JSONObject().put(keyName, key)
                .put("loc", new JSONArray().put(r.lon).put(r.lat)).put("acc", r.acc);
    }

    /** A table cell key "mcc-mnc-lac-cid" in the client's form. */
    private static String cellKey(LocalServer.Row r) {
        String[] f = r.key.split("-");
        return String.format("%03x%04x%08x%08x", Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                Integer.parseInt(f[2]), Integer.parseInt(f[3]));
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
