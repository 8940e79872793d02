// Local server endpoints of the amap tree's engine parts: the offline data download of
// offline4/OfflineScheduler and the collection upload of upload/UploadManager (stand-ins for
// their servers, answering from and into the local server's table).
package localserver;

import com.google.flatbuffers.Table;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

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
        // ?key=<key>, body Base64(gzip(FlatBuffers Upload{info, requestBody, records[type, data]}))
        // -> stored as "key=<key> records=<type>:<bytes>,..."; answers {"code":1}
        server.route("/amap/collect/upload", (ex, body) -> {
            byte[] flat;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(body.trim())))) {
                flat = in.readAllBytes();
            }
            Upload upload = new Upload(ByteBuffer.wrap(flat).order(ByteOrder.LITTLE_ENDIAN));
            StringBuilder stored = new StringBuilder(String.valueOf(ex.getRequestURI().getQuery())).append(" records=");
            for (int i = 0; i < upload.records(); i++) {
                Upload record = upload.record(i);
                stored.append(i > 0 ? "," : "").append(record.type()).append(':').append(record.dataLength());
            }
            server.keep("/amap/collect/upload", stored.toString());
            return "{\"code\":1}";
        });
    }

    /** Reads the upload table (records: field 2) and its record tables (type: 0, data: 1). */
    private static final class Upload extends Table {
        Upload(ByteBuffer bb) {
            __reset(bb.getInt(bb.position()) + bb.position(), bb);
        }

        Upload(int pos, ByteBuffer bb) {
            __reset(pos, bb);
        }

        int records() {
            int o = __offset(8);
            return o != 0 ? __vector_len(o) : 0;
        }

        Upload record(int i) {
            return new Upload(__indirect(__vector(__offset(8)) + i * 4), bb);
        }

        int type() {
            int o = __offset(4);
            return o != 0 ? bb.get(o + bb_pos) : 0;
        }

        int dataLength() {
            int o = __offset(6);
            return o != 0 ? __vector_len(o) : 0;
        }
    }

    private static void add(JSONObject reply, String kind, Object key, LocalServer.Row row) throws Exception {
        if (row != null) {
            reply.append(kind, new JSONArray().put(key).put(Math.round(row.lat * 1e6)).put(Math.round(row.lon * 1e6))
                    .put(row.acc).put(100));
        }
    }
}
