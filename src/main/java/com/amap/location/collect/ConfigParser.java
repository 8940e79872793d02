/*
 * Copies settings from a JSON object into a CollectionConfig and into static fields of
 * CollectParams, TrackRecorder and UploadManager. Everything is read from one nested object, and a
 * null json, null config or missing nested object changes nothing. Most reads fall back to the
 * current value, so absent keys keep their setting. Peak time and random time are instead reset to
 * the defaults passed here.
 */
package com.amap.location.collect;

import com.amap.location.collect.data.CollectParams;
import com.amap.location.collect.track.TrackRecorder;
import com.amap.location.upload.UploadManager;

import org.json.JSONObject;

public class ConfigParser {

    public static void applyConfig(JSONObject json, CollectionConfig config) {
        if (json == null || config == null) {
            return;
        }
        JSONObject global = json.optJSONObject("");
        if (global == null) {
            return;
        }
        // The setter runs only on a change, but either way the field ends up as the JSON value or
        // its previous value.
        boolean trackConfig = global.optBoolean("",
                config.getTrackConfig().getEnabled());
        if (trackConfig != config.getTrackConfig().getEnabled()) {
            config.getTrackConfig().setEnabled(trackConfig);
        }

        boolean reportConfig = global.optBoolean("",
                config.getReportConfig().getRealtime());
        if (reportConfig != config.getReportConfig().getRealtime()) {
            config.getReportConfig().setRealtime(reportConfig);
        }

        // This flag is read as an integer through readBoolean, not as a JSON boolean.
        boolean storeConfig = readBoolean(global, "",
                config.getStorageConfig().getCompressed());
        if (storeConfig != config.getStorageConfig().getCompressed()) {
            config.getStorageConfig().setCompressed(storeConfig);
        }

        boolean netCfg = global.optBoolean("cfup", config.getTrackConfig().getNetworkEnabled());
        if (netCfg != config.getTrackConfig().getNetworkEnabled()) {
            config.getTrackConfig().setNetworkEnabled(netCfg);
        }

        // peaktime 高峰时
        UploadManager.setPeakTime(global.optString("peaktime", ""));
        UploadManager.setRandomTime(global.optInt("", 0));
        // These are static fields, so the new values apply process-wide, not only to this config.
        CollectParams.durationMs = global.optLong("", CollectParams.durationMs);
        CollectParams.maxCount = global.optInt("", CollectParams.maxCount);
        CollectParams.maxSize = global.optInt("", CollectParams.maxSize);
        // wifispeed
        CollectParams.wifiSpeed = global.optInt("wifispeed", CollectParams.wifiSpeed);
        // filtercell
        CollectParams.filterCell = global.optBoolean("filtercell", CollectParams.filterCell);
        // filtercoll
        CollectParams.filterColl = global.optBoolean("filtercoll", CollectParams.filterColl);

        TrackRecorder.maxAgeMs = global.optLong("", TrackRecorder.maxAgeMs);
        TrackRecorder.maxPoints = global.optInt("", TrackRecorder.maxPoints);
    }

    // 配置中以整数1表示开启
    private static boolean readBoolean(JSONObject json, String key, boolean defaultValue) {
        // Only the integer 1 means true, and any other number means false. A missing key returns
        // the current value encoded as 1 or 0, so it stays unchanged. For example, current true
        // with the key absent gives 1 and stays true, while a value of 2 gives false.
        return json.optInt(key, defaultValue ? 1 : 0) == 1;
    }
}
