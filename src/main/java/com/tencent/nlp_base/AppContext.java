/*
 * Builds and holds one process-wide location context. The constructor looks up the telephony,
 * Wi-Fi and location services and fills AppStatus from the app info provider and the Android id.
 * create, getInstance and reset all work on the static instance under the class lock. The
 * collection thread and the request pool are made lazily under the instance lock, and their
 * release methods null them, so a later getter makes fresh ones. postSync is the single network
 * path: it points the call at the configured base, optionally deflates the body, and reports every
 * failure as null instead of throwing.
 */
package com.tencent.nlp_base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.nlp_base.event.EventBus;
import com.tencent.nlp_base.http.HttpImpl;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.status.AppInfoProvider;
import com.tencent.nlp_base.status.AppStatus;
import com.tencent.nlp_base.status.Callback;
import com.tencent.nlp_base.util.Codecs;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The location service context of the tree: the platform services, the identity values of the
 * host app, the shared threads, the event bus and the server calls. One instance at a time, made
 * by create and dropped by reset.
 */
public final class AppContext {
    /** Base URL of the tree's servers; empty falls back to the app's server URL setting. */
    private static final String HTTPS_URL = "persist.sys.metoknlp.https_url";
    /**
     * Fallback base URL property, read only when HTTPS_URL is unset or empty.
     */
    private static final String SERVER_URL = "persist.sys.metoknlp.server_url";

    /**
     * Written and read only under the class lock, by create, getInstance and reset.
     */
    private static AppContext instance;
    /**
     * Last value passed to setLogEnabled; false until the first call.
     */
    private static boolean fileLogEnabled;

    public final Context context;
    /**
     * getSystemService may return null on a device without the service; isCellAvailable tests this
     * field for that case.
     */
    public final TelephonyManager telephonyManager;
    public final WifiManager wifiManager;
    public final LocationManager locationManager;
    public final AppInfoProvider appConfig;
    /** True in the mode that locates (Trigger); false when the tree only collects. */
    public final boolean fullInit;
    /** The LocationService thread, shared by the managers built on this context. */
    public HandlerThread locationThread;
    /**
     * Guarded by the instance lock. It is made by getCollectionThread and quit and nulled by
     * stopLocationThread.
     */
    private HandlerThread collectionThread;
    /**
     * Guarded by the instance lock. releaseThreadPool nulls it, so the next getThreadPool builds a
     * new pool.
     */
    private ExecutorService threadPool;
    private final AppStatus appStatus = new AppStatus();

    private AppContext(Context context, AppInfoProvider appConfig, boolean fullInit) {
        this.context = context;
        this.appConfig = appConfig;
        this.fullInit = fullInit;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        appStatus.appKey = appConfig.getAppKey();
        appStatus.appType = appConfig.getAppType();
        appStatus.channel = appConfig.getChannel();
        appStatus.packageName = context.getPackageName();
        // ANDROID_ID is read once here, and the status keeps this value for the context's
        // lifetime.
        appStatus.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized AppContext create(Context context, AppInfoProvider appConfig, Callback callback,
                                                 boolean fullInit) {
        // Replaces any previous instance outright. The old instance's threads and pool are not
        // stopped here, and only reset releases the location engine.
        instance = new AppContext(context, appConfig, fullInit);
        return instance;
    }

    public static synchronized AppContext getInstance() {
        return instance;
    }

    /**
     * Drops the context together with the location engine built on it, which would otherwise keep
     * the old context after a new create.
     */
    public static synchronized void reset() {
        LocationManager2.release();
        instance = null;
    }

    public static void setLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
        // Kept here as well as in LogFacade, so that isFileLogEnabled answers from this class.
        LogFacade.setFileLogEnabled(enabled);
    }

    public static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    public static void flushLogs() {
        LogFacade.flush();
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void initLogging() {
        // Log files go under files/TencentLog, with cache/TencentLog as the second directory
        // handed to LogFacade.
        LogFacade.init(new File(context.getFilesDir(), "TencentLog").getPath(),
                new File(context.getCacheDir(), "TencentLog").getPath());
    }

    /** The SDK's version: the version-like value the identity provider gives as its channel. */
    public String getVersion() {
        return appConfig.getChannel();
    }

    public String getChannel() {
        return appConfig.getChannel();
    }

    /** The CollectionService thread, made here but started by its user. */
    public synchronized HandlerThread getCollectionThread() {
        // Repeated calls return the same thread until stopLocationThread clears it.
        if (collectionThread == null) {
            collectionThread = new HandlerThread("CollectionService");
        }
        return collectionThread;
    }

    public synchronized void stopLocationThread() {
        // Quits the collection thread's looper and forgets the thread, so the next
        // getCollectionThread builds a new, unstarted one.
        if (collectionThread != null) {
            collectionThread.quit();
            collectionThread = null;
        }
    }

    /** The pool the server requests run on. */
    public synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            // A cached pool reuses idle threads and adds one per extra concurrent task, so
            // TxRequestSender's long-running worker never starves the other calls.
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    public synchronized void releaseThreadPool() {
        if (threadPool != null) {
            // shutdownNow interrupts running tasks, which ends a TxRequestSender worker blocked in
            // take.
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    public boolean isCellAvailable() {
        // False only when getSystemService gave no telephony service.
        return telephonyManager != null;
    }

    public void register(Object subscriber) {
        EventBus.getInstance().register(subscriber);
    }

    public void postEvent(Object event) {
        EventBus.getInstance().post(event);
    }

    /** Broadcasts are delivered on the handler's thread. A failed registration is only logged. */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, Handler handler) {
        try {
            context.registerReceiver(receiver, filter, null, handler);
        } catch (Exception e) {
            LogFacade.errorWithThrowable("AppContext", "registerReceiver", e);
        }
    }

    /** Unregistering a receiver that is not registered is only logged. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogFacade.errorWithThrowable("AppContext", "unregisterReceiver", e);
        }
    }

    /**
     * POSTs body to url, with the scheme, host and port of url replaced by the base URL setting
     * (https_url, else server_url) where one is set. With deflate the body is zlib-compressed
     * first; with decode the reply is read in its charset, else byte for byte. Null on failure.
     */
    public String postSync(String url, byte[] body, int connectTimeout, int readTimeout, boolean deflate,
                           boolean decode) {
        try {
            // https_url wins; server_url is read only when https_url is unset or empty.
            String base = SystemProperties.get(HTTPS_URL, "");
            if (TextUtils.isEmpty(base)) {
                base = SystemProperties.get(SERVER_URL, "");
            }
            // getFile keeps the url's path and query. Example: with a base ending in "/" and a url
            // whose file part is /loc?digest=ab, the trailing slashes are cut and /loc?digest=ab
            // is appended. Any fragment of the url is dropped.
            String target = TextUtils.isEmpty(base) ? url : base.replaceAll("/+$", "") + new URL(url).getFile();
            Pair<byte[], String> reply = new HttpImpl().post(target, deflate ? Codecs.deflate(body) : body,
                    connectTimeout, readTimeout);
            // HttpImpl can report failure with a null pair as well as by throwing, and both cases
            // end as null here.
            if (reply == null) {
                return null;
            }
            // reply.second is used as a charset name. An unknown name throws
            // UnsupportedEncodingException, which is caught below and turned into null.
            return decode ? new String(reply.first, reply.second) : new String(reply.first, StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            // Every failure, including a malformed url rejected by new URL, is logged and returned
            // as null, so callers never see an exception.
            LogFacade.errorWithThrowable("AppContext", "postSync", e);
            return null;
        }
    }
}
