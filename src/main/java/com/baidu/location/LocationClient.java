/*
 * Locates the device from its Wi-Fi scan and cell towers through a remote service, and keeps a log
 * of the fixes for upload. The caller's thread runs requestLocInSynchronized, which gathers
 * signals, posts an encrypted envelope and fills a Location from the JSON answer. A worker
 * HandlerThread runs the slower work in posting order: the config sync queued at construction and
 * on every request, and keeping each fix's record in a file and reporting it. mContext is static
 * and set by the constructor, so getRecordFile and DebugFlags.getNdid have a context only after a
 * client has been built.
 */
package com.baidu.location;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.baidu.BaiduPrivacyTools;
import com.baidu.location.crypto.DebugFlags;
import com.baidu.location.data.AesCrypto;
import com.baidu.location.data.LocationStore;
import com.baidu.location.data.NlpServiceClient;
import com.baidu.location.provider.WifiInfo2;
import com.baidu.location.provider.WifiScanResult;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The baidu tree's location client. requestLocInSynchronized sends the current Wi-Fi scan and
 * cells (as a location log record without a fix, see LocationStore.buildLocationString) in the
 * opennlp service's encrypted envelope and fills the given Location from the answer. Its worker
 * thread syncs the collection config once a day and, while that config turns the collection of
 * network fixes on, keeps a record of each fix in a file and uploads the records once there are
 * as many as the config's batch size (maxOtherNlpNum).
 */
public class LocationClient {
    /** A fix from the location service. */
    public static final int TYPE_NETWORK_LOCATION = 161;
    /** Nothing to locate by (no scan and no cell), or the privacy terms are not agreed. */
    public static final int TYPE_NO_SIGNAL = 162;
    /** The location service could not be reached or answered nothing readable. */
    public static final int TYPE_NETWORK_EXCEPTION = 163;
    /** The location service knows none of the signals. */
    public static final int TYPE_SERVER_ERROR = 167;

    /**
     * Name of the system property that holds the servers' base URL; it is read anew on every
     * request.
     */
    private static final String SERVER_URL = "persist.sys.metoknlp.server_url";
    private static final String SERVICE_PATH = "/client/opennlp/service";
    private static final String RECORD_FILE = "baidu_loc_records";

    /**
     * Static and overwritten by each new client; getRecordFile and DebugFlags.getNdid read it.
     */
    public static Context mContext;

    /**
     * One worker does all background work, so config syncs and record writes run one at a time in
     * the order they were posted.
     */
    private final HandlerThread worker;
    private final Handler handler;
    private final Runnable sync = this::syncConfig;
    /**
     * Wall-clock time of the previous request, 0 before the first. It only feeds the interval
     * stored in each record.
     */
    private long lastRequestTime;

    public LocationClient(Application application) {
        mContext = application;
        worker = new HandlerThread("baidu_loc_data");
        worker.start();
        handler = new Handler(worker.getLooper());
        // A sync runs right after the thread starts, before any request.
        handler.post(sync);
    }

    public void setLogEnable(boolean enable) {
        DebugFlags.debugEnabled = enable;
    }

    public String getCuid() {
        return DebugFlags.getCuid();
    }

    public void destroy() {
        // quitSafely lets tasks already due run, such as a queued keepRecord, then ends the
        // thread. Posts made to the handler after that are dropped.
        worker.quitSafely();
    }

    /**
     * Blocks for at most about twice timeoutMs. Returns TYPE_NETWORK_LOCATION with out filled, or
     * one of the other TYPE_ codes with out untouched.
     */
    public int requestLocInSynchronized(Location out, int timeoutMs) {
        // at most one sync waits, however often the server is down
        handler.removeCallbacks(sync);
        // Every request re-queues the daily config check; syncConfig itself decides whether a
        // network call is needed.
        handler.post(sync);
        long now = System.currentTimeMillis();
        // Whole seconds since the previous request, truncated. For example, requests at 10 000 ms
        // and 25 500 ms give 15; the first request gives 0.
        int interval = lastRequestTime == 0 ? 0 : (int) ((now - lastRequestTime) / 1000);
        lastRequestTime = now;
        WifiScanResult scan = getWifiScan();
        List<WifiInfo2> cells = getCells();
        // Checked after reading the scan and cells but before building anything, so nothing is
        // sent without consent. An empty scan with at least one cell still goes ahead.
        if (!BaiduPrivacyTools.isAgreePrivacy() || (scan.wifiList.isEmpty() && cells.isEmpty())) {
            return TYPE_NO_SIGNAL;
        }
        JSONObject answer;
        try {
            JSONObject param = new JSONObject().put("cuid", getCuid())
                    .put("data", LocationStore.getInstance().buildLocationString(cells, scan, null, 0));
            // The method name goes under serverid and the parameters under param, and the whole
            // envelope is encrypted as one string.
            JSONObject envelope = new JSONObject().put("serverid", new JSONObject().put("method", "locate"))
                    .put("param", param);
            // timeoutMs bounds connecting and reading separately, which is why a call can take
            // about twice timeoutMs.
            String reply = post(getServerUrl() + SERVICE_PATH, AesCrypto.getInstance().encrypt(envelope.toString()), timeoutMs);
            answer = new JSONObject(AesCrypto.getInstance().decrypt(reply));
        } catch (Exception e) {
            DebugFlags.log("locate failed: " + e);
            return TYPE_NETWORK_EXCEPTION;
        }
        JSONObject fix = answer.optJSONObject("response");
        // flag and msgcode must both be present and equal to 0. A missing one counts as -1, so it
        // is a server error, and so is a missing response object.
        if (answer.optInt("flag", -1) != 0 || answer.optInt("msgcode", -1) != 0 || fix == null) {
            return TYPE_SERVER_ERROR;
        }
        // A missing lat, lng or radius reads as NaN through optDouble.
        out.setLatitude(fix.optDouble("lat"));
        out.setLongitude(fix.optDouble("lng"));
        out.setAccuracy((float) fix.optDouble("radius"));
        // The fix time is taken when the request started, not when the answer came back.
        out.setTime(now);
        out.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Built on the calling thread from the same scan and cells, now with the fix and the
        // interval. The file work goes to the worker so that it never delays the return.
        String record = LocationStore.getInstance().buildLocationString(cells, scan, out, interval);
        handler.post(() -> keepRecord(record));
        return TYPE_NETWORK_LOCATION;
    }

    /** The file of the location log records waiting for upload; null before a client exists. */
    public static File getRecordFile() {
        return mContext == null ? null : new File(mContext.getFilesDir(), RECORD_FILE);
    }

    /** The base URL of the tree's servers: the server URL setting. */
    public static String getServerUrl() {
        // Returns "" when the property is unset, which leaves a bare path. URL rejects a bare
        // path, and post catches that and returns null.
        return SystemPropertyUtils.get(SERVER_URL, "");
    }

    /** POSTs body as UTF-8 text; the reply body on HTTP 200, else null. */
    public static String post(String url, String body, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            // The cast holds only for http and https URLs; for other schemes the
            // ClassCastException is caught below as well.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            DebugFlags.log("post to " + url + " failed: " + e);
            return null;
        } finally {
            // disconnect in finally releases the connection on every path, early returns included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void syncConfig() {
        // Syncs only with consent, and skips the network call whenever isIrccToday reports that
        // today's config is already there.
        if (BaiduPrivacyTools.isAgreePrivacy() && !LocationStore.getInstance().isIrccToday()) {
            NlpServiceClient.getInstance().syncGlobalConfig();
        }
    }

    /**
     * Runs only on the worker thread, so appending and reading back the file never overlap.
     */
    private void keepRecord(String record) {
        LocationStore store = LocationStore.getInstance();
        // Records are kept only while the synced config turns collection on; otherwise the fix is
        // not stored.
        if (!store.isNetworkOpened()) {
            return;
        }
        File file = getRecordFile();
        try {
            try (Writer writer = new FileWriter(file, true)) {
                // One record per line. A record containing a line break would be counted and
                // uploaded as two.
                writer.write(record + "\n");
            }
            // Re-reads the whole file to count the lines, so a batch includes records left from
            // earlier failed uploads.
            List<String> records = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // For example, with getMaxNum 50 the 50th record triggers an upload. The file is
            // deleted only if reportLocation succeeds; otherwise the next record tries again with
            // 51 lines.
            if (records.size() >= store.getMaxNum() && NlpServiceClient.getInstance().reportLocation(records)) {
                file.delete();
            }
        } catch (Exception e) {
            DebugFlags.log("location log record failed: " + e);
        }
    }

    private WifiScanResult getWifiScan() {
        List<ScanResult> list = null;
        try {
            list = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        } catch (Exception e) {
            DebugFlags.log("no wifi scan: " + e);
        }
        // A failed or missing scan becomes an empty list, so the signal check sees no Wi-Fi
        // instead of null. The time stamp is when the list was read.
        return new WifiScanResult(list == null ? new ArrayList<>() : list, System.currentTimeMillis());
    }

    /** The GSM, WCDMA and LTE cells whose identity is known. */
    private List<WifiInfo2> getCells() {
        List<WifiInfo2> cells = new ArrayList<>();
        List<CellInfo> infos = null;
        try {
            infos = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
        } catch (Exception e) {
            DebugFlags.log("no cells: " + e);
        }
        // Null cell info is treated the same as no cells.
        for (CellInfo info : infos == null ? new ArrayList<CellInfo>() : infos) {
            WifiInfo2 cell = null;
            // Only LTE, WCDMA and GSM are mapped; any other cell type leaves cell null and is
            // skipped.
            if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                // For LTE the TAC goes into lac and the CI into cid.
                cell = cell(id.getMccString(), id.getMncString(), id.getTac(), id.getCi(), TelephonyManager.NETWORK_TYPE_LTE);
            } else if (info instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                cell = cell(id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), TelephonyManager.NETWORK_TYPE_UMTS);
            } else if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                cell = cell(id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), TelephonyManager.NETWORK_TYPE_GSM);
            }
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    private static WifiInfo2 cell(String mcc, String mnc, int lac, int cid, int networkType) {
        // A cell whose MCC or MNC is unknown (null) is dropped.
        if (mcc == null || mnc == null) {
            return null;
        }
        WifiInfo2 cell = new WifiInfo2();
        // MCC and MNC are parsed to int, so an MNC of "01" and one of "1" both become 1.
        cell.mcc = Integer.parseInt(mcc);
        cell.mnc = Integer.parseInt(mnc);
        cell.lac = lac;
        cell.cid = cid;
        cell.networkType = networkType;
        return cell;
    }
}
