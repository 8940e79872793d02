/*
 * Runs one download on the calling thread, blocking on requestSync. It takes up to 100 frequent
 * access point keys and up to 100 frequent cell keys from the offline cache. It sends them with
 * the mode, the network type and the device fields, and writes the reply back through replaceScan.
 * Outcomes go to the callback: a failed response asks for a retry after 30 minutes, and a full
 * batch asks for another download. The daily counters in ConnectionUtils change only after a
 * successful reply, and running is volatile so other threads can see whether a download is in
 * progress.
 */
package com.amap.location.offline4;

import com.amap.location.offline.cache.cloud.data.ScanData;
import com.amap.location.offline.util.ConnectionUtils;
import com.amap.location.offline2.LocationSettings;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineEndpoint;
import com.amap.location.offline3.OfflineLocationCache;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One offline download: the access points and cells seen most often (and not refreshed for 7
 * days) are sent (POST) to OfflineEndpoint.url as JSON {"mode", "net", device fields, "ap":[mac, ...],
 * "cl":[cellKey, ...]}; the positions in the reply (ScanData) replace them in the offline cache.
 */
public class OfflineScheduler {
    private static final String TAG = "OfflineScheduler";
    /** Keys asked for at most in one download; a full batch asks for the next one. */
    private static final int BATCH_SIZE = 100;
    private static final int MIN_FREQUENCY = 1;
    private static final long RETRY_DELAY = 30 * 60 * 1000L;

    public interface SchedulerCallback {
        /** More keys wait: download again. */
        void onDownload();

        /** The download failed: try again after delay ms. */
        void onLimitRequest(long delay);
    }

    private OfflineConfig config;
    private final LocationSettings settings;
    private final SchedulerCallback callback;
    private volatile boolean running;

    public OfflineScheduler(OfflineConfig config, LocationSettings settings, SchedulerCallback callback) {
        this.config = config;
        this.settings = settings;
        this.callback = callback;
    }

    public void setConfig(OfflineConfig config) {
        this.config = config;
    }

    public boolean isRunning() {
        return running;
    }

    /** mode 0: the Wi-Fi download, 1: within the daily limits; netType 1 mobile, 2 Wi-Fi. */
    public void download(byte mode, int netType) {
        // running is set before anything else, so isRunning reports true for the whole call.
        running = true;
        try {
            OfflineLocationCache cache = OfflineLocationCache.getInstance();
            List<Long> aps = cache.getFrequentAps(MIN_FREQUENCY, BATCH_SIZE);
            List<String> cells = cache.getFrequentCells(MIN_FREQUENCY, BATCH_SIZE);
            // With nothing to ask for, this returns without a request, a callback or a counter
            // update.
            if (aps.isEmpty() && cells.isEmpty()) {
                return;
            }
            JSONObject body = new JSONObject().put("mode", mode).put("net", netType)
                    .put("ap", new JSONArray(aps)).put("cl", new JSONArray(cells));
            // Without a config the body carries only mode, net and the keys.
            if (config != null) {
                body.put("brand", config.brand).put("model", config.model).put("manufacturer", config.manufacturer)
                        .put("androidId", config.androidId).put("sdkType", config.sdkType)
                        .put("productId", config.productId).put("productVersion", config.productVersion);
            }
            GatewayRequest request = new GatewayRequest();
            // a path alone is on the server that the server URL setting names
            String url = OfflineEndpoint.url.startsWith("/")
                    ? SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "") + OfflineEndpoint.url : OfflineEndpoint.url;
            // With HTTPS off, only a leading https: scheme is rewritten; a URL already on http is
            // left alone.
            request.url = OfflineConfig.useHttps ? url : url.replaceFirst("^https:", "http:");
            request.addHeader("Content-Type", "application/json");
            request.body = body.toString().getBytes(StandardCharsets.UTF_8);
            GatewayResponse response = AppHub.getGateway().requestSync(request);
            // A missing response, any status other than 200, or a missing body counts as a failure
            // and is not recorded in the daily counts.
            if (response == null || response.statusCode != 200 || response.bodyBytes == null) {
                Logger.verbose(TAG, "download failed");
                callback.onLimitRequest(RETRY_DELAY);
                return;
            }
            // A reply that is not valid JSON throws here and ends in the catch below, with no
            // counter update and no callback.
            cache.replaceScan(new ScanData(new JSONObject(new String(response.bodyBytes, StandardCharsets.UTF_8))), aps, cells);
            // Example: 100 access points and 40 cells fill the access point batch, so finished is
            // false and onDownload asks for the next batch; 99 and 40 would count as finished.
            boolean finished = aps.size() < BATCH_SIZE && cells.size() < BATCH_SIZE;
            ConnectionUtils.recordDownload(netType, finished);
            if (!finished) {
                callback.onDownload();
            }
        } catch (Throwable e) {
            // Any error, parse errors included, is only logged; no retry is asked for.
            Logger.debugThrowable(TAG, e);
        } finally {
            // Reset on every exit path, including the early returns.
            running = false;
        }
    }
}
