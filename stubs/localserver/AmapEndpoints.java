// Local server endpoints of the amap tree's facade: reverse geocode (/v3/geocode/regeo, the
// location and the reply through NativeCore's xxt, as GeoClient sends and reads them), forward
// geocode (/v3/geocode/geo, plain JSON) from the table's places and amap_geo.json, the cloud
// command config (amap_command.json) and the up tunnel's uploads (stored).
package localserver;

import com.autonavi.jni.location.security.NativeCore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class AmapEndpoints {
    private AmapEndpoints() {
    }

    static void register(LocalServer server) {
        // ?location=<url-encoded Base64 of xxt("lng,lat")> -> xxt of
        // {"status":"1","regeocode":{"formatted_address","addressComponent":{...}}} for the nearest place
        server.route("/v3/geocode/regeo", (ex, body) -> {
            String location = query(ex.getRequestURI().getRawQuery()).get("location");
            String[] lngLat = new String(NativeCore.xxt(Base64.getMimeDecoder().decode(location), -1), StandardCharsets.UTF_8).split(",");
            server.keep("/v3/geocode/regeo", lngLat[0] + "," + lngLat[1]);
            double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
            LocalServer.Row nearest = null;
            for (LocalServer.Row r : server.rows("place")) {
                if (nearest == null || dist(r, lat, lng) < dist(nearest, lat, lng)) {
                    nearest = r;
                }
            }
            JSONObject reply = new JSONObject().put("status", "1").put("infocode", "10000");
            if (nearest != null) {
                JSONObject component = component(server, nearest).put("country", "中国");
                reply.put("regeocode", new JSONObject().put("addressComponent", component)
                        .put("formatted_address", component.getString("province") + component.getString("district") + nearest.key));
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            return new String(NativeCore.xxt(reply.toString().getBytes(StandardCharsets.UTF_8), 1), StandardCharsets.ISO_8859_1);
        });
        // ?address=<name> -> {"status":"1","count":"n","geocodes":[{..., "location":"lng,lat"}]}
        server.route("/v3/geocode/geo", (ex, body) -> {
            String address = query(ex.getRequestURI().getRawQuery()).get("address");
            server.keep("/v3/geocode/geo", address);
            JSONArray geocodes = new JSONArray();
            LocalServer.Row r = server.find("place", address);
            if (r != null) {
                JSONObject component = component(server, r);
                geocodes.put(component.put("formatted_address", component.getString("province") + component.getString("district") + r.key)
                        .put("location", r.lon + "," + r.lat));
            }
            return new JSONObject().put("status", "1").put("count", String.valueOf(geocodes.length()))
                    .put("geocodes", geocodes).toString();
        });
        server.route("/amap/command/config", (ex, body) -> {
            server.keep("/amap/command/config", ex.getRequestURI().getQuery());
            return new String(Files.readAllBytes(server.getDataDir().resolve("amap_command.json")), StandardCharsets.UTF_8);
        });
        server.route("/amap/tunnel/upload", (ex, body) -> {
            server.keep("/amap/tunnel/upload", ex.getRequestURI().getQuery() + " bytes=" + body.length());
            return "";
        });
    }

    private static JSONObject component(LocalServer server, LocalServer.Row place) throws Exception {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(server.getDataDir().resolve("amap_geo.json")), StandardCharsets.UTF_8));
        JSONObject c = all.optJSONObject(place.key);
        return c == null ? new JSONObject().put("province", "").put("district", "").put("adcode", "") : new JSONObject(c.toString());
    }

    private static double dist(LocalServer.Row r, double lat, double lng) {
        return (r.lat - lat) * (r.lat - lat) + (r.lon - lng) * (r.lon - lng);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
