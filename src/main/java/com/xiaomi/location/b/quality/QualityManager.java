/*
 * Uploads the crash entries stored by MetokCrash after Wi-Fi connects, at most once per 24 hours.
 * init creates the singleton with its own worker thread and installs MetokCrash. start registers a
 * Wi-Fi listener, and each connection it accepts posts message 100 to the worker with a 20-second
 * delay. On the worker, reportQualityInfo checks the cell-motion flag and Wi-Fi connectivity, then
 * uploadReport gathers every stored entry into one JSON report, encrypts it, posts it and clears
 * the entries when the reply does not report an error. stop unregisters the listener and drops a
 * pending message; getInstance returns null until init has run.
 */
package com.xiaomi.location.b.quality;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.HttpsUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualityManager {
    private static QualityManager instance;

    private boolean enabled;

    private Context context;

    private ScanListener scanListener;

    private Handler handler;
    private HandlerThread workerThread;
    /**
     * Static and starting at 0, so the first connection after the process starts always passes the
     * 24-hour check. It is set when the upload is scheduled, not when it succeeds, so a skipped or
     * failed upload waits another day.
     */
    private static long lastUploadTime;
    private SharedPreferences prefs;

    private QualityManager(final Context context){
        enabled = false;
        this.context = context;
        scanListener = new ScanListener();
        // Uploads run on this dedicated looper, which keeps network work off the thread that calls
        // onConnected.
        workerThread = new HandlerThread("quality_manager");
        workerThread.start();
        handler = new QualityHandler(workerThread.getLooper());
    }

    public static void init(Context context){
        if (instance == null) {
            instance = new QualityManager(context);
        }
        // Called on every init; MetokCrash itself ignores every call after the first.
        MetokCrash.init(context);
    }

    private class ScanListener implements WifiMonitor.WifiListener {

        @Override
        public void onConnected(WifiInfo2 wifi) {
            // Report at most once per day
            if (System.currentTimeMillis() - lastUploadTime < 24 * 60 * 60 * 1000) {
                return;
            }
            lastUploadTime = System.currentTimeMillis();
            if (handler != null) {
                Message message = handler.obtainMessage(100, wifi);
                // Message 100 runs reportQualityInfo after 20,000 ms; the handler does not read
                // the attached Wi-Fi info.
                handler.sendMessageDelayed(message, 20000);
            }
        }

        @Override
        public void onDisconnected(WifiInfo2 wifi) {
            Logger.debug("QualityManager", "onDisconnected");
        }

        @Override
        public void onScanDone(final List<WifiInfo2> wifiList, int connectedIndex) {
            Logger.debug("QualityManager", "onWifiScanDone");
        }
    }

    public void start() {
        if(!enabled) {
            enabled = true;
            WifiMonitor.getInstance().addListener(scanListener);
        }
    }

    public void stop() {
        if(enabled) {
            WifiMonitor.getInstance().removeListener(scanListener);
            // Drops an upload that is still waiting out its delay; an upload already running on
            // the worker thread is not interrupted.
            if(handler !=null && handler.hasMessages(100)) {
                handler.removeMessages(100);
            }
            enabled = false;
        }
    }

    public static QualityManager getInstance() {
        return instance;
    }

    private class QualityHandler extends Handler {

        public QualityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 100:{
                    reportQualityInfo();
                    break;
                }
                default:{
                    Logger.warn("QualityManager", "wrong message type: " + message.what);
                }
            }
        }
    }

    private void reportQualityInfo() {
        try {
            // These checks run when the message fires, 20 seconds after the connection, so a flag
            // turned off or Wi-Fi lost in between cancels that day's upload, because
            // lastUploadTime is already set.
            if(!CollectConfig.getInstance().isCellMotionEnabled()){
                return;
            }
            if(!ConnectivityMonitor.getInstance().isWifiConnected()){
                return;
            }
            // Report id 8 goes with the same preference file that MetokCrash writes.
            uploadReport("metok_crash", 8);
        }catch (Exception e){
            Logger.error("QualityManager", "reportQualityInfo err" + e.toString());
        }
    }

    /**
     * Returns an empty string when nothing is stored or when an exception occurs before posting.
     * Returns null when encryption, URL building or header building fails, and otherwise returns
     * whatever postAndDecode produced.
     */
    private String uploadReport(String pre, int type) {
        JSONObject data = new JSONObject();
        JSONArray reportdata = new JSONArray();
        String response = "";
        try {
            prefs = context.getSharedPreferences(pre, Context.MODE_PRIVATE);
            // The cast is unchecked: a stored value that is not a String throws ClassCastException
            // inside the loop, and the catch below logs it, leaving every entry in place.
            Map<String, String> infos = (Map<String, String>) prefs.getAll();
            if (infos == null || infos.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, String> item : infos.entrySet()) {
                // Stored entries use single quotes; restore double quotes for JSON parsing
                String s = item.getValue().replace("'", "\"");
                JSONObject jsonObject = new JSONObject(s);
                reportdata.put(jsonObject);
            }
            data.put("report_id", type);
            data.put("report_data", reportdata);
            // The same encrypted text goes into both the URL builder and the POST body.
            String encryptedBody = HttpsUtils.encryptText(data.toString());
            if (encryptedBody == null || encryptedBody.isEmpty()) {
                return null;
            }
            String postUrl = HttpsUtils.buildRequestUrl(CollectConfig
                    .getInstance().getServerUrl(),
                    HttpsUtils.getReportPath(), encryptedBody);

            if (postUrl == null) {
                return null;
            }

            Map<String, String> headers = HttpsUtils.buildHeaders(context);
            if (headers == null) {
                Logger.error(
                        "QualityManager",
                        "generate head failed");
                return null;
            }
            response = HttpsUtils.postAndDecode(postUrl, encryptedBody, headers);
            Logger.debug("QualityManager", "up ci:"
                    + (response != null ? response : "null"));
            // Clear the stored reports once the server accepted them
            if (response != null && !response.isEmpty()) {
                JSONObject object = new JSONObject(response);
                // optBoolean gives false when err is missing or not a boolean, so such replies
                // also clear the stored reports; a reply that is not JSON throws and keeps them.
                if (!object.optBoolean("err")) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.clear();
                    edit.commit();
                }
            }
        } catch (Exception e) {
            Logger.error("QualityManager", "uploadCrashInfo err :" + e.toString());
        }
        return response;
    }
}
