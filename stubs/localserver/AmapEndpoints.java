// Local server endpoints of the amap tree's facade: reverse geocode (/v3/geocode/regeo, the
// location and the reply through NativeCore's xxt, as GeoClient sends and reads them), forward
// geocode (/v3/geocode/geo, plain JSON) from the table's places and amap_geo.json, the cloud
// command config (amap_command.json), the up tunnel's uploads (stored) and the locate request
// (the binary request ProtocolCodec writes; the reply AmapReplyEncoder builds).
package localserver;

import com.autonavi.jni.location.security.NativeCore;
import com.autonavi.location.sdk.core.common.util.CompressUtil;
import com.autonavi.protocol.map.ProtoReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AmapEndpoints {
    private AmapEndpoints() {
    }

    static void register(LocalServer server) {
        // ?location=<url-encoded Base64 of xxt("lng,lat")> -> xxt of
        // {"status":"1","regeocode":{"formatted_address","addressComponent":{...}}} for the nearest place;
        // formatted_address carries the region where the client's parsers cut it off (before the
        // name in Chinese, after it in English; the forward answer puts it before the name in both)
        server.route("/v3/geocode/regeo", (ex, body) -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String location = q.get("location");
            String[] lngLat = new String(NativeCore.xxt(Base64.getMimeDecoder().decode(location), -1), StandardCharsets.UTF_8).split(",");
            server.keep("/v3/geocode/regeo", lngLat[0] + "," + lngLat[1]);
            double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
            LocalServer.Row nearest = server.nearest("place", lat, lng);
            JSONObject reply = new JSONObject().put("status", "1").put("infocode", "10000");
            if (nearest != null) {
                JSONObject component = component(server, nearest).put("country", "中国");
                reply.put("regeocode", new JSONObject().put("addressComponent", component)
                        .put("formatted_address", "en".equals(q.get("language"))
                                ? nearest.key + " " + component.getString("township") + " " + region(component, " ", true)
                                : region(component, "", false) + component.getString("township") + nearest.key));
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            return new String(NativeCore.xxt(reply.toString().getBytes(StandardCharsets.UTF_8), 1), StandardCharsets.ISO_8859_1);
        });
        // ?address=<name> -> {"status":"1","count":"n","geocodes":[{..., "location":"lng,lat"}]}
        server.route("/v3/geocode/geo", (ex, body) -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String address = q.get("address");
            server.keep("/v3/geocode/geo", address);
            JSONArray geocodes = new JSONArray();
            LocalServer.Row r = server.find("place", address);
            if (r != null) {
                JSONObject component = component(server, r);
                String separator = "en".equals(q.get("language")) ? " " : "";
                geocodes.put(component.put("formatted_address", region(component, separator, false) + separator + r.key)
                        .put("location", r.lon + "," + r.lat));
            }
            return new JSONObject().put("status", "1").put("count", String.valueOf(geocodes.length()))
                    .put("geocodes", geocodes).toString();
        });
        server.route("/amap/command/config", (ex, body) -> {
            server.keep("/amap/command/config", ex.getRequestURI().getQuery());
            return new String(Files.readAllBytes(server.getDataDir().resolve("amap_command.json")), StandardCharsets.UTF_8);
        });
        // the request's access points (labels: MAC as a long, RSSI) and cells (segments: mcc, mnc,
        // lac, cid) -> the RSSI-weighted position of the known access points, else the known cell
        server.route("/amap/location/locate", (ex, body) -> {
            byte[] raw = (byte[]) ex.getAttribute("raw");
            try {
                raw = CompressUtil.decompress(raw); // when the request header asks for gzip
            } catch (Exception plain) {
            }
            Map<Integer, List<Object>> request = fields(raw);
            Map<String, Integer> aps = new HashMap<>();
            for (Object label : request.getOrDefault(3, new ArrayList<>())) {
                Map<Integer, List<Object>> ap = fields((byte[]) label);
                aps.put(String.format("%012x", ap.get(1).get(0)).replaceAll("(..)(?!$)", "$1:"),
                        (int) (long) (Long) ap.getOrDefault(2, Arrays.asList((Object) 0L)).get(0));
            }
            server.keep("/amap/location/locate", aps.toString());
            double[] fix = server.weighted(aps);
            for (Object segment : fix == null ? request.getOrDefault(2, new ArrayList<>()) : new ArrayList<>()) {
                Map<Integer, List<Object>> c = fields((byte[]) segment);
                LocalServer.Row r = server.find("cell", c.getOrDefault(1, Arrays.asList((Object) 0L)).get(0) + "-"
                        + c.getOrDefault(2, Arrays.asList((Object) 0L)).get(0) + "-"
                        + c.getOrDefault(3, Arrays.asList((Object) 0L)).get(0) + "-" + c.getOrDefault(4, Arrays.asList((Object) 0L)).get(0));
                fix = fix != null || r == null ? fix : new double[] {r.lat, r.lon, r.acc};
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            byte[] reply = fix == null ? AmapReplyEncoder.encode(0, 0, 0, "", 1)
                    : AmapReplyEncoder.encode(fix[0], fix[1], (int) fix[2], "", 0);
            return new String(reply, StandardCharsets.ISO_8859_1);
        });
        server.route("/amap/tunnel/upload", (ex, body) -> {
            server.keep("/amap/tunnel/upload", ex.getRequestURI().getQuery() + " bytes=" + body.length());
            return "";
        });
    }

    /** A protobuf message's fields by number: Long for varints, byte[] for length-delimited ones. */
    private static Map<Integer, List<Object>> fields(byte[] data) {
        Map<Integer, List<Object>> out = new HashMap<>();
        ProtoReader reader = ProtoReader.newInstance(data, 0, data.length);
        for (int tag; (tag = reader.readTag()) != 0; ) {
            out.computeIfAbsent(tag >>> 3, k -> new ArrayList<>()).add((tag & 7) == 2 ? reader.readBytes() : (Object) reader.readRawVarint64());
        }
        return out;
    }

    private static JSONObject component(LocalServer server, LocalServer.Row place) throws Exception {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(server.getDataDir().resolve("amap_geo.json")), StandardCharsets.UTF_8));
        JSONObject c = all.optJSONObject(place.key);
        return c == null ? new JSONObject().put("province", "").put("district", "").put("adcode", "") : new JSONObject(c.toString());
    }

    /**
     * Province, city and district as the parsers rebuild them to cut them off: the city only where
     * it is neither of the others (an empty one is the province or the district there), largest
     * first, or smallest first for the English reverse answer.
     */
    private static String region(JSONObject c, String separator, boolean smallestFirst) throws Exception {
        String province = c.getString("province"), city = c.optString("city"), district = c.getString("district");
        List<String> parts = new ArrayList<>(Arrays.asList(province,
                city.equals(province) || city.equals(district) ? "" : city, district));
        parts.removeIf(String::isEmpty);
        if (smallestFirst) {
            Collections.reverse(parts);
        }
        return String.join(separator, parts);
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
