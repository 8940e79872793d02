/*
 * Holds the network-location settings as one process-wide singleton: built-in defaults, values
 * overridden by a remote key-value map through applyRemoteConfig, and a few values persisted in
 * the private "configv1" SharedPreferences. init must run first with a Context, because
 * preferences can only be opened once the context is set. Every preference accessor retries
 * opening them on demand and falls back to a default when that still fails. The active source name
 * comes from two system properties and a stored cloud value, each accepted only if it is one of
 * three known names, and getTarget picks a server base address from the debug flag and the device
 * region.
 */
package com.xiaomi.location.nlp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.BugReportLogger;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.MapUtils;
import com.xiaomi.location.common.util.RegionUtil;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.util.Map;

public class NlpConfig {
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile NlpConfig instance;
    private static final Object lock = new Object();
    /**
     * Null until initPrefs succeeds; each accessor that reads it retries initPrefs first and
     * returns a default when it stays null.
     */
    private SharedPreferences prefs;
    private Context context;

    private LocationSdk.ProductType sourceMode = LocationSdk.ProductType.NONE;

    private String coordSystem = "wgs84";
    private boolean gcjEnabled = true;
    private boolean bdEnabled = true;

    /**
     * The remote-configurable values are static, so applyRemoteConfig changes them for the whole
     * process; each keeps its initializer as the default until a map supplies its key.
     */
    private static boolean primaryEnabled = true;
    /**
     * resolveNlpSource replaces this only with a known name, so it always holds one of tencent,
     * amap or baidu.
     */
    private static String nlpName = "amap";
    private static boolean multiScanLimited = false;
    private static boolean fusedUpload = false;
    private static boolean uploadValid = true;
    private static int wifiCount = 20;
    private static int btCount = 20;
    private static boolean offlineLocation = false;
    private static boolean offlineLocationIndoor = false;
    private static int uploadInterval = 1000;

    private static float wifiSimilarity = 0.65f;
    private static float gWifiSimilarity = 0.65f;
    private static long gMinScanTime = 5;

    private static long onlineMaxTime = 120000;
    /**
     * Decoded once when the class loads; getTarget chooses among the china, global and debug ones.
     */
    private static final String chinaTarget = Coder.decode("aHR0cHM6Ly9tZXRvay5zeXMubWl1aS5jb20=");
    private static final String globalTarget = Coder.decode("aHR0cHM6Ly9tZXRvay5pbnRsLnhpYW9taS5jb20=");
    private static final String debugTarget = Coder.decode("aHR0cDovL2MzLW1pdWktbWV0b2stc3RhZ2luZzAxLmJq");
    private static final String mainTarget = Coder.decode("aHR0cHM6Ly9tZXRvay5zeXMubWl1aS5jb20=");
    private static final String backupTarget = Coder.decode("aHR0cHM6Ly9tZXRvay5zeXMubWl1aS5jb20=");
    private static boolean gpsEnable = false;
    private static boolean rttEnable = false;
    private static boolean btEnable = false;
    private static long btScanTime = 1800000;
    private NlpConfig() {

    }

    /**
     * Before init sets context, the call on a null context throws NullPointerException, which is
     * caught here and leaves prefs null so a later accessor call can retry.
     */
    private void initPrefs() {
        try {
            prefs = context.getSharedPreferences("configv1", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error("NLPConfig", "get pre fail e:" + e.toString());
            prefs = null;
        }
    }
    /**
     * The unsynchronized check keeps later calls lock-free, and the second check under the lock
     * stops two threads that both saw null from creating two objects.
     */
    public static NlpConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NlpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * context is stored before anything touches preferences. resolveNlpSource runs before
     * initPrefs but still sees the stored cloud source, because getCloudNlpSource opens
     * preferences itself when prefs is null; initPrefs then opens them again.
     */
    public void init(Context context, LocationSdk.ProductType sourceMode) {
        this.context = context;
        this.sourceMode = sourceMode;
        resolveNlpSource();
        initPrefs();
    }

    public String getCoordSystem() {
        return coordSystem;
    }

    public boolean isGcjEnabled() {
        return gcjEnabled;
    }

    public boolean isBdEnabled() {
        return bdEnabled;
    }

    public LocationSdk.ProductType getSourceMode() {
        return sourceMode;
    }

    /**
     * Each key is looked up with the current value as its fallback. nlpName is resolved again, so
     * a stored cloud source ("c_n_l_p") takes effect with resolveNlpSource's precedence.
     */
    public void applyRemoteConfig(Map<String, ?> entries) {
        resolveNlpSource();
        // Example: entries {"w_c": 30} sets wifiCount to 30 while btCount keeps 20, or its last
        // remote value. nlpName is never read from entries.
        primaryEnabled = MapUtils.getValue(entries, "f_p", primaryEnabled);
        multiScanLimited = MapUtils.getValue(entries, "f_m_s_l", multiScanLimited);
        fusedUpload = MapUtils.getValue(entries, "f_u", fusedUpload);
        uploadValid = MapUtils.getValue(entries, "u_l_v", uploadValid);
        uploadInterval = MapUtils.getValue(entries, "l_u_i", uploadInterval);
        onlineMaxTime = MapUtils.getValue(entries, "t_loc_online_max", Long.valueOf(onlineMaxTime));
        wifiCount = MapUtils.getValue(entries, "w_c", wifiCount);
        btCount = MapUtils.getValue(entries, "bt_c", btCount);
        wifiSimilarity = MapUtils.getValue(entries, "per_wifi_similar", wifiSimilarity);
        gWifiSimilarity = MapUtils.getValue(entries, "per_g_wifi_similar", gWifiSimilarity);
        gMinScanTime = MapUtils.getValue(entries, "per_g_min_scan_time", Long.valueOf(gMinScanTime));
        offlineLocation = MapUtils.getValue(entries, "f_o_l", offlineLocation);
        offlineLocationIndoor = MapUtils.getValue(entries, "f_o_l_i_d", offlineLocationIndoor);
        gpsEnable = MapUtils.getValue(entries, "gps_enable", gpsEnable);
        rttEnable = MapUtils.getValue(entries, "rtt_enable", rttEnable);
        btEnable = MapUtils.getValue(entries, "bt_enable", btEnable);
        btScanTime = MapUtils.getValue(entries, "bt_scan_time", Long.valueOf(btScanTime));

        // n_l_p is logged for completeness, but its value comes from resolveNlpSource, not from
        // entries.
        Logger.debug("NLPConfig", "key = f_p, value = " + primaryEnabled);
        Logger.debug("NLPConfig", "key = n_l_p, value = " + nlpName);
        Logger.debug("NLPConfig", "key = f_m_s_l, value = " + multiScanLimited);
        Logger.debug("NLPConfig", "key = f_u, value = " + fusedUpload);
        Logger.debug("NLPConfig", "key = u_l_v, value = " + uploadValid);
        Logger.debug("NLPConfig", "key = l_u_i, value = " + uploadInterval);
        Logger.debug("NLPConfig", "key = t_loc_online_max, value = " + onlineMaxTime);
        Logger.debug("NLPConfig", "key = w_c, value = " + wifiCount);
        Logger.debug("NLPConfig", "key = bt_c, value = " + btCount);
        Logger.debug("NLPConfig", "key = per_wifi_similar, value = " + wifiSimilarity);
        Logger.debug("NLPConfig", "key = f_o_l, value = " + offlineLocation);
        Logger.debug("NLPConfig", "key = f_o_l_i_d, value = " + offlineLocationIndoor);
        Logger.debug("NLPConfig", "key = gps_enable, value = " + gpsEnable);
        Logger.debug("NLPConfig", "key = per_g_wifi_similar, value = " + gWifiSimilarity);
        Logger.debug("NLPConfig", "key = per_g_min_scan_time, value = " + gMinScanTime);
        Logger.debug("NLPConfig", "key = rtt_enable, value = " + rttEnable);
        Logger.debug("NLPConfig", "key = bt_enable, value = " + btEnable);
        Logger.debug("NLPConfig", "key = bt_scan_time, value = " + btScanTime);
    }

    /**
     * Returns 0 both when "d_t" was never written and when preferences cannot be opened, so
     * callers cannot tell those cases from a stored 0.
     */
    public long getDeviceTime() {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return 0;
        }
        return prefs.getLong("d_t", 0);
    }
    
    /**
     * When preferences cannot be opened the value is dropped silently. commit writes synchronously
     * on the calling thread, and its boolean result is ignored.
     */
    public void setDeviceTime(long deviceTime) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("d_t", deviceTime);
        editor.commit();
    }
    public long getDeviceOfflineTime() {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return 0;
        }
        return prefs.getLong("d_o_t", 0);
    }

    public void setDeviceOfflineTime(long deviceOfflineTime) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("d_o_t", deviceOfflineTime);
        editor.commit();
    }

    /**
     * The name is stored as given, with no check against the known sources.
     */
    public void setLastNlpName(String lastNlpName) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("l_n_l_p", lastNlpName);
        editor.commit();
    }

    /**
     * Falls back to the current nlpName both when preferences are unavailable and when nothing is
     * stored yet, so a first run reports the resolved source.
     */
    public String getLastNlpName() {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            return nlpName;
        }
        return prefs.getString("l_n_l_p", nlpName);
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public String getNlpName() {
        return nlpName;
    }

    public boolean isMultiScanLimited() {
        return multiScanLimited;
    }

    public boolean isFusedUpload() {
        return fusedUpload;
    }

    public boolean isUploadValid() {
        return uploadValid;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public long getOnlineMaxTime() {
        return onlineMaxTime;
    }

    public int getWifiCount() {
        return wifiCount;
    }

    public int getBtCount() {
        return btCount;
    }

    public float getWifiSimilarity() {
        return wifiSimilarity;
    }

    public boolean isOfflineLocation() {
        return offlineLocation;
    }

    public boolean isOfflineLocationIndoor() {
        return offlineLocationIndoor;
    }

    /**
     * The debug flag wins over region: with LocationSdk.urlDebug set, the debug target is returned
     * even in the China region.
     */
    public String getTarget() {
        if (LocationSdk.urlDebug) {
            return debugTarget;
        } else {
            if (RegionUtil.isChinaRegion()) {
                return chinaTarget;
            }
            return globalTarget;
        }
    }

    public boolean isGpsEnabled() {
        return gpsEnable;
    }

    public boolean isRttEnabled() {
        return rttEnable;
    }

    public boolean isBtEnabled() {
        return btEnable;
    }

    public long getBtScanTime() {
        return btScanTime;
    }

    /**
     * Precedence from lowest to highest is system property, stored cloud value, test property, and
     * an unknown or empty candidate is skipped rather than clearing a lower one. Example: system
     * "baidu", cloud "xyz", test "tencent" gives tencent; with the test property empty the result
     * is baidu. If none of the three is known, nlpName keeps its previous value.
     */
    private void resolveNlpSource() {
        // resolve source from system prop first
        String systemNlp = SystemPropertyUtils.get("persist.sys.metoknlp.SdkSource", "");
        String resolvedName = isKnownSource(systemNlp) ? systemNlp : "";
        Logger.debug("NLPConfig", "Get system NLP sdk source config. nlpName: " + systemNlp);
        // a known source from the cloud config overrides the system prop
        String cloudNlp = getCloudNlpSource();
        if (isKnownSource(cloudNlp)) {
            resolvedName = cloudNlp;
        }
        Logger.debug("NLPConfig", "Get Cloud NLP sdk source config. nlpName: " + cloudNlp);
        // a known test source overrides both
        String testNlp = SystemPropertyUtils.get("persist.sys.metoknlp.SdkSourceTest", "");
        if (isKnownSource(testNlp)) {
            resolvedName = testNlp;
        }
        Logger.debug("NLPConfig", "Get system Test NLP sdk source config. nlpNameTest: " + testNlp);
        // Only a non-empty result, which can only be a known name, replaces nlpName and is written
        // to the bug report log.
        if (!TextUtils.isEmpty(resolvedName)) {
            nlpName = resolvedName;
            BugReportLogger.getInstance().log(4, "Final NLP NAME: " + nlpName);
        }
    }

    /**
     * Exact, case-sensitive match; a null name gives false because equals is called on the
     * literals.
     */
    private boolean isKnownSource(String name) {
        return "tencent".equals(name) || "amap".equals(name) || "baidu".equals(name);
    }

    /**
     * Opens preferences on demand because resolveNlpSource can run from init before initPrefs.
     * Returns an empty string, which isKnownSource rejects, when they stay unavailable or the key
     * is absent.
     */
    private String getCloudNlpSource() {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null) {
            Logger.debug("NLPConfig", "setCloudNlpSourceName fail");
            return "";
        }
        return prefs.getString("c_n_l_p", "");
    }

    /**
     * These values are fixed constants that applyRemoteConfig cannot override.
     */
    public int getOfflineEntryMaxAgeDays() { return 30; }
    public int getMaxCacheSize() { return 20000; }
    public int getOfflineDownloadIntervalHours() { return 72; }
    public int getOfflineDataMaxAgeDays() { return 7; }
    public long getMinInterval() { return 1000L; }
    public int getOfflineMaxAccuracy() { return 500; }
    public long getWifiScanTimeoutMs() { return 5000L; }
    public long getCacheMinIntervalMs() { return 10000L; }
    public int getCacheMaxAccuracy() { return 550; }
    public int getCacheMinAccuracy() { return 1; }
}
