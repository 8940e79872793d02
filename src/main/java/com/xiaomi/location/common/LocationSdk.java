/*
 * Holds process-wide settings and one shared instance. Creating that instance hands the app
 * context to several helpers. A caller runs init once, which builds the instance and then
 * refreshes the debug flags from system properties. startServices on that instance then registers
 * the connectivity receiver and starts the location monitors. The remaining getters return a
 * static field or a fixed number.
 */
package com.xiaomi.location.common;

import android.content.Context;

import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.bluetooth.PassiveLocationMonitor;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.util.HttpsUtils;
import com.xiaomi.location.common.util.PhoneUtils;
import com.xiaomi.location.common.util.SystemPropertyUtils;

public class LocationSdk {
    private static final String TAG = "a";

    //product
    public enum ProductType {
        NLP,
        FLP,
        SDK,
        TNLP,
        TFLP,
        NONE
    }

    //debug
    public static boolean logDebug;
    public static boolean propDebug;
    public static boolean urlDebug;
    public static String sdkSource = "";
    public static boolean eventDebug;

    private static LocationSdk instance;
    private static ProductType productType = ProductType.NONE;

    private static boolean sdkTestMode = false;
    private static String sdkVersion = "";
    private static String sdkPackage = "";
    private static String sdkAppId = "";
    private static long cacheDurationMs = 1800000;

    /**
     * For the SDK product type the in-memory flag decides. Every other type reads
     * persist.sys.metoknlp.test, which is false when the property is unset.
     */
    private static boolean isTestMode() {
        if (productType == ProductType.SDK) {
            return sdkTestMode;
        }
        return SystemPropertyUtils.getBoolean("persist.sys.metoknlp.test", false);
    }

    /**
     * Re-reads every debug flag on each call. When the product type is not SDK, logDebug and
     * propDebug always come out equal, because both then come from the same property.
     */
    public static void updateDebugFlags() {
        logDebug = isTestMode();
        propDebug = SystemPropertyUtils.getBoolean("persist.sys.metoknlp.test", false);
        urlDebug = SystemPropertyUtils.getBoolean("persist.sys.metoknlp.test_url", false);
        sdkSource = SystemPropertyUtils.get("persist.sys.metoknlp.sdk_source", "");
        eventDebug = SystemPropertyUtils.getBoolean("persist.sys.metoknlp.event_test", false);

        Logger.info(TAG, "updateDebugMode , sProductType " + productType
                + " , LOGDEBUG " + logDebug
                + " , PROPDEBUG " + propDebug
                + " , MI_EVENT_DEBUG " + eventDebug);
    }

    public static void setSdkAppId(String appId) {
        sdkAppId = appId;
    }

    /**
     * Stored as given with no range check. The default of 1800000 ms is 30 minutes.
     */
    public static void setCacheDurationMs(long durationMs) {
        cacheDurationMs = durationMs;
    }

    public static long getCacheDurationMs() { return cacheDurationMs; }

    /**
     * Private, so only init builds it. updateDebugFlags runs after every helper has received the
     * context.
     */
    private LocationSdk(Context context) {
        PhoneUtils.init(context);
        HttpsUtils.setAppContext(context);
        ConnectivityMonitor.init(context);
        LocationInfo.getInstance().init(context);
        PassiveLocationMonitor.init(context);
        Coder.init(context);

        updateDebugFlags();
    }

    /**
     * Returns null until init has run.
     */
    public static LocationSdk getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. On any later call the
     * passed context is ignored.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new LocationSdk(context);
        }
    }

    /**
     * Needs init to have run first, since it is reached through the instance that getInstance
     * returns.
     */
    public void startServices() {
        ConnectivityMonitor.getInstance().registerReceiver();
        LocationInfo.getInstance().startMonitors();
    }

    public static ProductType getProductType() {
        return productType;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getSdkPackage() {
        return sdkPackage;
    }

    public static String getSdkAppId() {
        return sdkAppId;
    }

    public static int getCellValidIntervalMs() {
        return 10000;
    }

    public static boolean isUploadEnabled() {
        return false;
    }

    public static int getMaxScanWifiCount() {
        return 20;
    }

    /**
     * 120000 ms is 2 minutes, against 5000 ms (5 seconds) for the short timeout.
     */
    public static int getTimeoutMs() {
        return 120000;
    }

    public static int getShortTimeoutMs() {
        return 5000;
    }

    /**
     * 600000 ms is 10 minutes. This is separate from cacheDurationMs, which defaults to 30 minutes
     * and can be changed at run time.
     */
    public static long getDefaultCacheTtl() {
        return 600000;
    }
}
