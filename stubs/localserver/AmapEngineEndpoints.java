// Local server endpoints of the amap tree's engine parts: the offline data download of
// offline4/OfflineScheduler and the collection upload of upload/UploadManager (stand-ins for
// their servers, answering from and into the local server's table).
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class AmapEngineEndpoints {
    private AmapEngineEndpoints() {
    }

    static void register(LocalServer server) {
        // {"ap":[mac, ...], "cl":[cellKey, ...]} -> the positions of those the table knows:
        // {"ap":[[mac, lat, lng, acc, conf], ...], "cl":[[cellKey, ...], ...]}, micro-degrees
        server.route("/amap/offline/download", (ex, body) -> {
            server.keep("/amap/offline/download", body);
            JSONObject req = new JSONObject(body);
            JSONObject reply = new JSONObject();
            JSONArray aps = req.optJSONArray("ap");
            JSONArray cells = req.optJSONArray("cl");
            for (int i = 0; aps != null && i < aps.length(); i++) {
                String mac = String.format("%012x", aps.getLong(i)).replaceAll("(..)(?!$)", "$1:");
                add(reply, "ap", aps.getLong(i), server.find("ap", mac));
            }
            for (int i = 0; cells != null && i < cells.length(); i++) {
                // the client's key "newApi#type#mcc#mnc#lac#cid" against the table's "mcc-mnc-lac-cid"
                String[] f = cells.getString(i).split("#");
                String key = f.length < 4 ? "" : String.join("-", java.util.Arrays.copyOfRange(f, f.length - 4, f.length));
                add(reply, "cl", cells.getString(i), server.find("cell", key));
            }
            return reply.toString();
        });
    }

    private static void add(JSONObject reply, String kind, Object key, LocalServer.Row row) throws Exception {
        if (row != null) {
            reply.append(kind, new JSONArray().put(key).put(Math.round(row.lat * 1e6)).put(Math.round(row.lon * 1e6))
                    .put(row.acc).put(100));
        }
    }
}
