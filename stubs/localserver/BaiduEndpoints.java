// Part of the local server (LocalServer): the endpoints of the baidu tree's servers, answered
// from the server's table. The tree's ciphers are mirrored with the keys of the com.baidu.location.Jni
// stand-in: the opennlp service envelope (AES/CBC/PKCS5Padding, Base64) and the geocode service
// (AES/CBC/NoPadding with zero padding, Base64).
//   POST /client/opennlp/service  method "locate": param.data is a location log record without a
//        fix (LocationStore.buildLocationString); answers the RSSI-weighted position of the known
//        access points in it (else the first known cell) as response {lat, lng, radius}, else
//        msgcode 1. "getGlobalConfig": response = baidu_config.json. "reportLocationLog": kept.
//   POST /client/geocoder  {"location":"lat,lng"} gives the nearest place, {"address":name} the
//        place of that name, as {status, result{formatted_address, addressComponent{city},
//        location{lng, lat}}} with the nearest city row; status 1 when there is none.
package localserver;

import com.baidu.location.Jni;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class BaiduEndpoints {
    private static final String SERVICE = "/client/opennlp/service";
    private static final String GEOCODER = "/client/geocoder";
    private static final String ENVELOPE_CIPHER = "AES/CBC/PKCS5Padding";
    private static final String GEOCODE_CIPHER = "AES/CBC/NoPadding";

    private BaiduEndpoints() {
    }

    public static void register(LocalServer server) {
        server.route(SERVICE, (ex, body) -> {
            JSONObject request = new JSONObject(decrypt(Jni.getMonsterKey(), ENVELOPE_CIPHER, body));
            server.keep(SERVICE, request.toString());
            String method = request.getJSONObject("serverid").getString("method");
            JSONObject answer = new JSONObject().put("flag", 0).put("msgcode", 0);
            if ("locate".equals(method)) {
                JSONObject fix = locate(server, request.getJSONObject("param").getString("data"));
                answer.put(fix == null ? "msgcode" : "response", fix == null ? 1 : fix);
            } else if ("getGlobalConfig".equals(method)) {
                answer.put("response", new JSONObject(Files.readString(
                        server.getDataDir().resolve("baidu_config.json"), StandardCharsets.UTF_8)));
            } else if (!"reportLocationLog".equals(method)) {
                return null;
            }
            return encrypt(Jni.getMonsterKey(), ENVELOPE_CIPHER, answer.toString());
        });
        server.route(GEOCODER, (ex, body) -> {
            JSONObject request = new JSONObject(decrypt(Jni.getRGCKey(), GEOCODE_CIPHER, body));
            server.keep(GEOCODER, request.toString());
            LocalServer.Row place;
            if (request.has("location")) {
                String[] latLng = request.getString("location").split(",");
                place = server.nearest("place", Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            } else {
                place = server.find("place", request.getString("address"));
            }
            JSONObject answer = new JSONObject().put("status", place == null ? 1 : 0);
            if (place != null) {
                LocalServer.Row city = server.nearest("city", place.lat, place.lon);
                answer.put("result", new JSONObject().put("formatted_address", place.key)
                        .put("addressComponent", new JSONObject().put("city", city == null ? "" : city.key))
                        .put("location", new JSONObject().put("lng", place.lon).put("lat", place.lat)));
            }
            return encrypt(Jni.getRGCKey(), GEOCODE_CIPHER, answer.toString());
        });
    }

    /**
     * The record is "<fix>$<scan time>&<cells>&<access points>&...": cells "mcc;mnc;lac;cid;type"
     * and access points "<BSSID without colons>;<-dBm>;" joined by "|". Weight = 100 + dBm, at
     * least 1; radius = the largest accuracy of the access points used.
     */
    private static JSONObject locate(LocalServer server, String record) throws Exception {
        String[] parts = record.substring(record.indexOf('$') + 1).split("&", -1);
        Map<String, Integer> aps = new LinkedHashMap<>();
        for (String ap : parts[2].split("\\|")) {
            String[] f = ap.split(";");
            if (f.length >= 2) {
                aps.put(f[0].replaceAll("(..)(?!$)", "$1:"), -Integer.parseInt(f[1]));
            }
        }
        double[] fix = server.weighted(aps);
        if (fix != null) {
            return new JSONObject().put("lat", fix[0]).put("lng", fix[1]).put("radius", (int) fix[2]);
        }
        for (String cell : parts[1].split("\\|")) {
            String[] f = cell.split(";");
            LocalServer.Row r = f.length < 4 ? null : server.find("cell", f[0] + "-" + f[1] + "-" + f[2] + "-" + f[3]);
            if (r != null) {
                return new JSONObject().put("lat", r.lat).put("lng", r.lon).put("radius", r.acc);
            }
        }
        return null;
    }

    private static String decrypt(String keyIv, String transformation, String body) throws Exception {
        byte[] plain = aes(Cipher.DECRYPT_MODE, keyIv, transformation, Base64.getMimeDecoder().decode(body));
        return new String(plain, StandardCharsets.UTF_8).trim();
    }

    private static String encrypt(String keyIv, String transformation, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (transformation.endsWith("NoPadding")) {
            data = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
        }
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, keyIv, transformation, data));
    }

    private static byte[] aes(int mode, String keyIv, String transformation, byte[] data) throws Exception {
        String[] parts = keyIv.split("\\|");
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(parts[0].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(parts[1].getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
