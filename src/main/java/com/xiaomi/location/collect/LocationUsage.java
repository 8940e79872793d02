/*
 * Listens to WifiMonitor between start and stop. On each Wi-Fi connection it reads the last upload
 * time kept by UsageStatistics, and once a day has passed it posts an upload to its own handler
 * thread. The upload builds one self report from the stored records and the failure report. It
 * clears both only when DataUploader reports success, so a failed upload keeps them for the next
 * connection.
 */
package com.xiaomi.location.collect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.nlp.UsageStatistics;

import java.util.List;

import org.json.JSONObject;

/**
 * Uploads the usage statistics ("f_u"): on a Wi-Fi connection, at most once a day, the stored
 * network-location records and the failed fixes go out as one self report; both are cleared once
 * the server took them.
 */
public class LocationUsage implements WifiMonitor.WifiListener {

    private static final String TAG = "LocationUsage";
    /**
     * One day in milliseconds: 86400000.
     */
    private static final long UPLOAD_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private static LocationUsage instance;

    private final Context context;
    /**
     * Created on the first start and kept across stop and restart, so a restart reuses the same
     * thread.
     */
    private Handler handler;
    private boolean started;

    public static synchronized LocationUsage getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUsage(context);
        }
        return instance;
    }

    private LocationUsage(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (handler == null) {
                HandlerThread thread = new HandlerThread("metoknlp_usage");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            WifiMonitor.getInstance().addListener(this);
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            WifiMonitor.getInstance().removeListener(this);
        }
    }

    @Override
    public void onConnected(WifiInfo2 wifi) {
        UsageStatistics usage = UsageStatistics.getInstance(context);
        // If the last upload was at time t, a connection at t plus 23 hours posts nothing, while
        // one at t plus 24 hours posts an upload.
        if (System.currentTimeMillis() - usage.getUploadTime() >= UPLOAD_INTERVAL_MS) {
            // upload runs on the handler thread rather than on the thread that reported the
            // connection.
            handler.post(this::upload);
        }
    }

    @Override
    public void onDisconnected(WifiInfo2 wifi) {
    }

    @Override
    public void onScanDone(List<WifiInfo2> results, int error) {
    }

    private void upload() {
        try {
            UsageStatistics usage = UsageStatistics.getInstance(context);
            // nl and fl are the keys of the two parts inside report_data.
            JSONObject data = new JSONObject().put("nl", usage.loadStoredRecords())
                    .put("fl", usage.buildFailLocationReport());
            JSONObject report = new JSONObject().put("report_id", DataUploader.reportIdSelf)
                    .put("report_data", data);
            // Clearing only on success keeps the data for a later try when the upload returns
            // false or throws.
            if (DataUploader.uploadSelfData(context, report.toString())) {
                usage.clearStoredRecords();
                usage.clearFailLocations();
            }
        } catch (Exception e) {
            Logger.error(TAG, "usage upload e:", e);
        }
    }
}
