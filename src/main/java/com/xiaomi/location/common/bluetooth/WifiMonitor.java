/*
 * Watches Wi-Fi through a broadcast receiver and turns each event into a message for a private
 * handler thread, which rebuilds the scan cache in locationInfo.wifiStatus, tracks the connected
 * access point and calls the registered listeners. Scan results can also start an asynchronous RTT
 * ranging request, whose distances come back through the same handler and are written into the
 * cached entries. The cache, currentWifi and scanEnabled are changed under lock, and the listener
 * list under its own monitor. init must run before getInstance returns an object, and start must
 * run before any broadcast or message is handled, since it creates the handler and registers the
 * receiver.
 */
package com.xiaomi.location.common.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.MacAddress;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.RangingRequest;
import android.net.wifi.rtt.RangingResult;
import android.net.wifi.rtt.RangingResultCallback;
import android.net.wifi.rtt.WifiRttManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.NetworkUtils;
import com.xiaomi.location.common.util.PermissionUtil;
import com.xiaomi.location.common.util.ReflectUtils;
import com.xiaomi.location.common.util.WifiUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * wifi监听器，通过系统broadcast监控wifi变化。
 * 
 * @note WifiListener回调会在不同的线程中执行。
 */
public class WifiMonitor {
    /**
     * this class provides interface for getting wifi information.
     * notice:WifiListener run on different threads。
     */
    public interface WifiListener {
        /**
         * called when wifis information are scan complete.
         * @param wifis scanned wifis
         * @param state wifi statuse
         */
        void onScanDone(List<WifiInfo2> wifis, int state);
        /**
         * called when has connected a wifi.
         * @param wifi the wifi that has been connected
         */
        void onConnected(WifiInfo2 wifi);
        /**
         * called when has disconnected a wifi.
         * @param wifi the wifi that has been disconnected
         */
        void onDisconnected(WifiInfo2 wifi);
    }
    /**
    * @param bssid  BSSID
    * @param ssid   SSID
    * @param distanceMm The distance in mm measured by RTT
    * @param distanceStdDevMm standard deviation of distance in mm measured by RTT
    * @param isRttRanging indicates ranging is success not
    */
    public class RttInfo {
        public String bssid;
        public String ssid;
        /**
         * Stays 0, like distanceStdDevMm, when the ranging callback reports a non-success status
         * for this access point.
         */
        public int distanceMm = 0;
        public int distanceStdDevMm = 0;
        /**
         * True only when the matching RangingResult had STATUS_SUCCESS.
         */
        public boolean rttRanging = false;

        public RttInfo(String bssid, String ssid,
                       int distanceMm, int distanceStdDevMm,
                       boolean isRttRanging) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.distanceMm = distanceMm;
            this.distanceStdDevMm = distanceStdDevMm;
            this.rttRanging = isRttRanging;
        }

        @Override
        public String toString() {
            return "RttInfos{" +
                    "BSSID='" + bssid + '\'' +
                    ", SSID='" + ssid + '\'' +
                    ", distanceMm=" + distanceMm +
                    ", distanceStdDevMm=" + distanceStdDevMm +
                    ", isRttRanging=" + rttRanging +
                    '}';
        }
    }

    private static final String TAG = "WifiMonitor";

    /**
     * What codes handled by WifiHandler; the receiver, handleNetworkChange and the ranging
     * callback post them.
     */
    private static final int MSG_NETWORK_CHANGE = 4;
    private static final int MSG_WIFI_CONNECTED = 2;
    private static final int MSG_WIFI_DISCONNECTED = 3;
    private static final int MSG_WIFI_SCAN_DONE = 1;
    private static final int MSG_WIFI_RTT_RANGING_DONE = 5;
    /**
     * Set once by init and null until then.
     */
    private static WifiMonitor instance;
    /**
     * Guards the shared wifiStatus fields: wifiList, currentWifi and scanEnabled.
     */
    private final Object lock = new Object();
    /**
     * When false, getAvailableWifis returns scan data without starting any ranging.
     */
    private boolean rttEnabled = false;
    /**
     * Refreshed from WifiRttManager.isAvailable in getAvailableWifis and on the RTT state
     * broadcast; here it is read only to build the failure log text.
     */
    private boolean rttAvailable;
    private HandlerThread handlerThread;
    private Handler handler;
    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Access points already sent for ranging, built by toWifiInfos, so excludeKnown can leave them
     * out of the next request.
     */
    private List<WifiInfo2> rangingResults = new ArrayList<>();
    private boolean started;
    private LocationInfo locationInfo;
    /**
     * Last known Wi-Fi connection state. The receiver and handleNetworkChange both compare against
     * it, so a repeated broadcast with the same state posts no new connect or disconnect message.
     */
    private boolean wifiConnected;
    /**
     * Starts at 0 and changes only when the ranging history is cleared.
     */
    private long lastRangingTime = 0;

    private final List<WifiListener> listeners;

    /**
     * Private; instances come only from init.
     */
    private WifiMonitor(Context ctx, LocationInfo info) {
        context = ctx;
        listeners = new ArrayList<>();
        locationInfo = info;
    }

    /**
     * @brief get WifiMonitor instance.
     * @warn WifiMonitor::init first.
     * @ret if WifiMonitor not instance return null.
     */
    public static WifiMonitor getInstance() {
        return instance;
    }

    /**
     * @param ctx context
     * @param info locationInfo
     * @brief init wifi monitor instance.
     */
    public static void init(Context ctx, LocationInfo info) {
        // The first call wins; later calls keep the existing instance and ignore their context and
        // info.
        if (null == instance) {
            instance = new WifiMonitor(ctx, info);
        }
    }

    public void clearCache() {
        synchronized (lock) {
            locationInfo.wifiStatus.reset();
        }
    }

    /**
     * @brief star service,register broadcast.
     */
    synchronized public void start() {
        // A second call returns at once, so only one handler thread is made and the receiver is
        // registered only once.
        if (started) return;
        started = true;

        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        // The handler is created before the receiver is registered, so onReceive always finds a
        // non-null handler.
        handlerThread = new HandlerThread("wifimonitor");
        handlerThread.start();
        handler = new WifiHandler(handlerThread.getLooper());

        // use broadcast to listen wifi
        IntentFilter mIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(
                WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older releases use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(wifiReceiver, mIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wifiReceiver, mIntentFilter);
        }
        // Seeds scanEnabled so it is set before the first scan broadcast arrives.
        synchronized (lock) {
            locationInfo.wifiStatus.scanEnabled = getWifiState();
        }
    }

    /**
     * @brief add wifi scan result callback.
     * @param l WifiListener where onConnected is called when Wi-Fi is connected.
     */
    public void addListener(WifiListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * @brief remove wifi scan result callback.
     * @param l WifiListener where onConnected is called when Wi-Fi is connected.
     */
    public void removeListener(WifiListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void setRttEnabled(boolean rttEnabled) {
        this.rttEnabled = rttEnabled;
    }

    /**
     * @param num need how much data.
     * @param filterPublic if need filter public wifi.
     * @return filtered or all num wifi data list.
     */
    public List<WifiInfo2> getWifiList(int num, boolean filterPublic) {
        // Cache first: when wifiStatus.wifiList is empty it reads fresh scan results instead,
        // which can also start RTT ranging. Entries are taken in list order until num is reached,
        // skipping public SSIDs when filterPublic is set. Example: num 3, five entries with the
        // second public and filterPublic true gives the first, third and fourth.
        List<WifiInfo2> returns = new ArrayList<>();
        List<WifiInfo2> wifis = null;
        if (locationInfo.wifiStatus.wifiList == null
                || locationInfo.wifiStatus.wifiList.isEmpty()) {
            wifis = getAvailableWifis();
        } else {
            wifis = DeviceUtils.sortedFingerprints(locationInfo.wifiStatus.wifiList);
        }

        if (wifis != null && wifis.size() > 0) {
            for (WifiInfo2 w : wifis) {
                if(filterPublic && WifiUtils.isPublicSsid(w.ssid))continue;
                if (returns.size() < num) returns.add(w);
            }
        }
        // The working list is cleared after selection; returns is a separate list holding the same
        // WifiInfo2 objects.
        wifis.clear();
        return returns;
    }

    /**
     * @brief call system api to scan wifi,the result is return by broadcast.
     */
    @SuppressLint("MissingPermission")
    public boolean startScan() {
        // Returns false if the system call throws. Results arrive later through
        // SCAN_RESULTS_AVAILABLE_ACTION and handleWifiScanDone, not through this return value.
        boolean result = false;
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        Logger.debug(TAG, "Wifi Scan started");
        try {
            result = wifiManager.startScan();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * update wifi cache.
     */
    public void updateCache() {
        // Only fills an empty cache; a non-empty cache is left untouched, including its
        // scanEnabled value.
        if (locationInfo.wifiStatus.wifiList != null &&
                !locationInfo.wifiStatus.wifiList.isEmpty()) {
            return;
        }
        List<WifiInfo2> wifis = getAvailableWifis();
        if (null == wifis || wifis.isEmpty()) {
            //clear the cache if the result is empty.
            synchronized (lock) {
                locationInfo.wifiStatus.wifiList.clear();
            }
            return;
        }
        // Keyed by BSSID, so if two scan entries share a BSSID the later one replaces the earlier.
        Map<String, WifiInfo2> newMap = new ConcurrentHashMap<>();
        for (WifiInfo2 wifi : wifis) {
            newMap.put(wifi.bssid, wifi);
        }
        // Clear and putAll run under one lock hold, so any reader that takes lock sees either the
        // old set or the new set.
        synchronized (lock) {
            locationInfo.wifiStatus.wifiList.clear();
            locationInfo.wifiStatus.wifiList.putAll(newMap);
            locationInfo.wifiStatus.scanEnabled = getWifiState();
        }
    }


    /**
     * @return 2 if wifi is enabled, 1 if wifi is disabled but scanning is available, 0 otherwise.
     */
    @SuppressLint("MissingPermission")
    public int getWifiState() {
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        // The result is the enabled flag plus a scan flag. Enabled gives 1+1=2. Disabled with
        // scan-always-available gives 0+1=1. Disabled without it gives 0+0=0. Below JELLY_BEAN_MR2
        // a disabled radio still gives 1, because scanState keeps its default.
        int state = wifiManager.isWifiEnabled() ? 1 : 0;
        int scanState = 1;
        if (state == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean scanable = wifiManager.isScanAlwaysAvailable();
            if (!scanable) {
                scanState = 0;
            }
        }
        //scan availability is counted on top of the enabled state
        return state + scanState;
    }

    /**
     * Converts the system scan results into sorted WifiInfo2 entries. It returns an empty list
     * when no scan is needed, fine location permission is missing, the call throws, or the system
     * reports no results. When rttEnabled is set, it also starts a ranging request whose results
     * reach the handler later.
     */
    private List<WifiInfo2> getAvailableWifis() {
        List<WifiInfo2> ret = new ArrayList<WifiInfo2>();
        if (!DeviceUtils.isWifiScanNeeded(context)) {
            Logger.warn(TAG, "no need getAvailableWifis");
            return ret;
        }
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        List<ScanResult> list = null;
        try {
            if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                list = wifiManager.getScanResults();
            } else {
                Logger.warn(TAG, "no permission to get scanresult!");
                return ret;
            }
        } catch (Exception e) {
            Logger.error(TAG, "scanresult list e:" + e.toString());
            return ret;
        }
        if (list == null || list.isEmpty()) {
            Logger.warn(TAG, "available wifis has none");
            return ret;
        }

        // The connected BSSID and SSID are snapshotted under lock, so the per-entry connected test
        // uses one consistent pair.
        String connected = null;
        String connectedSsid = null;
        synchronized (lock) {
            if (null != locationInfo.wifiStatus.currentWifi
                    && null != locationInfo.wifiStatus.currentWifi.bssid) {
                connected = locationInfo.wifiStatus.currentWifi.bssid;
                connectedSsid = locationInfo.wifiStatus.currentWifi.ssid;
            }
        }

        WifiRttManager wifiRttManager = null;
        for (ScanResult scanResult : list) {
            // Entries whose BSSID is one of four fixed placeholder values are dropped.
            if ("00:00:00:00:00:00".equals(scanResult.BSSID) || "restore".equals(scanResult.BSSID) ||
                    "000000000000".equals(scanResult.BSSID) || "00-00-00-00-00-00".equals(scanResult.BSSID))
                continue;
            // An entry is marked connected when its BSSID equals the current one ignoring case,
            // and its SSID also matches ignoring case, or both SSIDs are null.
            boolean isconnect = (connected != null && connected.equalsIgnoreCase(scanResult.BSSID) &&
                    (connectedSsid != null && scanResult.SSID != null && connectedSsid.equalsIgnoreCase(scanResult.SSID) ||
                            connectedSsid == null && scanResult.SSID == null)) ? true : false;
            WifiInfo2 wifi = new WifiInfo2(scanResult.BSSID,
                    scanResult.SSID,
                    scanResult.level, isconnect,
                    scanResult.frequency);
            // is80211mcResponder exists only from API 23, so older devices never mark an entry as
            // RTT-capable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wifi.setRtt(scanResult.is80211mcResponder());
            }
            ret.add(wifi);
        }
        // The order set here decides which entries the first-N cuts in getWifiList and
        // handleWifiScanDone keep.
        DeviceUtils.sortFingerprints(ret);

        Logger.debug(TAG, rttEnabled ? "run rtt" : "not run rtt");
        if (rttEnabled) {
            // The do-while(false) acts as a breakable block. break leaves as soon as a
            // WifiRttManager is obtained, and an exception only logs and falls out.
            do {
                if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)) {
                    try {
                        Object object = this.context.getApplicationContext().getSystemService(Context.WIFI_RTT_RANGING_SERVICE);
                        if ((object instanceof WifiRttManager)) {
                            wifiRttManager = (WifiRttManager) object;
                            // isAvailable needs API 28; below that rttAvailable is forced to
                            // false.
                            if(Build.VERSION.SDK_INT >= 28){
                                rttAvailable = wifiRttManager.isAvailable();
                            }else{
                                rttAvailable = false;
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "service rtt e:" + e.toString());
                    }
                }
            } while (false);

            // Ranging is attempted only when the feature check and the service lookup both
            // succeeded.
            if (null != wifiRttManager) {
                try {
                    // This executor runs the callback directly on whatever thread the RTT service
                    // delivers it on. The results are then posted to handler, so the wifiList
                    // update happens on the handler thread.
                    Executor executor = new Executor() {
                        public void execute(Runnable command) {
                            command.run();
                        }
                    };
                    // Access points already in rangingResults are removed before selection, so
                    // each ranging round targets new ones.
                    DeviceUtils.sortScanResults(list);
                    List<ScanResult> scanResults =
                            DeviceUtils.excludeKnown(list, rangingResults);

                    // getMaxPeers caps how many access points selectScanResults may put in one
                    // request; the connected pair is passed so selection can take it into account.
                    if(Build.VERSION.SDK_INT >= 28){
                        List<ScanResult> resultList = DeviceUtils.selectScanResults(
                                scanResults, RangingRequest.getMaxPeers(), connected,
                                connectedSsid);
                        scanResults.clear();
                        if (resultList != null && resultList.size() > 0) {
                            // Already ranged access points are kept in rangingResults so
                            // excludeKnown skips them. The history is dropped once more than 300
                            // s (300 * 1000 ms) have passed since lastRangingTime, and
                            // lastRangingTime is only set when that reset happens.
                            if (rangingResults != null && rangingResults.size() > 0) {
                                // Example: lastRangingTime 1,000,000 ms and now 1,250,000 ms gives
                                // an interval of 250,000, which is not above 300,000, so the
                                // history stays and those access points remain excluded. At
                                // 1,300,001 ms the history is cleared and the timer restarts.
                                // Because the timer starts at 0, the first check usually clears at
                                // once.
                                long interval =
                                        SystemClock.elapsedRealtime() - lastRangingTime;
                                if (interval > 300 * 1000) {
                                    rangingResults.clear();
                                    lastRangingTime =
                                            SystemClock.elapsedRealtime();
                                }
                            }

                            // Targets are recorded before ranging finishes, so an access point
                            // counts as ranged even if the request later fails.
                            rangingResults.addAll(toWifiInfos(resultList));
                            RangingRequest.Builder builder = new RangingRequest.Builder();
                            builder.addAccessPoints(resultList);
                            RangingRequest rangingRequest = builder.build();
                            // One result list per request; it is handed to the handler whole,
                            // after every returned result has been matched.
                            final List<RttInfo> rttResults = new ArrayList<>();
                            final List<ScanResult> results = resultList;
                            wifiRttManager.startRanging(rangingRequest, executor,
                                    new RangingResultCallback() {
                                        @Override
                                        public void onRangingFailure(int code) {
                                            // A failure is only logged; the cache keeps its
                                            // previous distances.
                                            String fail = "no case " + code;
                                            // Any other code is logged as is.
                                            if (code == RangingResultCallback.STATUS_CODE_FAIL) {
                                                fail = "code fail!";
                                            } else if (code == RangingResultCallback.STATUS_CODE_FAIL_RTT_NOT_AVAILABLE) {
                                                fail = "rtt not being available!(" +
                                                        rttAvailable + ")!";
                                            }

                                            Logger.debug(TAG, "ranging fail case:" + fail);
                                        }

                                        @Override
                                        public void onRangingResults(List<RangingResult> list) {
                                            Logger.debug(TAG, "ranging results size:" +
                                                    (list != null ? list.size() : "null"));
                                            if (null != list && null != list && !list.isEmpty()) {
                                                try {
                                                    int len = list.size();
                                                    for (int i = 0; i < len; i++) {
                                                        RangingResult rangingResult = list.get(i);
                                                        MacAddress macAddress = rangingResult.getMacAddress();
                                                        // Each ranging result is matched to its scan target
                                                        // by MAC address; one with no target is skipped.
                                                        ScanResult target = null;
                                                        for (ScanResult r : results) {
                                                            // If several targets share a MAC, the last match is
                                                            // used. An exception inside this loop, for example
                                                            // from MacAddress.fromString on a BSSID it cannot
                                                            // parse, lands in the catch below, and no message is
                                                            // sent for that batch.
                                                            if (MacAddress.fromString(r.BSSID).equals(macAddress)) {
                                                                target = r;
                                                            }
                                                        }
                                                        if (target == null) {
                                                            continue;
                                                        }
                                                        String bssid = target.BSSID;
                                                        String ssid = target.SSID;

                                                        final boolean rangingSucceeded =
                                                                (rangingResult.getStatus() == RangingResult.STATUS_SUCCESS);
                                                        // Distances are read only on success; failed entries
                                                        // still produce an RttInfo with zeros so the failure
                                                        // is recorded.
                                                        int distanceMm = rangingSucceeded ? rangingResult.getDistanceMm() : 0;
                                                        int distanceStdDevMm = rangingSucceeded ? rangingResult.getDistanceStdDevMm() : 0;

                                                        RttInfo rttInfo = new RttInfo(bssid, ssid, distanceMm, distanceStdDevMm, rangingSucceeded);
                                                        rttResults.add(rttInfo);
                                                    }

                                                    // The direct executor runs this callback on the
                                                    // ranging service's delivery thread, so the cache
                                                    // update is posted to the handler thread instead of
                                                    // being done here.
                                                    Message message =
                                                            handler.obtainMessage(MSG_WIFI_RTT_RANGING_DONE,
                                                                    rttResults);
                                                    handler.sendMessage(message);
                                                } catch (Exception e) {
                                                    Logger.error(TAG, "ranging results e:" + e.toString());
                                                }

                                            }
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "rtt ranging e:" + e.toString());
                }
            }
        }
        list.clear();
        return ret;
    }

    /**
     * Runs on the handler thread. It copies distances onto the cached entries with the same BSSID
     * key and onto currentWifi when both BSSID and SSID match. It does nothing when the cache map
     * is null or the result list is null or empty.
     */
    private void applyRangingResults(List<RttInfo> rttResults) {
        if (null == locationInfo.wifiStatus.wifiList ||
                null == rttResults || rttResults.isEmpty()) {
            return;
        }

        synchronized (lock) {
            int len = rttResults.size();
            for (int i = 0; i < len; i++) {
                RttInfo rttInfo = rttResults.get(i);
                if (rttInfo == null) {
                    continue;
                }

                // Only access points already in wifiList receive distances. Results for BSSIDs that
                // have since dropped out of the cache are ignored.
                WifiInfo2 wifiInfo2 = locationInfo.wifiStatus.wifiList.get(rttInfo.bssid);
                if (wifiInfo2 == null) {
                    continue;
                }

                wifiInfo2.setDistanceMm(rttInfo.distanceMm);
                wifiInfo2.setDistanceStdDevMm(rttInfo.distanceStdDevMm);
                // currentWifi is always built with a non-null BSSID and an unquoted SSID, so it
                // compares directly with the scan-derived RttInfo values.
                if (locationInfo.wifiStatus.currentWifi != null &&
                        locationInfo.wifiStatus.currentWifi.bssid.equalsIgnoreCase(rttInfo.bssid) &&
                        locationInfo.wifiStatus.currentWifi.ssid.equalsIgnoreCase(rttInfo.ssid)) {
                    locationInfo.wifiStatus.currentWifi.setDistanceMm(rttInfo.distanceMm);
                    locationInfo.wifiStatus.currentWifi.setDistanceStdDevMm(rttInfo.distanceStdDevMm);

                }
            }
        }
    }

    /**
     * Posts a connect or disconnect message only when the active network is Wi-Fi and its
     * connected state differs from wifiConnected.
     */
    private void handleNetworkChange() {
        // if wifi is connected,then it is handled by MSG_WIFI_CONNECTED
        // if mobile is connectd,then it cause no outer-call
        // if mobile is connectd but hotspot is enabled,it cause no outer-call
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        // With no active network, info is null and nothing happens here; a Wi-Fi drop is then
        // reported only by NETWORK_STATE_CHANGED_ACTION in the receiver.
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context, connectivityManager);
        if (info != null) {
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }

            boolean hasConnected = info.isConnected();
            if (wifiConnected != hasConnected) {
                wifiConnected = hasConnected;
                int type = hasConnected ? MSG_WIFI_CONNECTED :
                        MSG_WIFI_DISCONNECTED;
                // Queued on the same handler, so it runs after the current message finishes.
                handler.sendEmptyMessage(type);
            }
        }
    }

    /**提示WifiListener，在scan的结果变更后，可用的wifiList已经遍历完毕
     */
    private void handleWifiScanDone(boolean resultsUpdated) {
        List<WifiInfo2> retList = new ArrayList<WifiInfo2>();
        if (!resultsUpdated) {
            //结果未更新，以空列表通知
            notifyListeners(2, retList);
            return;
        }
        List<WifiInfo2> list = getAvailableWifis();
        if (null == list || list.isEmpty()) {
            Logger.warn(TAG, "getScanResults has none");
            synchronized (lock) {
                locationInfo.wifiStatus.wifiList.clear();
            }
            notifyListeners(0, retList);
            return;
        }
        // Only the first needWifiCount entries of the sorted list are passed on to listeners.
        int needWifiCount = LocationSdk.getMaxScanWifiCount();
        Map<String, WifiInfo2> newMap = new ConcurrentHashMap<>();
        int commonSize = 0;
        int size = 0;
        for (WifiInfo2 wifi : list) {
            newMap.put(wifi.bssid, wifi);
            // Checked against the old cache before it is replaced, so commonSize counts access
            // points seen in both the previous and the current scan.
            if (locationInfo.wifiStatus.wifiList.containsKey(wifi.bssid)) {
                commonSize++;
            }
            if (retList.size() < needWifiCount) {
                retList.add(wifi);
            }
            size++;
        }

        // size is at least 1 here because of the empty check above, so the division is defined.
        // Example: 8 access points with 1 already cached gives 0.125, so state 0; with 2 cached it
        // gives 0.25, which is not below the limit, so state 1. When the old cache was empty, the
        // overlap is 0 and state is 0.
        float overlapRate = (float) commonSize / (float) size;
        int state = 1;
        //匹配比例小于0.25，则认为当前wifi状态错误
        if (overlapRate < 0.25f) {
            state = 0;
        }

        synchronized (lock) {
            locationInfo.wifiStatus.wifiList.clear();
            locationInfo.wifiStatus.wifiList.putAll(newMap);
            locationInfo.wifiStatus.scanEnabled = getWifiState();
        }
        // Listeners are called after the cache swap and outside lock, so a callback that reads the
        // cache sees the new set.
        notifyListeners(state, retList);
        Logger.debug(TAG, "handleWifiScanDone , wifiListState : " + state);
        // retList holds its own references, so clearing the source list does not empty what
        // listeners received.
        list.clear();
    }

    /**
     * Callbacks run on the handler thread while the listeners monitor is held; addListener or
     * removeListener from another thread waits until every callback returns.
     */
    private void notifyListeners(int state, List<WifiInfo2> retList) {
        synchronized (listeners) {
            for (WifiListener l : listeners) {
                l.onScanDone(retList, state);
            }
        }
    }

    /**
     * Builds currentWifi from the system connection info and fills its frequency from scan data.
     * It returns without any change when the connection info, its BSSID or its SSID is null.
     */
    private void handleWifiConnected() {
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getBSSID() == null ||
                wifiInfo.getSSID() == null) return;

        saveConnectedBssid(wifiInfo);

        List<ScanResult> list = null;
        // Stays -1 when the connected access point is not found in the scan data; that value then
        // becomes the frequency of currentWifi.
        int find = -1;
        // WifiInfo.getSSID wraps UTF-8 SSIDs in double quotes, while scan SSIDs are unquoted, so
        // the quotes are stripped before comparing.
        String ssid = stripQuotes(wifiInfo.getSSID());
        // With an empty cache the system scan list is searched directly. Otherwise a copy of the
        // cache is taken under lock and searched outside it.
        if (locationInfo.wifiStatus.wifiList == null ||
                locationInfo.wifiStatus.wifiList.isEmpty()) {
            list = null;
            try {
                if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    list = wifiManager.getScanResults();
                } else {
                    Logger.warn(TAG, "no permission to get scanresult!");
                }
            } catch (Exception e) {
                Logger.error(TAG, "scanresult e:" + e.toString());
            }

            if (null != list) {
                for (ScanResult scanResult : list) {
                    if (scanResult.BSSID.equalsIgnoreCase(wifiInfo.getBSSID()) &&
                            scanResult.SSID.equalsIgnoreCase(ssid)) {
                        find = scanResult.frequency;
                        break;
                    }
                }
            }
        } else {
            Map<String, WifiInfo2> newList = null;
            synchronized (lock) {
                newList = locationInfo.wifiStatus.copyWifiList();
            }
            for (Map.Entry<String, WifiInfo2> entry : newList.entrySet()) {
                WifiInfo2 wifi = entry.getValue();
                if (wifi.bssid.equalsIgnoreCase(wifiInfo.getBSSID()) &&
                        wifi.ssid.equalsIgnoreCase(ssid)) {
                    find = wifi.frequency;
                    break;
                }
            }
        }
        // RSSI comes from the connection info, not the scan, and the entry is flagged as
        // connected.
        WifiInfo2 connectWifi = new WifiInfo2(wifiInfo.getBSSID(), ssid,
                wifiInfo.getRssi(), true, find);
        synchronized (lock) {
            locationInfo.wifiStatus.currentWifi = connectWifi;
        }
        synchronized (listeners) {
            for (WifiListener l : listeners) {
                l.onConnected(connectWifi);
            }
        }
    }

    /**
     * Returns true when the DHCP gateway matches one of two fixed addresses, or when the
     * reflective getMeteredHint call returns true for a connection with a non-empty BSSID.
     */
    public boolean isHotspotOrMetered() {
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        boolean isHotSpot = false;
        android.net.DhcpInfo dhcpInfo = null;
        if (null != wifiManager) {
            dhcpInfo = wifiManager.getDhcpInfo();
        }
        String gatewayIp = "";
        if (dhcpInfo != null) {
            gatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
            if ("192.168.43.1".equals(gatewayIp) ||
                    "172.20.10.1".equals(gatewayIp)) {
                isHotSpot = true;
            }
        }

        boolean metered = false;

        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        // The method is looked up by reflection; if it is not found or returns null, metered stays
        // false.
        Method method = ReflectUtils.getMethod(
                "android.net.wifi.WifiInfo", "getMeteredHint");
        if (null != info && null != method) {
            Object meteredHint = ReflectUtils.invoke(method, info, new Object[0]);
            String bssid = info.getBSSID();
            if (null != meteredHint &&
                    !TextUtils.isEmpty(bssid)) {
                metered = (Boolean) meteredHint;
            }
        }
        return isHotSpot || metered;
    }

    /**
     * Stores, per SSID, a comma-joined list of the BSSIDs seen connected in the private
     * preferences file "connected_wifi". Example for SSID home: BSSID a stores "a", then b stores
     * "a,b", and a again leaves it unchanged. Duplicates are detected by substring, and an empty
     * SSID or BSSID is skipped.
     */
    private void saveConnectedBssid(android.net.wifi.WifiInfo wifiInfo) {
        String bssid = wifiInfo.getBSSID();
        String ssid = stripQuotes(wifiInfo.getSSID());
        if (ssid == null || ssid.isEmpty() || bssid == null || bssid.isEmpty()) {
            return;
        }
        try {
            SharedPreferences sharedPref =
                    context.getSharedPreferences("connected_wifi", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            String exist = sharedPref.getString(ssid, "");
            if (exist != null && !exist.isEmpty()) {
                if (!exist.contains(bssid)) {
                    editor.putString(ssid, exist + "," + bssid);
                    editor.commit();
                }
            } else {
                editor.putString(ssid, bssid);
                editor.commit();
            }
        } catch (Exception e) {
            Logger.error(TAG, "get pre fail e:" + e.toString());
        }
    }

    /**
     * Strips one pair of surrounding quotes: "\"ab\"" becomes "ab". A lone quote character is
     * returned unchanged because of the length check, and null stays null.
     */
    private static String stripQuotes(String ssid) {
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Listeners receive a copy of currentWifi, and currentWifi is then cleared, so a second
     * disconnect message finds it null and notifies no one. Here lock is taken before the
     * listeners monitor; other code takes the listeners monitor alone.
     */
    private void notifyDisconnected() {
        synchronized (lock) {
            if (null != locationInfo.wifiStatus.currentWifi) {
                synchronized (listeners) {
                    WifiInfo2 wifiInfo = locationInfo.wifiStatus.copyCurrentWifi();
                    if (wifiInfo != null) {
                        for (WifiListener l : listeners) {
                            l.onDisconnected(wifiInfo);
                        }
                    }
                }
                locationInfo.wifiStatus.currentWifi = null;
            }
        }
    }

    /**
     * updateTime is an elapsedRealtime value set by the receiver only for updated scan results; it
     * is 0 before the first one.
     */
    public long getLastScanTime() {
        return locationInfo.wifiStatus.updateTime;
    }

    /**
     * Connected uses getTimeoutMs, otherwise getShortTimeoutMs.
     */
    private int getScanInterval(boolean isConnected) {
        int interval = LocationSdk.getShortTimeoutMs();
        if (isConnected) {
            interval = LocationSdk.getTimeoutMs();
        }
        return interval;
    }

    /**计算时间戳时间距离规定时间是否一致
     */
    private boolean isWithin(long time, long duration) {
        // The absolute difference means a time stamp ahead of now also counts as within the
        // duration.
        return Math.abs(SystemClock.elapsedRealtime() - time) <= duration;
    }

    /**
     * Returns false before any updated scan. The interval used is the connected one only when
     * Wi-Fi is connected and the network is neither a hotspot nor metered.
     */
    public boolean isScanFresh() {
        long lastScanTime = getLastScanTime();
        if (lastScanTime <= 0)
            return false;
        int duration = getScanInterval(wifiConnected && !isHotspotOrMetered());
        return isWithin(getLastScanTime(), duration);
    }

    /**
     * Unlike isScanFresh, a zero time stamp is not rejected, so before any scan this is true only
     * while the elapsed time since boot is within the TTL.
     */
    public boolean isCacheFresh() {
        long duration = LocationSdk.getDefaultCacheTtl();
        return isWithin(getLastScanTime(), duration);
    }

    /**
     * Also returns true when the radio is off but scan-always-available is on, from
     * JELLY_BEAN_MR2; this matches getWifiState returning a non-zero value.
     */
    public boolean isWifiEnabled() {
        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        boolean enable = wifiManager.isWifiEnabled();
        if (!enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                boolean scanable = wifiManager.isScanAlwaysAvailable();
                enable = !scanable ? false : true;
            }
        }
        return enable;
    }

    /**
     * Runs every handled event on the "wifimonitor" thread one at a time, so cache rebuilds,
     * connection handling and ranging updates never overlap.
     */
    private class WifiHandler extends Handler {
        public WifiHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            int arg = msg.what;
            switch (arg) {
                case MSG_WIFI_SCAN_DONE:
                    // The receiver always sends a Boolean for this code.
                    boolean b = (Boolean) msg.obj;
                    handleWifiScanDone(b);
                    break;
                case MSG_WIFI_CONNECTED:
                    handleWifiConnected();
                    break;
                case MSG_WIFI_DISCONNECTED:
                    notifyDisconnected();
                    break;
                case MSG_NETWORK_CHANGE:
                    handleNetworkChange();
                    break;
                case MSG_WIFI_RTT_RANGING_DONE:
                    // The ranging callback always sends a List of RttInfo for this code.
                    List<RttInfo> list = (List<RttInfo>) msg.obj;
                    applyRangingResults(list);
                    break;
                default:
                    Logger.warn(TAG, "unknown message type");
                    break;
            }
        }
    }

    /**
     * Only reads intent extras and posts messages; the scanning, cache and listener work happens
     * on the handler thread.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "receive broadcast action:" + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                handler.sendEmptyMessage(MSG_NETWORK_CHANGE);
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                boolean resultsUpdated =
                        intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
                Logger.info(TAG, "receive Broadcast SCAN_RESULTS_AVAILABLE_ACTION,updated:" + resultsUpdated);
                if (resultsUpdated) {
                    final long now = SystemClock.elapsedRealtime();
                    // Stamped only for updated results, so isScanFresh and isCacheFresh ignore
                    // broadcasts that bring no new data.
                    locationInfo.wifiStatus.updateTime = now;
                }

                Message msg = handler.obtainMessage(MSG_WIFI_SCAN_DONE,
                        resultsUpdated);
                handler.sendMessage(msg);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean hasConnected = info != null && info.isConnected();
                // Same edge test as handleNetworkChange. Both paths write wifiConnected, so
                // whichever sees a change first posts the message and the other skips it.
                if (wifiConnected != hasConnected) {
                    wifiConnected = hasConnected;
                    int type = hasConnected ? MSG_WIFI_CONNECTED :
                            MSG_WIFI_DISCONNECTED;
                    handler.sendEmptyMessage(type);
                }
            } else if (action.equals(WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED)) {
                // Only refreshes rttAvailable; it does not start or stop ranging.
                if (WifiMonitor.this.context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)) {
                    try {
                        Object object = WifiMonitor.this.context.getApplicationContext().getSystemService(Context.WIFI_RTT_RANGING_SERVICE);
                        if ((object instanceof WifiRttManager)) {
                            WifiRttManager manager = (WifiRttManager) object;
                            if (Build.VERSION.SDK_INT >= 28) {
                                rttAvailable = manager.isAvailable();
                            } else {
                                rttAvailable = false;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "service broad rtt e:" + e.toString());
                    }
                }
            }
        }
    };

    /**
     * Builds history entries for rangingResults with RSSI -1, not connected and frequency -1; only
     * BSSID and SSID carry information.
     */
    private List<WifiInfo2> toWifiInfos(List<ScanResult> resultList) {
        List<WifiInfo2> wifiInfos = new ArrayList<>();
        int len = resultList.size();
        for (int i = 0; i < len; i++) {
            ScanResult scanResult = resultList.get(i);
            WifiInfo2 wifi = new WifiInfo2(
                    scanResult.BSSID,
                    scanResult.SSID,
                    -1, false, -1);
            wifiInfos.add(wifi);
        }

        return wifiInfos;
    }
}
