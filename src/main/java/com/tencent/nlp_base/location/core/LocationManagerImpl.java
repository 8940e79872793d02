/*
 * Turns cell, Wi-Fi and GPS data into network location results and delivers them to one registered
 * callback. Providers, monitors and the request sender all get the same LocationHandler. Provider
 * events post prepare messages (3999) to it. The prepare step assembles the freshest data into
 * request JSON, then either queues that JSON on the request sender or reuses the previous fix when
 * the surroundings look unchanged. Response and timeout messages (4999, 4998) become results
 * through updateLastLocation. Results reach the callback at once (11998) and then every configured
 * interval (11999). requestLocationUpdates must run before events are handled, because it creates
 * the handler and starts the providers; removeUpdates stops them and resets per-request state,
 * while lastLocation and lastHybridInfo are static and shared by all instances.
 */
package com.tencent.nlp_base.location.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.gps.GpsInfo;
import com.tencent.nlp_base.gps.HybridInfo;
import com.tencent.nlp_base.gps.WifiScanSnapshot;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.status.Modes;
import com.tencent.nlp_base.util.Codecs;
import com.tencent.nlp_base.util.NetworkUtils;
import com.tencent.nlp_base.util.TimeCorrector;
import com.tencent.nlp_base.location.LocationRequest2;
import com.tencent.nlp_base.location.json.LocationResult;
import com.tencent.nlp_base.location.provider.LocationCallback;
import com.tencent.nlp_base.location.provider.ProviderBase;
import com.tencent.nlp_base.location.strategy.StrategySelector;
import com.tencent.nlp_base.location.wifi.LocationJsonHelper;
import com.tencent.nlp_base.location.wifi.WifiUtils;
import com.tencent.wifi.base.android.util.HandlerUtils;
import com.tencent.wifi.util.NlpIdProvider;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Location Provider内部实现逻辑
 */
public final class LocationManagerImpl {
    /**
     * Latest result given to the callback, including LocationResult.EMPTY after an error;
     * judgeMacSame reads it to decide whether a fix can be reused without a request.
     */
    public static LocationResult lastLocation;
    /**
     * Inputs of the last request that got a server response, kept as the baseline for the next
     * similarity check.
     */
    private static HybridInfo lastHybridInfo;
    /**
     * Names for the status codes passed to the callback. keyStatus supplies 1 and 2, and the
     * handler supplies 0, 3, 4 and 5.
     */
    private static SparseArray<String> errorMessages = new SparseArray<>();

    static {
        errorMessages.put(0, "RC_OK");
        errorMessages.put(1, "RC_PROVIDER_ERROR");
        errorMessages.put(2, "RC_KEY_ERROR");
        errorMessages.put(3, "RC_NETWORK_ERROR");
        errorMessages.put(4, "RC_JSON_ERROR");
        errorMessages.put(5, "RC_SERVER_ERROR");
        errorMessages.put(6, "RC_RUN_TIMEOUT_ERROR");
        errorMessages.put(7, "RC_EXCEPTION_ERROR");
    }

    /**
     * Supplies the Android context, Wi-Fi manager, app config, app status and receiver
     * registration; this instance registers itself with it in the constructor.
     */
    private final AppContext appContext;
    /**
     * Null until the first requestLocationUpdates; prepareHandler creates it on the caller's
     * looper, and all message processing runs through it.
     */
    private LocationHandler handler;
    // 注册回调类
    private LocationCallback listener;
    // 执行定位策略类
    private StrategySelector locator;
    // 基站数据源
    private final LocationCellProvider cellProvider;
    // wifi数据源
    private final WifiLocationProvider wifiProvider;
    /**
     * Its requestQueue is filled directly by the prepare step; it is started with the handler and
     * stopped in shutdownProviders.
     */
    private final TxRequestSender requestSender;
    // 网络状态变化监听
    private final TxNetworkStateMonitor networkStateMonitor;
    // 屏幕开关状态监听
    private final TxScreenStateMonitor screenStateMonitor;
    // 数据源与AppKey的检查结果，0表示正常
    private volatile int keyStatus;
    /**
     * True when either the cell or the Wi-Fi provider could not be created; fixed for the life of
     * the object.
     */
    private final boolean providerUnavailable;
    /**
     * Read once in the constructor and embedded in every request JSON.
     */
    private String appKey;
    /**
     * Latest cell event. When it is absent or stale, getFromLastKnownInfo reads a new one.
     */
    private CellEvent cellInfo;

    /**
     * Corrected time of the last successful callback, or 0 when none has happened or the last
     * callback carried an error. A value of 0 makes updateLastLocation treat the next result as a
     * first fix.
     */
    private long lastUploadTime;
    /**
     * Corrected time the last request was queued; prepares less than 1000 ms after it send
     * nothing.
     */
    private volatile long lastRequestTime;
    private WifiScanSnapshot wifiInfo;
    // 执行定位请求返回的状态码
    public int lastError;
    /**
     * Latest GPS fix; it is ignored when it is 10 s old or older at request time.
     */
    private GpsInfo gpsInfo;

    /**
     * Set once a prepare has built request JSON; after that, the delayed start-up check (arg1 178)
     * returns without doing anything.
     */
    private boolean prepareJsonReceived;
    /**
     * Zero-length array used only as a monitor for listener registration and removal.
     */
    private final byte[] lock;
    /**
     * A single object refilled by each requestLocationUpdates call; startProviders and the handler
     * read the interval, level and enabled flag from it.
     */
    private final LocationRequest2 config;
    /**
     * Set by the first SECOND-mode builder that carries qimei. After that, qimei is added only
     * while lastLocation is null.
     */
    private boolean qimeiSet;
    /**
     * False until the first callback; until then, a network-connected message does not trigger a
     * request.
     */
    private boolean netFilterEnabled;
    /**
     * While true and a start-up scan is running, prepares wait for a valid Wi-Fi scan. It is
     * cleared by the first prepare that goes ahead or by the 1500 ms check.
     */
    private boolean firstFilterAvailableWifi;

    /**
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    private boolean isQimeiEmpty() {
        return TextUtils.isEmpty(appContext.getAppStatus().qimei);
    }

    /**
     * 功能：Location Provider的内部实现类。
     * 主要包含一个Handler、一个回调类、一个定位策略类、两个数据源和若干监听。
     */
    public LocationManagerImpl(AppContext appContext) {
        this.prepareJsonReceived = false;
        // Code 7 (RC_EXCEPTION_ERROR) stands until a real result replaces it, so a callback before
        // any result reports a failure.
        this.lastError = 7;
        this.lock = new byte[0];
        this.config = LocationRequest2.create();
        this.netFilterEnabled = false;
        this.firstFilterAvailableWifi = true;
        this.appContext = appContext;
        networkStateMonitor = new TxNetworkStateMonitor(this.appContext);
        requestSender = new TxRequestSender(this.appContext);
        screenStateMonitor = new TxScreenStateMonitor(this.appContext);
        LocationCellProvider cellSource;
        // The cell provider is created only when the context reports cell support; otherwise it
        // stays null.
        if (!this.appContext.isCellAvailable()) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> createCellProvider: failed", -1, false);
            cellSource = null;
        } else {
            cellSource = new LocationCellProvider(this.appContext);
        }
        cellProvider = cellSource;
        WifiLocationProvider wifiSource = null;
        // Without a Wi-Fi manager the Wi-Fi provider stays null, which makes providerUnavailable
        // true below.
        if (this.appContext.wifiManager == null) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> createWifiProvider: failed", -1, false);
        } else {
            wifiSource = new WifiLocationProvider(this.appContext);
        }
        wifiProvider = wifiSource;
        // cellProvider和wifiProvider有一个为空，则定位服务无法进行，providerUnavailable置为true。
        providerUnavailable = cellProvider == null || wifiProvider == null;
        // Registration comes before the status checks, so it happens whatever status results.
        this.appContext.register(this);
        // Provider failure (1) takes precedence over the key check. locator stays null, and
        // requestLocationUpdates then only reports the error.
        if (providerUnavailable) {
            keyStatus = 1;
            return;
        }
        appKey = this.appContext.appConfig.getAppKey();
        // An empty or null key gives status 2, and again no locator is created.
        if (TextUtils.isEmpty(appKey)) {
            keyStatus = 2;
            return;
        }
        // 策略类仅使用Wifi数据源
        locator = new StrategySelector(new ProviderBase[]{wifiProvider});
    }

    /**
     * 功能：外部请求用户当前位置，主体逻辑
     *
     * @param request  外部传入定位请求参数
     * @param listener 外部回调结果
     * @param looper   回调的线程
     */
    public final void requestLocationUpdates(LocationRequest2 request, LocationCallback listener, Looper looper) {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> requestLocationUpdatesLocked", -1, false);
        // The whole setup runs under lock, so it cannot interleave with removeUpdates on another
        // thread.
        synchronized (lock) {
            //第二次请求，要覆盖第一次请求
            if (this.listener != null) {
                // A previous registration is torn down first: providers stop, queued messages are
                // dropped and cached data is cleared before the new listener is stored.
                removeUpdates();
            }
            this.listener = listener;
            // The handler is prepared even when keyStatus is non-zero, though then only the error
            // callback follows.
            prepareHandler(looper);
            // A non-zero status is reported synchronously on the calling thread with an empty
            // result, and no providers start.
            if (keyStatus != 0) {
                LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> requestLocationUpdatesLocked ->mKeyAndProviderStatus=" + keyStatus, -1, false);
                listener.onLocationResult(LocationResult.EMPTY, keyStatus, errorMessages.get(keyStatus));
                return;
            }
            // Must come before startProviders, which passes config.interval to the providers.
            LocationRequest2.copyFrom(config, request);
            startProviders();
            // 1500ms后检查是否已准备定位请求数据
            LocationHandler locationHandler = handler;
            if (locationHandler != null) {
                // Delayed check: if no request JSON has been prepared 1500 ms from now, this
                // message (arg1 178) forces one even without a valid Wi-Fi scan.
                Message msg = locationHandler.obtainMessage();
                msg.what = 3999;
                msg.arg1 = 178;

                LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> requestLocationUpdatesLocked -> wait to check prepareJson: " + "1500", -1, false);

                HandlerUtils.sendMessage(locationHandler, msg, 1500L);
            }
            return;
        }
    }

    private void prepareHandler(Looper looper) {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> prepareHandler", -1, false);
        // 保证当前线程有Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        LocationHandler current = handler;
        // The first call creates the handler. Later calls drop its pending messages and replace it
        // only when the looper differs.
        if (current == null) {
            handler = new LocationHandler(looper);
            return;
        }
        HandlerUtils.removeAll(current);
        if (handler.getLooper() != looper) {
            handler = new LocationHandler(looper);
        }
    }

    private void startProviders() {
        LogFacade.infoWithCode("TxLocationManagerImpl", "self id: " + NlpIdProvider.getId(), 161, false);
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> startupProviders", -1, false);
        // 注册网络状态监听
        final LocationHandler handler = this.handler;
        networkStateMonitor.startUp(handler);
        requestSender.start(handler);
        // Screen on and off broadcasts are routed to screenStateMonitor.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        appContext.registerReceiver(screenStateMonitor, screenFilter, handler);
        LocationCellProvider cellSource = this.cellProvider;
        if (cellSource != null) {
            // The cell provider receives the request interval.
            cellSource.startUpLocked(handler, config.interval);
        }
        WifiLocationProvider wifiSource = this.wifiProvider;
        if (wifiSource != null) {
            // Reset so the first prepare after start-up again waits for a valid Wi-Fi scan.
            firstFilterAvailableWifi = true;
            // locator is non-null here, because startProviders runs only when keyStatus is 0,
            // which is exactly when the constructor created it.
            wifiSource.startUpLocked(handler, config.interval, locator.strategy.getInterval());
        }
    }

    /**
     * 功能：取消定位请求，各类监听的注销，清除数据
     */
    public final void removeUpdates() {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> removeUpdatesLocked", 161, false);
        // Providers stop before the handler queue is cleared, and state is reset last. The handler
        // object is kept, and prepareHandler reuses it when the looper is unchanged.
        synchronized (lock) {
            shutdownProviders();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            resetState();
        }
    }

    /**
     * Restores the constructor values of the per-request fields; keyStatus, qimeiSet and the
     * static lastLocation and lastHybridInfo keep their values.
     */
    private void resetState() {
        this.listener = null;
        lastUploadTime = 0;
        lastRequestTime = 0;
        netFilterEnabled = false;
        this.cellInfo = null;
        this.wifiInfo = null;
        this.gpsInfo = null;
        prepareJsonReceived = false;
        firstFilterAvailableWifi = true;
        lastError = 7;
    }

    private void shutdownProviders() {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> shutdownProviders", -1, false);
        networkStateMonitor.shutdown();
        requestSender.stop();
        appContext.unregisterReceiver(screenStateMonitor);
        // Either provider may be null when creation failed in the constructor.
        if (wifiProvider != null) {
            wifiProvider.shutDownLocked();
        }
        if (cellProvider != null) {
            cellProvider.shutDownLocked();
        }
    }

    /**
     * Stores the result and decides whether the callback fires now. With lastUploadTime 0 it posts
     * an immediate 11998 and restarts the periodic 11999 timer. Otherwise it posts 11998 only on a
     * move from error to success: lastError 3 then current 0 calls back at once, while 0 then 0
     * waits for the next timed callback.
     */
    private void updateLastLocation(int current, LocationResult location) {
        // Overwritten even with LocationResult.EMPTY on errors, so the next callback reports the
        // empty result.
        lastLocation = location;
        // 如果是第一次定位结果，则立即回调并开启定时回调
        if (lastUploadTime == 0L) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> updateLastLocation -> first location", -1, false);
            // When this runs on the handler's thread, the message is handled only after this
            // method returns, so the callback sees the lastError assigned below.
            HandlerUtils.sendEmptyDelayed(handler, 11998, 0L);

            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> startTimedCallback", -1, false);
            // Removing any pending 11999 first keeps a single periodic timer running.
            HandlerUtils.removeMessages(handler, 11999);
            HandlerUtils.sendEmptyDelayed(handler, 11999, config.interval);
            lastError = current;
            return;
        }
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> updateLastLocation -> mLastUploadTime = " + lastUploadTime, -1, false);
        if (lastError != 0 && current == 0) {
            HandlerUtils.sendEmptyDelayed(handler, 11998, 0L);
        }
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> updateLastLocation -> mLastError = " + lastError + "; currentError = " + current, -1, false);
        lastError = current;
    }

    public final void onGpsInfoEvent(GpsInfo gpsInfo) {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> onGpsInfoEvent -> location", -1, false);
        // Cached for the next request; its age is checked in getFromLastKnownInfo.
        this.gpsInfo = gpsInfo;
        locator.onGpsInfoEvent(gpsInfo);
    }

    /**
     * 主要用来同步触发wifi和基站数据获取定位结果的准备工作
     */
    public final void onCellInfoEvent(final CellEvent cellEvent) {
        // On threads other than the two provider threads, the update is posted to the handler and
        // runs on its looper; on those two threads it runs directly.
        String threadName = Thread.currentThread().getName();
        if (!threadName.equals("LocationService") && !threadName.equals("CollectionService")) {
            HandlerUtils.postDelayed(handler, new Runnable() {
                @Override
                public final void run() {
                    LocationManagerImpl.this.updateCellInfo(cellEvent);
                }
            }, 0L);
            return;
        }
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> onCellInfoEvent -> location", -1, false);
        updateCellInfo(cellEvent);
    }

    /**
     * 主要用来同步触发wifi和基站数据获取定位结果的准备工作
     */
    public final void onWifiInfoEvent(WifiScanSnapshot wifiInfo) {
        // Wi-Fi events are handled on the LocationService thread (the engine's own provider) and
        // the CollectionService thread (the collector's). An empty scan list leaves the previous
        // snapshot unchanged.
        String threadName = Thread.currentThread().getName();
        // Unlike onCellInfoEvent, a call from any other thread is ignored rather than reposted.
        if (threadName.equals("LocationService") || threadName.equals("CollectionService")) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> onWifiInfoEvent -> location", -1, false);
            if (Collections.unmodifiableList(wifiInfo.scanResults) != null && Collections.unmodifiableList(wifiInfo.scanResults).size() > 0) {
                LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> onWifiChanged -> sendprepare", -1, false);
                this.wifiInfo = wifiInfo;
                // arg1 1 marks a Wi-Fi-triggered prepare; the handler uses this only for
                // WATCH_WEIGHT logging.
                Message message = Message.obtain();
                message.what = 3999;
                message.arg1 = 1;
                HandlerUtils.sendMessage(handler, message, 0L);
            }
        }
    }

    /**
     * 功能：网络连接状态变化时的处理。
     */
    @SuppressLint("NewApi")
    public final void onNetworkEvent(Integer num) {
        // Network type 0 maps to mobile and 1 to wifi; -1 and any other value give none. The name
        // is passed to the strategy after the state handling.
        int networkType = NetworkUtils.getNetworkType(appContext.context);
        String networkName;
        if (networkType != -1) {
            if (networkType == 0) {
                networkName = "mobile";
            } else if (networkType == 1) {
                networkName = "wifi";
            } else {
                networkName = "none";
            }
        } else {
            networkName = "none";
        }
        LogFacade.infoWithCode("WATCH_NET", "net stat desc: " + num, 161, false);
        int state = num;
        // No networks: the result becomes network error 3. lastUploadTime is then cleared, so the
        // next result counts as a first fix and triggers an immediate callback.
        if (state == -1) {
            LogFacade.infoWithCode("WATCH_NET", "TxLocationManagerImpl -> onNetworkEvent -> networks not found", -1, false);
            updateLastLocation(3, LocationResult.EMPTY);
            lastUploadTime = 0L;
        } else if (state == 0) {
            LogFacade.infoWithCode("WATCH_NET", "TxLocationManagerImpl -> onNetworkEvent -> " + networkName + " disconnected", -1, false);
        } else if (state == 1) {
            LogFacade.infoWithCode("WATCH_NET", "TxLocationManagerImpl -> onNetworkEvent -> " + networkName + " connected", -1, false);
            // Any pending 7999 is replaced by one posted now; the handler decides whether a
            // request is due.
            HandlerUtils.removeMessages(handler, 7999);
            HandlerUtils.sendEmptyDelayed(handler, 7999, 0L);
        }
        locator.onNetworkEvent(networkName);
    }

    private void updateCellInfo(CellEvent cellEvent) {
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> onCellChanged -> sendprepare", -1, false);
        // Overwritten on each event; only the latest cell data goes into a request.
        this.cellInfo = cellEvent;
        Message message = Message.obtain();
        message.what = 3999;
        // arg1 0 marks a cell-triggered prepare, unlike Wi-Fi (1) and the start-up check (178).
        message.arg1 = 0;
        HandlerUtils.sendMessage(handler, message, 0L);
    }

    /**
     * 功能：定位模块上报屏幕状态变化
     * */
    public final void onScreenEvent(String screenAction) {
        // Screen changes only reach the strategy; the handler does not react to them.
        locator.onScreenEvent(screenAction);
    }

    /**
     * 使用最近的基站、GPS、wifi数据组装HybridInfo，过期数据重新获取
     */
    private HybridInfo getFromLastKnownInfo() {
        WifiScanSnapshot wifi = wifiInfo;
        CellEvent cell = cellInfo;
        GpsInfo gps = gpsInfo;
        // A missing cell event, or one older than the cell expiration, is replaced by a fresh read
        // from the cell provider. cellProvider is non-null whenever the handler processes
        // messages, because keyStatus is then 0.
        if (cell == null || !cell.isFresh(LocationCellProvider.CELL_EXPIRATION_MS)) {
            cell = cellProvider.getTxCellInfo();
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> getFromLastKnownInfo -> CellProvider.getTxCellInfo ", -1, false);
        }
        // GPS定位结果的过期策略1000 * 10 ms
        if (gps != null && TimeCorrector.getCorrectedTime() - gps.gpsTime >= 10000L) {
            gps = null;
        }
        boolean fresh = false;
        // A snapshot counts as fresh only when younger than the provider's scanTimeout. For
        // example, scanTimeout 30000 and age 31000 ms trigger a new read.
        if (wifi != null) {
            long expiration = wifiProvider.scanTimeout;
            LogFacade.infoWithCode("TxWifiInfo", "TxWifiInfo -> isFresh -> expiration: " + expiration, -1, false);
            fresh = TimeCorrector.getCorrectedTime() - wifi.timestamp < expiration;
        }
        if (!fresh) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> getFromLastKnownInfo -> getScanResultsQuietly ", -1, false);
            // A missing or stale snapshot is replaced by one built from WifiUtils.getScanResults
            // and stamped with System.currentTimeMillis, while the check above uses TimeCorrector.
            // The new snapshot is only returned; wifiInfo keeps the old one.
            List<ScanResult> scanResults = WifiUtils.getScanResults(appContext.wifiManager, false, false);
            wifi = new WifiScanSnapshot(scanResults, System.currentTimeMillis(), WifiUtils.getWifiState(appContext.wifiManager), false);
        }
        return new HybridInfo(wifi, cell, gps);
    }

    /**
     * 与上一次请求的数据比较，相似时可直接沿用上一次的定位结果
     */
    private boolean judgeMacSame(HybridInfo hybrid) {
        // compareResult is 2 when both requests hold Wi-Fi scans and the current scan is similar
        // to the last. It is 1 when neither holds a scan and the cell keys match ignoring case,
        // and 0 otherwise, including when no earlier request got a response.
        HybridInfo last = lastHybridInfo;
        int compareResult;
        if (last != null) {
            boolean wifiSame = last.hasWifiScan() && hybrid.hasWifiScan() && hybrid.wifiScan.isSimilarTo(last.wifiScan);
            boolean cellSame;
            if (last.hasCellInfo() && hybrid.hasCellInfo()) {
                cellSame = hybrid.cellInfo.getCellKey().equalsIgnoreCase(last.cellInfo.getCellKey());
            } else {
                cellSame = false;
            }
            AppContext.getInstance();
            if (wifiSame) {
                compareResult = 2;
            } else if (!last.hasWifiScan() && !hybrid.hasWifiScan() && cellSame) {
                compareResult = 1;
            } else {
                compareResult = 0;
            }
        } else {
            compareResult = 0;
        }
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> judgeMacSame -> info compare ret = " + compareResult, -1, false);
        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> judgeMacSame -> current info hasWifiInfo = " + hybrid.hasWifiScan(), -1, false);
        if (lastHybridInfo != null) {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> judgeMacSame -> lastHybrid Info hasWifiInfo = " + lastHybridInfo.hasWifiScan(), -1, false);
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> judgeMacSame -> wifi similar = " + hybrid.wifiScan.isSimilarTo(lastHybridInfo.wifiScan), -1, false);
        }
        // Reuse needs the last result to have been successful and lastLocation to be present. It
        // also needs a cell match, or a Wi-Fi match with accuracy under 80, and no mobile hotspot.
        // A Wi-Fi match at accuracy 45 returns true, but at 120 returns false and a new request is
        // sent.
        if (lastError == 0) {
            LocationResult location = lastLocation;
            if (location != null && (compareResult == 1 || compareResult == 2 && location.getAccuracy() < 80.0F || compareResult == 3)
                    && !WifiUtils.isMobileHotspot(appContext.wifiManager)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the server response, the sent JSON, the source tag and the cost from the response
     * message into a new builder. In SECOND mode it also adds qimei when qimei is non-empty and
     * either no location exists yet or qimei has not been set before.
     */
    private LocationResult.Builder createBuilder(String response, String requestJson, String source, int cost) {
        LocationResult.Builder builder;
        if (appContext.appConfig.getAppType() == Modes.Mode.SECOND) {
            if ((lastLocation == null && !isQimeiEmpty()) || (!qimeiSet && !isQimeiEmpty())) {
                LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> createBuilder -> NeedSetQimei", -1, false);
                builder = new LocationResult.Builder();
                builder.response = response;
                builder.requestJson = requestJson;
                builder.source = source;
                builder.cost = cost;
                builder.qimei = appContext.getAppStatus().qimei;
                qimeiSet = true;
            } else {
                LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> createBuilder -> unNeedSetQimei", -1, false);
                builder = new LocationResult.Builder();
                builder.response = response;
                builder.requestJson = requestJson;
                builder.source = source;
                builder.cost = cost;
            }
        } else {
            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> createBuilder -> otherProType", -1, false);
            builder = new LocationResult.Builder();
            builder.response = response;
            builder.requestJson = requestJson;
            builder.source = source;
            builder.cost = cost;
        }
        return builder;
    }

    /**
     * 功能：定位主体逻辑，由一个Handler管理。
     */
    final class LocationHandler extends Handler {
        LocationHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs the location cycle on the looper. 7999 falls through to 3999 when a request is due,
         * and 3999 builds a request or reuses the last fix. 4999 and 4998 turn a response or
         * timeout into a result, and 11998 and 11999 deliver lastLocation and lastError, 11999
         * also rescheduling itself.
         */
        @Override
        public final void handleMessage(Message msg) {
            LocationCallback locationCallback;
            // Only the listener read is under lock, and a null listener means no active request,
            // so every message is dropped.
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
                locationCallback = listener;
            }
            LocationRequest2 locationRequest = config;
            switch (msg.what) {
                case 7999: // MSG_ID_NETWORK_CONNECTED
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_NETWORK_CONNECTED, isFilter request when net connect " + (!netFilterEnabled || TimeCorrector.getCorrectedTime() - lastUploadTime < locationRequest.interval), -1, false);
                    // 尚未回调过结果或距上次回调未超过interval时，不处理
                    if (!netFilterEnabled || TimeCorrector.getCorrectedTime() - lastUploadTime < locationRequest.interval) {
                        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_NETWORK_CONNECTED，" + netFilterEnabled + ", " + (TimeCorrector.getCorrectedTime() - lastUploadTime < locationRequest.interval), -1, false);
                        return;
                    }
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> network connected --> prepare json", -1, false);
                    // 继续执行MSG_ID_PREPARE_JSON
                case 3999: // MSG_ID_PREPARE_JSON
                    // The start-up check turns off the Wi-Fi wait, so the code below proceeds with
                    // whatever data is cached.
                    if (msg.arg1 == 178) {
                        firstFilterAvailableWifi = false;
                    }
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_PREPARE_JSON, arg1:" + msg.arg1 + ", isPreparJsonRecived:" + prepareJsonReceived + ", isFirstFilterAvaliableWifi: " + firstFilterAvailableWifi, -1, false);
                    int arg1 = msg.arg1;
                    // A request was already prepared, so the start-up check has nothing left to
                    // do.
                    if (prepareJsonReceived && arg1 == 178) {
                        return;
                    }
                    WifiScanSnapshot currentWifi = wifiInfo;
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> handleMessage -> MSG_ID_PREPARE_JSON -> ProType: 1,isWifiScanWhenStart:" + WifiUtils.scanStartedOnStartUp + ",isFirstFilterAvaliableWifi:" + firstFilterAvailableWifi, -1, false);
                    // While a scan started on start-up, the first prepare waits for a valid Wi-Fi
                    // scan. Cell-triggered messages return here until a valid scan or the 1500 ms
                    // check arrives.
                    if (WifiUtils.scanStartedOnStartUp && (currentWifi == null || !currentWifi.valid) && firstFilterAvailableWifi) {
                        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl -> handleMessage -> MSG_ID_PREPARE_JSON -> current wifi is not scanavaliable, return", -1, false);
                        return;
                    }
                    // From here on, prepares no longer wait for Wi-Fi, and the start-up check will
                    // find prepareJsonReceived set.
                    firstFilterAvailableWifi = false;
                    prepareJsonReceived = true;
                    HybridInfo hybrid = getFromLastKnownInfo();
                    String hybridInfo = hybrid.toJsonString(appKey, locationRequest.level, locationRequest.enabled, appContext);
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> prepare json: " + hybridInfo, -1, true);
                    // Invalid request JSON is reported as code 4 with an empty result.
                    if (!LocationJsonHelper.isValid(hybridInfo)) {
                        updateLastLocation(4, LocationResult.EMPTY);
                        LogFacade.error("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> ERROR_BAD_JSON");
                        return;
                    }
                    // When the surroundings look unchanged, the network is skipped and
                    // lastLocation is re-reported as success.
                    if (!judgeMacSame(hybrid)) {
                        if (msg.arg1 == 1) {
                            LogFacade.infoWithCode("WATCH_WEIGHT", "[WATCH_WEIGHT]:TxLocationManagerImpl&MyHandler -> handleMessage -> not similar", -1, false);
                        }
                        // Requests are limited to one per 1000 ms of corrected time, and a prepare
                        // inside that window is dropped rather than deferred. With lastRequestTime
                        // 10000 and now 10800, nothing is sent.
                        if (TimeCorrector.getCorrectedTime() - lastRequestTime > 1000L) {
                            LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> mLastRequestTime : " + lastRequestTime, -1, false);
                            TxRequestSender sender = LocationManagerImpl.this.requestSender;
                            try {
                                // The request body is the JSON encoded as GBK and then deflated;
                                // the digest is computed over the deflated bytes.
                                byte[] deflate = Codecs.deflate(hybridInfo.getBytes("GBK"));
                                String digest = TxRequestSender.computeDigest(deflate);
                                TxRequestSender.Request request = new TxRequestSender.Request(deflate, digest, hybrid);
                                request.json = hybridInfo;
                                // When compressed is null or the queue rejects the offer, the
                                // queue is cleared and only this newest request is offered.
                                if (request.compressed != null ? !sender.requestQueue.offer(request) : true) {
                                    sender.requestQueue.clear();
                                    sender.requestQueue.offer(request);
                                    LogFacade.infoWithCode("TxRequestSender", "TxRequestSender -> postLocationRequest -> failed to add request,because the queue has full,so we delete the first", -1, false);
                                }
                            } catch (Exception e) {
                                // Failures here are only logged; lastRequestTime is still updated
                                // below, so the 1000 ms limit applies anyway.
                                LogFacade.errorWithThrowable("TxRequestSender", "TxRequestSender -> postLocationRequest", e);
                            }
                            lastRequestTime = TimeCorrector.getCorrectedTime();
                            try {
                                LogFacade.infoWithCode("TxHybridInfo", "nlp current state," + HybridInfo.getLocationStatus(appContext.context) + "," + Build.VERSION.SDK_INT, 161, false);
                            } catch (Exception e) {
                                // 仅用于日志，忽略异常
                            }
                            return;
                        }
                        LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> in 1 second", -1, false);
                        return;
                    }
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> updateLastLocation", -1, false);
                    // Reuse goes through updateLastLocation with code 0, so it calls back at once
                    // only for a first fix or after an error.
                    updateLastLocation(0, lastLocation);
                    if (msg.arg1 == 1) {
                        LogFacade.infoWithCode("WATCH_WEIGHT", "[WATCH_WEIGHT]:TxLocationManagerImpl&MyHandler -> handleMessage -> mac is same!", -1, false);
                    }
                    return;
                // 定时回调，通知上层当前最新的定位数据
                case 11999: // MSG_ID_TIMED_CALLBACK
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_TIMED_CALLBACK", -1, false);
                    // An error keeps lastUploadTime at 0 so the next result is delivered
                    // immediately. Success stamps the time, which also holds off network-connected
                    // requests for one interval.
                    if (lastError != 0) {
                        lastUploadTime = 0L;
                    } else {
                        lastUploadTime = TimeCorrector.getCorrectedTime();
                    }
                    netFilterEnabled = true;
                    // 回调给客户端定位数据
                    locationCallback.onLocationResult(lastLocation, lastError, errorMessages.get(lastError));
                    // Reschedules itself every interval until removeUpdates clears the handler's
                    // messages.
                    sendEmptyMessageDelayed(11999, locationRequest.interval);
                    return;
                // 直接回调给客户端定位数据
                case 11998: // MSG_ID_DIRECT_CALLBACK
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_DIRECT_CALLBACK", -1, false);
                    // Same bookkeeping as the timed callback, but without rescheduling.
                    if (lastError != 0) {
                        lastUploadTime = 0L;
                    } else {
                        lastUploadTime = TimeCorrector.getCorrectedTime();
                    }
                    netFilterEnabled = true;
                    locationCallback.onLocationResult(lastLocation, lastError, errorMessages.get(lastError));
                    return;
                case 4998: // MSG_ID_HTTP_LOCATION_TIMEOUT
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_HTTP_LOCATION_TIMEOUT", -1, false);
                    LogFacade.error("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> ERROR_NETWORK"); //网络错误
                    // A timeout is reported as code 5 with an empty result.
                    updateLastLocation(5, LocationResult.EMPTY);
                    return;
                case 4999: // MSG_ID_HTTP_LOCATION_RESPONSE
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> MSG_ID_HTTP_LOCATION_RESPONSE", -1, false);
                    // A response cancels the pending timeout so it cannot overwrite this result.
                    removeMessages(4998);
                    // obj carries the response text as first and the sent Request as second; a
                    // null response is reported as network error 3.
                    Pair pair = (Pair) msg.obj;
                    int cost = msg.arg1;
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> cost = " + cost, -1, false);
                    if (pair.first == null) { // 网络错误
                        updateLastLocation(3, LocationResult.EMPTY);
                        LogFacade.error("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> ERROR_NETWORK");
                        return;
                    }
                    String response = pair.first.toString();
                    LogFacade.infoWithCode("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> response = " + response, -1, true);
                    TxRequestSender.Request sentRequest = (TxRequestSender.Request) pair.second;
                    // Stored before parsing, so even a response that fails to parse becomes the
                    // baseline for the next judgeMacSame.
                    lastHybridInfo = (HybridInfo) sentRequest.hybridInfo;
                    LocationResult location;
                    try {
                        location = createBuilder(response, sentRequest.json, "network", cost).build();
                        // A parse or verification failure, an empty response included, is
                        // reported as code 5.
                        LocationResult.verify(location);
                    } catch (JSONException e) {
                        updateLastLocation(5, LocationResult.EMPTY);
                        LogFacade.error("TxLocationManagerImpl", "TxLocationManagerImpl&MyHandler -> handleMessage -> ERROR_SERVER_LOCATION_FAILED");
                        return;
                    }
                    // A verified result is recorded and becomes lastLocation with code 0.
                    LocationResult.record(location);
                    updateLastLocation(0, location);
                    return;
                default:
                    return;
            }
        }
    }
}
