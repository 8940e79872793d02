/*
 * Runs network location rounds on a Handler bound to the given looper. request calls doRequest,
 * which checks provider, provisioning and connectivity, then uses checkLocationInfo to decide
 * whether to locate now or wait for a wifi scan. Scan results (message 3) and scan timeouts
 * (message 4) reach the same handler and re-enter doRequest only while wifiScanPending is set. A
 * fix computed by NetworkLocationManager2 from a LocationInfo snapshot is reported through the
 * callback only if it passes validation, and message 1 repeats the round after intervalMs. The
 * members intervalMs, singleShot, callingPackage and wifiScanPending are written by request and
 * stop and read by the later rounds.
 */
package com.xiaomi.location.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.bluetooth.BluetoothScanner;
import com.xiaomi.location.common.bluetooth.CellMonitor;
import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.BtStatus;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.LocationRecord;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.common.util.NetworkUtils;
import com.xiaomi.location.common.util.TimeoutTimer;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.UsageStatistics;
import com.xiaomi.location.reqdata.GpsLocationManager;
import com.xiaomi.location.reqdata.LocationVerifyManager;
import com.xiaomi.location.offline2.OfflineLocationProvider;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public class LocationEngine {

    private final Context context;
    private LocationCallback callback;
    private LocationManager locationManager;
    private Handler handler;

    private String callingPackage;

    /**
     * True from scanWifi until the scan finishes, times out or stop runs. Scan results and
     * timeouts only trigger a round while it is set, so scans started elsewhere cause no round
     * here.
     */
    private boolean wifiScanPending;
    private TimeoutTimer wifiScanTimer;
    /**
     * Delay in milliseconds before the next round. A value of zero or below means no repeat
     * message is queued.
     */
    private long intervalMs;

    private NetworkLocationManager2 cellLocator;

    private boolean singleShot = false;
    /**
     * Cached once true. Until then it is checked again on every round.
     */
    private boolean provisioned = false;

    public interface LocationCallback {
        /**
         * Called when a new position becomes available.
         *
         * @param location the position that was just computed
         */
        void onLocation(Location location);
    }

    public LocationEngine(Context context, Looper looper, LocationCallback callback) {

        this.context = context;
        this.callback = callback;
        // scanListener starts out null for each new engine, so each engine registers its own
        // listener with WifiMonitor.
        if (scanListener == null) {
            scanListener = new ScanCallback2();
            WifiMonitor.getInstance().addListener(this.scanListener);
        }
        LocationVerifyManager.init(this.context);
        LocationCacheWrapper.init(this.context, looper);
        GpsLocationManager.getInstance().start(this.context);
        OfflineLocationProvider.getInstance(this.context, looper).start5();

        locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // When the timer fires it runs wifiScanTimeoutTask, which posts message 4 to the handler.
        wifiScanTimer = new TimeoutTimer(looper, this.wifiScanTimeoutTask);
        // Message codes are 1 for the repeated round, 3 for a finished wifi scan (obj holds the
        // Integer status) and 4 for a wifi scan timeout.
        handler = new Handler(looper, this.messageCallback);
        cellLocator = new NetworkLocationManager2(context);
    }

    // resets the scan state and, in NLP modes, starts the location updates
    public void start(long intervalMs) {
        Logger.debug("LocationEngine", "location engine init");
        this.intervalMs = intervalMs;
        wifiScanPending = false;
        if (wifiScanTimer != null) {
            wifiScanTimer.reset();
        }
        if (LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode())
            LocationManagerProxy.getInstance(context).startUpdates();
    }

    // adds singleShot & calling packages names
    public void request(long intervalMs, boolean requestScan, String callingPackageName, boolean singleShot) {
        this.singleShot = singleShot;
        callingPackage = callingPackageName;
        // Passes requestScan as isFirstLocation, isTimerOut as false and scanStat as -1, so the
        // round goes through checkLocationInfo.
        doRequest(intervalMs, false, requestScan, -1, singleShot);
    }

    public void stop(long interval) {
        // Message 1 is the periodic repeat; removing it ends the loop. A pending wifi scan and its
        // timer are dropped, so that scan cannot trigger another doRequest.
        handler.removeMessages(1);
        wifiScanPending = false;
        stopWifiTimer();
        this.intervalMs = interval;
        if (LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode())
            LocationManagerProxy.getInstance(context).stopUpdates();
    }

    /**
     * Runs one location round. scanStat is the status passed through from a wifi scan callback,
     * and -1 means the round did not come from a scan.
     */
    private void doRequest(long intervalMs, boolean isTimerOut, boolean isFirstLocation, int scanStat, boolean singleShot) {
        long nextLocaitonTime = -1;

        if (handler == null) {
            Logger.error("LocationEngine", "requestLocation failed");
            return;
        }
        // Removing the queued repeat first keeps at most one message 1 pending, whichever path
        // queues the next round.
        handler.removeMessages(1);
        this.intervalMs = intervalMs;

        if (!provisioned) {
            provisioned = DeviceUtils.isProvisioned(context);
        }
        // Non-SDK modes need the network provider enabled and the device provisioned, while SDK
        // mode only needs location enabled. Both failures return without queuing a repeat, so
        // rounds stop until the next request.
        if (LocationSdk.ProductType.SDK != NlpConfig.getInstance().getSourceMode()) {
            boolean cannotUseNetworkLoc = !(locationManager.isProviderEnabled("network") && provisioned);
            if (cannotUseNetworkLoc) {
                Logger.info("LocationEngine", "cannot get current Location, cause disabled or not provisioned");
                return;
            }
        } else {
            if (!DeviceUtils.isLocationEnabled(context)) {
                Logger.info("LocationEngine", "cannot get current Location, cause disabled(sdk)");
                return;
            }
        }
        // With no connectivity, and unless eventDebug is set, the round is only retried after
        // intervalMs.
        if (!ConnectivityMonitor.getInstance().isConnected() && !LocationSdk.eventDebug) {
            Logger.info("LocationEngine", "cannot get current Location, cause no network");
            if (intervalMs > 0) {
                nextLocaitonTime = intervalMs;
                handler.sendMessageDelayed(handler.obtainMessage(1), nextLocaitonTime);
            }
            return;
        }

        int state = 1;//on doRequest Start.
        lastState = state;

        // The Bluetooth status is taken before checkLocationInfo, which may start a new discovery,
        // and that earlier status is applied to the snapshot that is located.
        BtStatus activeBtStatus = LocationInfo.getInstance().btStatus.copy();

        boolean checkLocationInfoResult = (false);
        // A scan callback with status 2 that is not a first location skips the info check and
        // locates directly from the fresh scan.
        boolean checkWifiScanFresh = (scanStat == 2 && !isFirstLocation);
        if (!checkWifiScanFresh) {//otherwise locate by checkLocationInfo function
            checkLocationInfoResult = checkLocationInfo(isTimerOut, isFirstLocation, singleShot);
        }

        // When neither condition holds, checkLocationInfo has started a wifi scan. No repeat is
        // queued here, and the scan result or its timeout starts the next round.
        if (checkLocationInfoResult || checkWifiScanFresh) {
            LocationInfo locationInfo = selectLocationInfo();
            locationInfo.setBtStatus(activeBtStatus);

            // A fix is attempted only if the snapshot contains at least one cell or wifi entry.
            if (locationInfo != null && (locationInfo.cellStatus.hasCell() || locationInfo.wifiStatus.hasWifi())) {
                //单基站定位计算、wifi定位计算
                Location location = cellLocator.fixCurrentLocation(callingPackage, locationInfo);

                state = 2;
                lastState = state;//location location started.

                boolean reported = false;
                // The location is checked against the configured coordinate system, and one that
                // fails is dropped without any report.
                if (LocationValidator.isValidLocation(location, NlpConfig.getInstance().getCoordSystem())) {
                    LocationRecord record = new LocationRecord(location, locationInfo, callingPackage);
                    reportLocation(record);
                    reported = true;
                }

                // The repeat is queued whether or not the computed location passed validation,
                // but not after the fix of a single shot (its report has stopped the request).
                if (intervalMs > 0 && !(singleShot && reported)) {
                    Logger.debug("LocationEngine", "requestLocation repeat interval time:" + intervalMs);
                    handler.sendMessageDelayed(handler.obtainMessage(1), intervalMs);
                }

                state = 3;
                lastState = state;//location endded.
            } else {
                Logger.info("LocationEngine", "cell or wifi is invalid");
                UsageStatistics.getInstance(context).countLocInfoNoValid();
                // A snapshot without cell or wifi is counted, and the round is retried after the
                // interval.
                if (intervalMs > 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(1), intervalMs);
                }
            }
        } else {
            //延迟定位等待wifi扫描
            Logger.info("LocationEngine", "wifi not refresh, wait wifi scan");
        }
    }

    /**
     * Marks a scan as pending and restarts the timeout timer before asking WifiMonitor to scan.
     * The returned value, whether the scan request was accepted, is only logged by callers.
     */
    private boolean scanWifi() {
        wifiScanPending = true;
        stopWifiTimer();
        startWifiTimer();
        UsageStatistics.getInstance(context).countWifiStart();
        return WifiMonitor.getInstance().startScan();
    }

    /**
     * A stale cell outside airplane mode triggers a forced fetch. In airplane mode the cell cache
     * is cleared, so stale cells are not used.
     */
    private void checkCellInfo() {
        CellMonitor cellMonitor = CellMonitor.getInstance();
        boolean currentCellValid = cellMonitor.isCurrentCellValid();
        boolean airplainMode = NetworkUtils.isAirplaneMode(context);
        if (!currentCellValid && !airplainMode) {
            Logger.debug("LocationEngine", "checkLocationInfo, cell not Fresh, force get");
            cellMonitor.fetchCurrentCell(true);
        } else {
            if (airplainMode) {
                Logger.debug("LocationEngine", "checkLocationInfo, airplan mode, cannot get cell");
                //in aeroplane mode,cell is close
                cellMonitor.clearCache();
            } else {
                Logger.debug("LocationEngine", "checkLocationInfo, cell Fresh");
            }
        }
    }

    /**
     * The scan status becomes doRequest's scanStat with isFirstLocation false, so a status of 2
     * locates without rechecking.
     */
    private void onWifiScanDone(int stat) {
        Logger.debug("LocationEngine", "Wifi Scan Down");
        stopWifiTimer();
        if (wifiScanPending) {
            wifiScanPending = false;
            doRequest(intervalMs, false, false, stat, singleShot);
        }
    }

    /**
     * isTimerOut true makes the single-shot path of checkLocationInfo clear the wifi cache and
     * locate with cells, instead of starting another scan.
     */
    private void onWifiScanTimeout() {
        Logger.info("LocationEngine", "Wifi Scan timeout");
        stopWifiTimer();
        UsageStatistics.getInstance(context).countWifiTimeout();
        if (wifiScanPending) {
            wifiScanPending = false;
            doRequest(intervalMs, true, false, -1, singleShot);
        }
    }

    /**
     * checkLocationInfo
     *
     * @return isOk, we can locate, else wait
     */
    private boolean checkLocationInfo(boolean isScanTimeout, boolean isFirstLocation, boolean singleShot) {
        boolean checkOk = true;
        boolean wifiFresh = WifiMonitor.getInstance().isScanFresh();//cache of result fresh?
        boolean btFresh = BluetoothScanner.getInstance().isCacheFresh();//cache of result fresh?
        boolean btEnabled = NlpConfig.getInstance().isBtEnabled();// bt is enabled from config?
        // Bluetooth discovery starts when Bluetooth is enabled in config, available and its cache
        // is stale, and the round does not wait for it.
        boolean scanBluetooth = (btEnabled &&
                BluetoothScanner.getInstance().isAvailable() && !btFresh);
        if (scanBluetooth) {
            BluetoothScanner.getInstance().startDiscovery(false);
        }
        if (wifiFresh) {
            Logger.debug("LocationEngine", "checkLocationInfo, Wifi Fresh");
            if (DeviceUtils.isLocationEnabled(context)) {
                checkCellInfo();
            }
        } else {
            if (!singleShot) {
                boolean isWifiAvailable = WifiMonitor.getInstance().isCacheFresh();
                Logger.debug("LocationEngine", "checkLocationInfo, isFirstLocation, isWifiAvailable = " + isWifiAvailable);
                if (isWifiAvailable) {
                    WifiMonitor.getInstance().updateCache();
                } else {
                    WifiMonitor.getInstance().clearCache();
                }
                if (DeviceUtils.isLocationEnabled(context)) {
                    checkCellInfo();
                }
                if (isFirstLocation) {
                    Logger.debug("LocationEngine", "checkLocationInfo, first location Wifi Scan " + scanWifi());
                }
            } else {
                if (isScanTimeout) {
                    Logger.debug("LocationEngine", "checkLocationInfo, Wifi scanTimeout");
                    WifiMonitor.getInstance().clearCache();
                    if (DeviceUtils.isLocationEnabled(context)) {
                        checkCellInfo();
                    }
                } else {
                    boolean wifiEnabled = WifiMonitor.getInstance().isWifiEnabled();
                    if (wifiEnabled) { // wifi enabled
                        checkOk = false;
                        Logger.debug("LocationEngine", "checkLocationInfo, Wifi Scan " + scanWifi());
                    } else {
                        Logger.debug("LocationEngine", "checkLocationInfo, Wifi disabled");
                        WifiMonitor.getInstance().clearCache();
                        if (DeviceUtils.isLocationEnabled(context)) {
                            checkCellInfo();
                        }
                    }
                }
            }
        }
        return checkOk;
    }

    private void reportLocation(LocationRecord record) {
        Location location = record.getLocation();
        if (callback != null) {
            Logger.debug("LocationEngine", "report position");
            // Location's copy constructor gives the callback its own object, so changes made by
            // the receiver do not reach the record.
            Location sendLocation = new Location(location);
            callback.onLocation(sendLocation);
        } else {
            Logger.error("LocationEngine", "report position failed : no callback");
        }
    }

    private void startWifiTimer() {
            // The timeout length comes from NlpConfig, read each time a scan starts.
            wifiScanTimer.schedule(NlpConfig.getInstance().getWifiScanTimeoutMs());

    }

    private void stopWifiTimer() {
        wifiScanTimer.cancel();
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4:
                    onWifiScanTimeout();
                    break;
                case 3:
                    // ScanCallback2 always sends the status boxed as an Integer, so the cast and
                    // unboxing hold.
                    int status = (Integer) message.obj;
                    onWifiScanDone(status);
                    break;
                // Only the repeat message reaches this case, and it runs a plain round with
                // scanStat -1.
                case 1:
                    doRequest(intervalMs, false, false, -1, singleShot);
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Forwards scan results to the handler, so they are processed on the looper thread. Connection
     * events are ignored.
     */
    private class ScanCallback2 implements WifiMonitor.WifiListener {

        @Override
        public void onScanDone(List<WifiInfo2> results, int status) {
            if (handler != null) {
                handler.obtainMessage(3, Integer.valueOf(status)).sendToTarget();
            }
        }

        @Override
        public void onConnected(WifiInfo2 info) {

        }

        @Override
        public void onDisconnected(WifiInfo2 info) {

        }
    }

    private WifiMonitor.WifiListener scanListener;

    /**
     * Takes a copy of the shared LocationInfo. If it has no wifi while wifi is enabled, the wifi
     * cache is refreshed and a second copy is taken. Every call increments the usage counters.
     */
    private LocationInfo selectLocationInfo() {

        LocationInfo locationInfo = LocationInfo.getInstance().copy();
        WifiMonitor wifiMonitor = WifiMonitor.getInstance();
        UsageStatistics.getInstance(context).countLocInfoNoClone();
        if (locationInfo != null && !locationInfo.wifiStatus.hasWifi()) {
            if (wifiMonitor != null && wifiMonitor.isWifiEnabled()) {
                UsageStatistics.getInstance(context).countWifiRepeat();
                WifiMonitor.getInstance().updateCache();
                locationInfo = LocationInfo.getInstance().copy();
            }
        }
        return locationInfo;
    }

    private static int lastState = -1;

    private Runnable wifiScanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null)
                handler.obtainMessage(4).sendToTarget();
        }
    };

    /**
     * With logDebug set, dumping also calls selectLocationInfo, so it updates usage counters and
     * may refresh the wifi cache.
     */
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        StringBuilder builder = new StringBuilder();
        builder.append("  UpdateTime:");
        builder.append(intervalMs);
        builder.append(";wifiScan:");
        builder.append(wifiScanPending);
        builder.append('\n');
        writer.append(builder);
        if (null != cellLocator)
            cellLocator.dump(fd, writer, args);
        LocationCacheWrapper.getInstance().dump(fd, writer, args);
        if (LocationSdk.logDebug) {
            BtStatus bs = LocationInfo.getInstance().btStatus.copy();
            LocationInfo info = selectLocationInfo();
            info.setBtStatus(bs);
            if (info != null)
                writer.append(new StringBuilder().append("  locationInfo:").append(info.toString()).append('\n'));
        }
    }
}
