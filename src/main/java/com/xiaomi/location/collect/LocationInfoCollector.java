/*
 * Receives passive fixes from PassiveLocationMonitor between start and stop and filters them in
 * three steps: the collect config, a rate limit and Wi-Fi similarity. Each fix that passes is
 * stored as an encrypted record in the offline database, together with the current cell, Wi-Fi and
 * Bluetooth scans. lastCollectTime and lastInfo move forward only when the insert succeeds, so a
 * failed write leaves the next fix free to try again.
 */
package com.xiaomi.location.collect;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.xiaomi.location.b.offline.OfflineDataHelper;
import com.xiaomi.location.common.bluetooth.PassiveLocationMonitor;
import com.xiaomi.location.common.db.LocationRecord;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.BtInfo;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.sensor.PressureCollector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the rows that DataManager uploads: each passive fix (GPS fixes while "f_g_l" is on,
 * the others while "f_p_l" is on), at most one per collect interval, with the scans of that
 * moment. A scan too similar to the last stored one ("per_wifi_similar") is skipped. The row
 * JSON is AES-encrypted under the hex of its ctime, as DataManager decrypts it.
 */
public class LocationInfoCollector implements PassiveLocationMonitor.LocationCallback {

    private static final String TAG = "LocationInfoCollector";
    /**
     * The type written into every record this class stores.
     */
    private static final int FLAG_COLLECT = 3;

    private static LocationInfoCollector instance;

    private Context context;
    private boolean started;
    /**
     * Elapsed-realtime of the last stored record. A value of 0 means nothing has been stored yet,
     * and it turns the interval check off.
     */
    private long lastCollectTime;
    /**
     * The scan of the last stored record, which the next fix is compared against for Wi-Fi
     * similarity.
     */
    private LocationInfo lastInfo;

    /** Like CollectManager.initialize, a later call only replaces the context. */
    public static synchronized LocationInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new LocationInfoCollector();
        }
        instance.context = context;
        return instance;
    }

    private LocationInfoCollector() {
    }

    /**
     * The started flag makes start safe to repeat: the listener is added only once.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            PassiveLocationMonitor.getInstance().addListener(this);
        }
    }

    /**
     * Removes the listener only if start added it, so a second stop does nothing.
     */
    public synchronized void stop() {
        if (started) {
            started = false;
            PassiveLocationMonitor.getInstance().removeListener(this);
        }
    }

    @Override
    public void onLocation(Location location) {
        CollectConfig config = CollectConfig.getInstance();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        // Both the general collect switch and the switch for this fix's source must be on. A fix
        // with a null provider counts as non-GPS.
        if (!config.isCollectAllowed() || (gps ? !config.isGpsEnabled() : !config.isPassiveEnabled())) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // With a 60000 ms interval, a fix that arrives 30000 ms after the last stored one is
        // dropped. The first fix after startup always passes, because lastCollectTime is still 0.
        if (lastCollectTime != 0 && now - lastCollectTime < config.getCollectIntervalMs()) {
            return;
        }
        // Both the similarity check and buildJson read only this info, whose btStatus is set from
        // the shared instance.
        LocationInfo info = LocationInfo.getInstance().copy();
        info.setBtStatus(LocationInfo.getInstance().btStatus);
        // A scan whose Wi-Fi overlap with the last stored one reaches the configured threshold is
        // not stored. When nothing has been stored yet, or either scan has no Wi-Fi, the fix goes
        // on.
        if (lastInfo != null && LocationValidator.isWifiSimilar(info, lastInfo, config.getWifiSimilarity())) {
            return;
        }
        try {
            long ctime = System.currentTimeMillis();
            String json = buildJson(location, info, config).toString();
            // The key is ctime written as 16 lowercase hex digits, so 255 gives
            // "00000000000000ff". Its 16 UTF-8 bytes form an AES-128 key, and the same ctime is
            // stored as the record's time so the reader can rebuild the key.
            String key = String.format("%016x", ctime);
            String enc = Coder.base64Encode(Coder.aesEncrypt(key.getBytes("UTF-8"), "AES/ECB/PKCS5Padding",
                    json.getBytes("UTF-8")));
            LocationRecord record = new LocationRecord(null, FLAG_COLLECT, String.valueOf(ctime), enc,
                    null, null, false, null, null);
            // Only a successful insert, meaning any result other than -1, moves the interval and
            // similarity baselines forward.
            if (OfflineDataHelper.getInstance().addRecord(context, record) != -1) {
                lastCollectTime = now;
                lastInfo = info;
            }
        } catch (Exception e) {
            Logger.error(TAG, "collect e:", e);
        }
    }

    /** The keys DataManager reads back. */
    private JSONObject buildJson(Location location, LocationInfo info, CollectConfig config) throws Exception {
        JSONObject json = new JSONObject();
        // u is the fix's elapsed-realtime in milliseconds, converted from nanoseconds by dividing
        // by 1000000.
        json.put("p", location.getProvider()).put("a", location.getAltitude()).put("o", location.getBearing())
                .put("acc", location.getAccuracy()).put("u", location.getElapsedRealtimeNanos() / 1000000)
                .put("t", location.getTime()).put("s", location.getSpeed())
                .put("v", DeviceUtils.getAppVersionName(context));
        double pressure = PressureCollector.getAveragePressure();
        // pp is added only when the average pressure is positive; otherwise the key is left out.
        if (pressure > 0) {
            json.put("pp", pressure);
        }
        JSONArray cells = new JSONArray();
        // The serving cell, if there is one, comes first, followed by the neighbours, and ce
        // counts both.
        if (info.cellStatus.currentCell != null) {
            cells.put(info.cellStatus.currentCell.toJson());
        }
        for (CellTower c : info.cellStatus.copyNeighbors().values()) {
            cells.put(c.toJson());
        }
        JSONArray wifis = new JSONArray();
        for (WifiInfo2 w : info.wifiStatus.copyWifiList().values()) {
            // Every entry is still walked, but none is added past the configured cap, so a cap of
            // 0 leaves w empty; the Bluetooth loop below works the same way.
            if (wifis.length() < config.getWifiCollectCount()) {
                wifis.put(w.toJson());
            }
        }
        JSONArray bts = new JSONArray();
        for (BtInfo b : info.btStatus.getAllDevices().values()) {
            if (bts.length() < config.getBtSelfCollectCount()) {
                bts.put(b.toJson());
            }
        }
        // ci, wi, bti and btsi carry the update time of each scan alongside its list and count.
        return json.put("c", cells).put("ce", cells.length()).put("ci", info.cellStatus.updateTime)
                .put("w", wifis).put("we", wifis.length()).put("wi", info.wifiStatus.updateTime)
                .put("bt", bts).put("be", bts.length()).put("bti", info.btStatus.updateListTime)
                .put("btsi", info.btStatus.updateSelfBtTime);
    }
}
