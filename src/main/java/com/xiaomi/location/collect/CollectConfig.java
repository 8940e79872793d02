/*
 * Holds the process-wide collection settings as static fields with built-in defaults, which
 * applyConfig overwrites from a key/value map that uses short key strings. init records the
 * product mode and initializes QualityManager, and CollectManager then reads getCollectMode and
 * the enable flags to decide which collectors run. Because every tunable is static, each caller
 * sees the most recently applied values. getServerUrl picks one of two strings, both decoded when
 * the class loads, by checking the device region.
 */
package com.xiaomi.location.collect;

import android.content.Context;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.MapUtils;
import com.xiaomi.location.common.util.RegionUtil;
import com.xiaomi.location.b.quality.QualityManager;

import java.util.Map;

public class CollectConfig {

    private static final String TAG = "CollectConfig";

    private static CollectConfig instance;
    private static final Object lock = new Object();

    /**
     * Keys for the boolean feature switches that applyConfig reads; the flag a key sets is named
     * by the constant, not by the key text.
     */
    private static final String KEY_GPS_ENABLED = "f_g_l";
    private static final String KEY_PASSIVE_ENABLED = "f_p_l";
    private static final String KEY_PASSIVE_INDOOR_ENABLED = "f_p_l_i";
    private static final String KEY_CELL_MOTION_ENABLED = "c_m_q";
    private static final String KEY_USAGE_ENABLED = "f_u";
    private static final String KEY_SENSOR_ENABLED = "f_s_p";

    /**
     * Keys for the numeric tuning values; the similarity and analysis keys use longer names than
     * the switch keys above.
     */
    private static final String KEY_WIFI_COLLECT_COUNT = "w_c_f_c";
    private static final String KEY_WIFI_SIMILARITY = "per_wifi_similar";
    private static final String KEY_ANALYSIS_ENABLED = "f_ana_enable";

    private static final String KEY_WIFI_COLLECT_SELF = "wifi_col_self";
    private static final String KEY_BT_COLLECT_SELF = "bt_col_self";

    /**
     * 30 * 1000 = 30000 records; applyConfig never changes this, and it is only exposed through
     * getMaxStoredRecords.
     */
    private static final int MAX_STORED_RECORDS = 30 * 1000;
    /**
     * 10 * 1000 ms = 10 seconds; fixed, because no config key maps to it.
     */
    private static final long COLLECT_INTERVAL_MS = 10 * 1000;

    // Chosen by getServerUrl() depending on the device region
    private static String mainlandValue = Coder.base64Decode("aHR0cHM6Ly9tZXRvay5zeXMubWl1aS5jb20=");
    private static String overseasValue = Coder.base64Decode("aHR0cHM6Ly9tZXRvay5pbnRsLnhpYW9taS5jb20=");
    /**
     * Every switch defaults to off, so until applyConfig turns on the GPS or passive flag,
     * isCollectEnabled returns false and CollectManager keeps the Wi-Fi and location collectors
     * stopped.
     */
    private static boolean gpsEnabled = false;
    private static boolean passiveEnabled = false;
    private static boolean passiveIndoorEnabled = false;
    private static boolean cellMotionEnabled = false;
    private static boolean usageEnabled = false;
    private static boolean sensorEnabled = false;
    /**
     * Defaults used until a config map supplies the matching key.
     */
    private static int wifiCollectCount = 50;
    private static float wifiSimilarity = 0.65f;
    private static boolean analysisEnabled = false;

    private static int wifiSelfCollectCount = 30;
    private static int btSelfCollectCount = 20;

    /**
     * Starts as NONE until init runs; CollectManager hands it to DataManager, and
     * runFeatureControl skips all work when it is FLP outside the China region.
     */
    private LocationSdk.ProductType collectMode = LocationSdk.ProductType.NONE;

    /**
     * Lazily creates the single instance, taking lock only while instance is still null.
     */
    public static CollectConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CollectConfig();
                }
            }
        }

        return instance;
    }

    private CollectConfig() {
    }

    /**
     * Should run before collection starts so getCollectMode reports the real mode; calling it
     * again overwrites the mode and calls QualityManager.init again.
     */
    public void init(Context context, LocationSdk.ProductType type) {
        this.collectMode = type;
        QualityManager.init(context);
    }

    /**
     * Each lookup passes the field's current value as the fallback, so repeated calls build on
     * earlier ones instead of resetting. For example, a map holding only f_g_l=true turns GPS on
     * and leaves wifiCollectCount at 50, or at whatever value was last applied.
     */
    public void applyConfig(Map<String, ?> config) {
        gpsEnabled = MapUtils.getBoolean(config, KEY_GPS_ENABLED, gpsEnabled);
        passiveEnabled = MapUtils.getBoolean(config, KEY_PASSIVE_ENABLED, passiveEnabled);
        passiveIndoorEnabled = MapUtils.getBoolean(config, KEY_PASSIVE_INDOOR_ENABLED, passiveIndoorEnabled);
        cellMotionEnabled = MapUtils.getBoolean(config, KEY_CELL_MOTION_ENABLED, cellMotionEnabled);
        usageEnabled = MapUtils.getBoolean(config, KEY_USAGE_ENABLED, usageEnabled);
        sensorEnabled = MapUtils.getBoolean(config, KEY_SENSOR_ENABLED, sensorEnabled);
        wifiCollectCount = MapUtils.getInt(config, KEY_WIFI_COLLECT_COUNT, wifiCollectCount);
        wifiSimilarity = MapUtils.getFloat(config, KEY_WIFI_SIMILARITY, wifiSimilarity);
        analysisEnabled = MapUtils.getBoolean(config, KEY_ANALYSIS_ENABLED, analysisEnabled);
        wifiSelfCollectCount = MapUtils.getInt(config, KEY_WIFI_COLLECT_SELF, wifiSelfCollectCount);
        btSelfCollectCount = MapUtils.getInt(config, KEY_BT_COLLECT_SELF, btSelfCollectCount);

        // Logs the values after all assignments are done; wifiSimilarity is the only applied value
        // that is not logged.
        Logger.debug(TAG, "key = " + KEY_GPS_ENABLED + ", value = " + gpsEnabled);
        Logger.debug(TAG, "key = " + KEY_PASSIVE_ENABLED + ", value = " + passiveEnabled);
        Logger.debug(TAG, "key = " + KEY_PASSIVE_INDOOR_ENABLED + ", value = " + passiveIndoorEnabled);
        Logger.debug(TAG, "key = " + KEY_CELL_MOTION_ENABLED + ", value = " + cellMotionEnabled);
        Logger.debug(TAG, "key = " + KEY_USAGE_ENABLED + ", value = " + usageEnabled);
        Logger.debug(TAG, "key = " + KEY_SENSOR_ENABLED + ", value = " + sensorEnabled);
        Logger.debug(TAG, "key = " + KEY_WIFI_COLLECT_COUNT + ", value = " + wifiCollectCount);
        Logger.debug(TAG, "key = " + KEY_ANALYSIS_ENABLED + ", value = " + analysisEnabled);
        Logger.debug(TAG, "key = " + KEY_WIFI_COLLECT_SELF + ", value = " + wifiSelfCollectCount);
        Logger.debug(TAG, "key = " + KEY_BT_COLLECT_SELF + ", value = " + btSelfCollectCount);
    }

    public LocationSdk.ProductType getCollectMode() {
        return this.collectMode;
    }

    /**
     * Evaluated on every call, so a region change shows up without applying the config again.
     */
    public String getServerUrl() {
        return RegionUtil.isChinaRegion() ? mainlandValue : overseasValue;
    }

    /**
     * Same condition as isAnyLocationEnabled: true when the GPS or passive flag is set. The
     * indoor, usage, cell motion and sensor flags play no part here.
     */
    public boolean isCollectEnabled() {
        return isAnyLocationEnabled();
    }

    public boolean isAnyLocationEnabled() {
        return isGpsEnabled() || isPassiveEnabled();
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isPassiveEnabled() {
        return passiveEnabled;
    }

    public boolean isPassiveIndoorEnabled() {
        return passiveIndoorEnabled;
    }

    public boolean isCellMotionEnabled() {
        return cellMotionEnabled;
    }

    public boolean isUsageEnabled() {
        return usageEnabled;
    }

    public boolean isSensorEnabled() {
        return sensorEnabled;
    }

    public int getWifiCollectCount() {
        return wifiCollectCount;
    }

    public int getWifiSelfCollectCount() {
        return wifiSelfCollectCount;
    }

    public int getBtSelfCollectCount() {
        return btSelfCollectCount;
    }

    public float getWifiSimilarity() {
        return wifiSimilarity;
    }

    public boolean isAnalysisEnabled() {
        return analysisEnabled;
    }

    public long getCollectIntervalMs() {
        return COLLECT_INTERVAL_MS;
    }

    /**
     * Returns true unconditionally; no config key affects it.
     */
    public boolean isCollectAllowed() {
        return true;
    }

    public int getMaxStoredRecords() {
        return MAX_STORED_RECORDS;
    }

}
