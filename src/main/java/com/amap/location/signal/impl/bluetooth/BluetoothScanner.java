/*
 * Scans for nearby Bluetooth devices in two independent modes and hands the results to listeners.
 * A one-shot round, started by addListener, runs a low-latency LE scan and/or a classic discovery
 * according to bits 2 and 1 of requestFlags. Each part reports its collected devices once, clears
 * its bit and starts the other part if that bit is still set. A continuous mode, started by
 * register, feeds raw scan results to BeaconScanCallback on its own HandlerThread, which keeps the
 * latest result per address and pushes recent iBeacons to scanListener. Both modes share leScanner
 * and build device records through parseScanResult and fillBeaconFields.
 */
package com.amap.location.signal.impl.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.location.signal.impl.util.BeaconUtil;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.bluetooth.BleDevice;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.MacUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙扫描器，支持经典蓝牙搜索和低功耗扫描
 */
public class BluetoothScanner implements SensorHub {

    private static final String TAG = "bluetooth";

    //经典蓝牙扫描API
    private BluetoothAdapter adapter;
    /**
     * Guards updateReceiver so the receiver is registered at most once and is only unregistered
     * while registered; Android throws when unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered;
    private boolean discovering;
    //经典蓝牙扫描结果，按mac索引
    private Map<Long, BluetoothDevice2> classicResults = new ConcurrentHashMap<>();
    /**
     * Filled in the constructor with the found, discovery-started and discovery-finished actions
     * that discoveryReceiver passes to handleIntent.
     */
    private IntentFilter intentFilter = new IntentFilter();

    //ble扫描API
    private boolean leScanning;
    /**
     * Devices from the one-shot LE round, keyed by parsed MAC; written on workHandler by
     * leScanCallback and cleared at the start of each round.
     */
    private Map<Long, BluetoothDevice2> leResults = new ConcurrentHashMap<>();
    /**
     * Fetched lazily from the adapter and shared by the one-shot scan (leScanCallback) and the
     * continuous scan (leCallback).
     */
    private BluetoothLeScanner leScanner;

    /**
     * Continuous-mode callback; it owns its own thread and is started and stopped only through
     * register and unregister.
     */
    private BeaconScanCallback leCallback = new BeaconScanCallback();

    private SensorListener listener;
    //1为经典蓝牙，2为低功耗蓝牙
    private int requestFlags;
    /**
     * Set by register and cleared by unregister; read from the scan thread in processResult, which
     * copies it to a local first.
     */
    private TimedSensorListener scanListener;
    /**
     * All one-shot work runs on this executor: parsing of LE results, classic device updates and
     * the end-of-scan event.
     */
    private TaskExecutor workHandler;

    /**
     * The filter must hold its actions before updateReceiver first registers discoveryReceiver.
     */
    public BluetoothScanner() {
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        workHandler = AppHub.getExecutorFactory().createHandler(AppHub.getLooper(), new EventCallback() {
            @Override
            public void onEvent(int event, int subEvent, int arg0, Object obj) {
                // Event 100 is the one startLeScan schedules through tryAcquireWithTimeout; any
                // other event is ignored.
                if (event != 100) {
                    return;
                }
                //低功耗扫描结束，如果另外一块没有结束，等另外一块结束
                stopLeScan();
                // Runs after stopLeScan, so no more results are queued for leResults from this
                // scan while they are being copied.
                reportResults();
            }

            // Sends the LE list once per round, then clears bit 2 so a later reportClassicResults
            // does not restart the LE scan. With flags 3 this reports type 2, leaves flags at 1
            // and starts discovery.
            private synchronized void reportResults() {
                try {
                    if (listener == null) {
                        return;
                    }
                    if ((requestFlags & 2) == 2) {
                        // The copy gives the listener and EventHub a list that is not changed by
                        // later writes to leResults.
                        List<BluetoothDevice2> results = new ArrayList<>(leResults.values());

                        listener.onSensorData(2, results);
                        EventHub.dispatch(32L, 2, results);

                        requestFlags = requestFlags & (~2);
                    }

                    if ((requestFlags & 1) == 1) {
                        startDiscovery();
                    }
                } catch (Exception e) {
                    Logger.debugThrowable(TAG, e);
                }
            }
        });
    }

    @Override
    public boolean addListener(SensorListener s, Job executor) {
        // Only one listener is kept; a new call replaces the old one and the executor is ignored.
        // A round scans LE first when bit 2 is asked for; the report of each part starts the other.
        this.listener = s;
        requestFlags = s.getCount();
        // Example: flags 3 runs LE, reports it, clears to 1, runs discovery, reports it and clears
        // to 0, ending the round. Flags 1 skips straight to discovery; flags 0 starts nothing.
        if ((requestFlags & 2) == 2) {
            startLeScan();
        } else if ((requestFlags & 1) == 1) {
            startDiscovery();
        }
        return true;
    }

    @Override
    public boolean removeListener(SensorListener s) {
        // Stops receiving discovery broadcasts and ends the LE scan; failures are logged and
        // reported as false.
        try {
            //注销蓝牙广播
            updateReceiver(false);
            stopLeScan();
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        // Reflects permissions and an enabled adapter, not whether a scan is currently running.
        return isReady();
    }

    private synchronized boolean startDiscovery() {
        try {
            if (!isReady()) {
                return false;
            }

            // Each discovery starts from an empty map so a report only holds devices found in this
            // round.
            classicResults.clear();
            //注册蓝牙广播
            updateReceiver(true);
            //启动搜索
            adapter.startDiscovery();
            discovering = true;
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
        return true;
    }

    private synchronized boolean stopDiscovery() {
        try {
            if (!isReady()) {
                return false;
            }

            //注销蓝牙广播
            updateReceiver(false);
            discovering = false;

            //结束搜索
            adapter.cancelDiscovery();
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private synchronized boolean startLeScan() {
        try {
            // Without the permissions, an enabled adapter or LE hardware, no scan starts and the
            // round stays waiting; no report is sent for this part.
            if (!isReady() || !hasBleFeature()) {
                return false;
            }

            //获取低功耗扫描器
            leScanner = adapter.getBluetoothLeScanner();
            if (leScanner == null) {
                return false;
            }

            leResults.clear();
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // A null filter list accepts every advertisement; each result is posted to workHandler
            // by leScanCallback.
            leScanner.startScan(null, scanSettings, leScanCallback);

            leScanning = true;
            //低功耗扫描的时长在这里控制，扫描结束的消息覆盖之前旧的
            workHandler.setState(100);
            // When event 100 arrives, the constructor's callback stops this scan and reports
            // leResults, so the scan length is set by the last argument here.
            workHandler.tryAcquireWithTimeout(100, 0, 0, null, 10000);
            return true;
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    private synchronized boolean stopLeScan() {
        try {
            if (!isReady() || !hasBleFeature()) {
                return false;
            }

            //为了防止之前已经发出的扫描结束消息触发，这里去除一下
            workHandler.setState(100);
            //无论如何都要取消
            if (leScanner != null) {
                // The same callback object must be passed that startLeScan used, otherwise the
                // platform cannot match the running scan.
                leScanner.stopScan(leScanCallback);
                leScanning = false;
            } else {
                return false;
            }
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
        return true;
    }

    /**
     * Checks the platform feature string for LE support; any exception is treated as no support.
     */
    public boolean hasBleFeature() {
        try {
            PackageManager pm = SystemServiceHelper.getPackageManager();
            return pm.hasSystemFeature("android.hardware.bluetooth_le");
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
            return false;
        }
    }

    /**
     * 开启iBeacon低功耗扫描
     */
    @SuppressLint("MissingPermission")
    @Override
    public void register(TimedSensorListener s, Job executor) {
        try {
            if (!isReady() || !hasBleFeature()) {
                return;
            }

            // The listener is stored before scanning so processResult can deliver the first flush.
            scanListener = s;
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }
            if (leScanner != null) {
                // The callback thread is started before the scan, but results that arrive before
                // its looper has created scanHandler are dropped by onScanResult.
                leCallback.start();
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                leScanner.startScan(null, scanSettings, leCallback);
            }


        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }
    }

    /**
     * 关闭低功耗扫描
     */
    @SuppressLint("MissingPermission")
    @Override
    public void unregister(TimedSensorListener s) {
        try {
            // The scan is stopped only when the same checks as in register pass, while the thread
            // stop and listener clear always run so the callback state is reset.
            if (isReady() && hasBleFeature() && leScanner != null) {
                leScanner.stopScan(leCallback);
            }
            leCallback.stop();
            scanListener = null;
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }
    }

    @Override
    public List<BluetoothDevice2> getSensorData() {
        // Returns iBeacons from the continuous mode seen within the last second, not the one-shot
        // leResults.
        return leCallback.getRecentBeacons();
    }

    /**
     * Both permission checks must pass before the adapter is touched; the default adapter is
     * fetched once and cached, and a disabled adapter counts as not ready.
     */
    private boolean isReady() {
        if (!hasScanPermission()) {
            Logger.verbose(TAG, "no scan permission");
            return false;
        }
        if (!hasLocationPermission()) {
            Logger.verbose(TAG, "no loc permission");
            return false;
        }

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter != null && adapter.isEnabled();
    }

    private boolean hasScanPermission() {
        // From Android 12 (API level S) the runtime BLUETOOTH_SCAN permission is needed; older
        // releases need both BLUETOOTH and BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //扫描权限
            if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH_SCAN")) {
                return false;
            }
        } else {
            if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH")) {
                return false;
            }
            if (!PermissionUtil.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                return false;
            }
        }
        return true;
    }

    private boolean hasConnectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //连接权限
            return PermissionUtil.hasPermission("android.permission.BLUETOOTH_CONNECT");
        } else {
            return true;
        }
    }

    private boolean hasLocationPermission() {
        return PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Found devices are forwarded to workHandler, while the finished broadcast ends discovery and
     * reports the classic results directly on the receiver's thread.
     */
    private synchronized void handleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (Objects.equals(action, BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The connect permission is checked because the device calls that follow, such as
                // getType and getAddress, require it on Android 12 and later.
                if (device == null || !hasConnectPermission()) {
                    return;
                }
                //只有经典蓝牙，才进行处理
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    // When the intent has no RSSI extra, 127 is used; that value lies outside
                    // isValidRssi's range.
                    onDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 127));
                }
            } else if (Objects.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                //结束搜索
                stopDiscovery();
                //结果提交
                reportClassicResults();
            }
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }

    }

    /**
     * 这里同步处理，避免两个地方一起处理的问题
     */
    private synchronized void reportClassicResults() {
        // Mirrors reportResults: reports once, clears bit 1, and starts the LE scan if bit 2 is
        // still set. That only happens when discovery ran first, which addListener does not do, so
        // a round never repeats a part.
        if (listener != null) {
            if ((requestFlags & 1) == 1) {

                List<BluetoothDevice2> results = new ArrayList<>(classicResults.values());
                listener.onSensorData(1, results);
                EventHub.dispatch(32L, 1, results);

                requestFlags = requestFlags & (~1);
            }

            if ((requestFlags & 2) == 2) {
                startLeScan();
            }
        }
    }

    //低功耗蓝牙扫描器
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Parsing is moved from the scanner's callback thread onto workHandler, so leResults
            // is written from that executor.
            if (workHandler != null) {
                workHandler.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            return;
                        }
                        BluetoothDevice2 bleDevice = parseScanResult(result);

                        if (bleDevice != null) {
                            // A later advertisement from the same MAC replaces the earlier record,
                            // keeping one entry per device.
                            leResults.put(bleDevice.mac, bleDevice);
                        }
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.debug(TAG, "ble scan failed:" + errorCode);
        }
    };

    /**
     * Exceptions are caught here as well so a failing broadcast never escapes onReceive.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                handleIntent(intent);
            } catch (Exception t) {
                Logger.debugThrowable(TAG, t);
            }
        }
    };

    /**
     * Registration goes through the app context from AppHub, and failures are logged rather than
     * thrown.
     */
    private void updateReceiver(boolean register) {
        try {
            if (register) {
                if (!receiverRegistered) {
                    ((Context) AppHub.getContext()).registerReceiver(discoveryReceiver, intentFilter);
                    receiverRegistered = true;
                }
            } else {
                if (receiverRegistered) {
                    ((Context) AppHub.getContext()).unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
            }
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }
    }

    private void onDeviceFound(final BluetoothDevice device, final int rssi) {
        // The handler is copied to a local so the null check and the submit see the same executor.
        TaskExecutor handler = workHandler;
        if (handler != null) {
            handler.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(device.getAddress())) {
                            return;
                        }

                        // Reusing an existing record for the same MAC means a repeated sighting
                        // updates its RSSI instead of adding a duplicate.
                        long macVal = MacUtil.parseMac(device.getAddress());
                        BluetoothDevice2 bc = classicResults.get(macVal);
                        if (bc == null) {
                            bc = new BluetoothDevice2();
                        }

                        //填充信号
                        fillBeaconFields(device, bc, rssi, null, null);

                        classicResults.put(macVal, bc);
                    } catch (Exception t) {
                        Logger.debugThrowable(TAG, t);
                    }
                }
            });
        }
    }

    //通过区分ibeacon来获取信号
    private BluetoothDevice2 parseScanResult(ScanResult result) {
        // Returns an IBeaconDevice when BeaconUtil finds iBeacon data in the scan record,
        // otherwise a plain BleDevice; any exception yields null.
        try {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice bluetoothDevice = result.getDevice();

            //获取ibeacon数据
            byte[] ibaconData = BeaconUtil.getIBeaconData(scanRecord);

            BleDevice bd;
            if (ibaconData == null) {
                bd = new BleDevice();
            } else {
                bd = new IBeaconDevice();
            }

            fillBeaconFields(bluetoothDevice, bd, result.getRssi(), result, ibaconData);

            return bd;
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }
        return null;
    }

    /**
     * 填充蓝牙信号的各个字段
     */
    private void fillBeaconFields(BluetoothDevice bluetoothDevice, BluetoothDevice2 bd, int rssi, ScanResult result, byte[] ibeaconData) {
        // Missing device or record leaves the record unchanged. Classic devices pass a null result
        // and null iBeacon data, so only RSSI and MAC are filled for them.
        if (bluetoothDevice == null || bd == null) {
            return;
        }
        try {
            // The scan timestamp is converted from nanoseconds to milliseconds, for example
            // 5,000,000,000 ns becomes 5000; a zero timestamp leaves systemTickTime as it was.
            if (result != null && result.getTimestampNanos() != 0) {
                bd.systemTickTime = result.getTimestampNanos() / 1000000;
            }

            bd.rssi = rssi;
            bd.mac = MacUtil.parseMac(bluetoothDevice.getAddress());

            if (bd instanceof BleDevice && result != null) {
                // For LE records the RSSI passed in is replaced by the one read straight from the
                // scan result.
                bd.rssi = result.getRssi();
                //TxPower
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((BleDevice) bd).txPower = result.getTxPower();
                }
                if (result.getScanRecord() != null) {
                    ((BleDevice) bd).payload = result.getScanRecord().getBytes();
                }
            }

            if (bd instanceof IBeaconDevice) {
                bd.type = 10;
                if (result != null && result.getScanRecord() != null && !TextUtils.isEmpty(result.getScanRecord().getDeviceName())) {
                    bd.name = result.getScanRecord().getDeviceName();
                }
                if (ibeaconData != null) {
                    ((IBeaconDevice) bd).uuid = BeaconUtil.bytesToUuid(ibeaconData);
                    ((IBeaconDevice) bd).major = BeaconUtil.getMajor(ibeaconData);
                    ((IBeaconDevice) bd).minor = BeaconUtil.getMinor(ibeaconData);

                    ((IBeaconDevice) bd).txPower = BeaconUtil.getMeasuredPower(ibeaconData);
                }

                // Distance is computed only when both TX power and RSSI are in range; a value of
                // 127, such as the default RSSI used in handleIntent, fails the check.
                if (isValidRssi(((IBeaconDevice) bd).txPower) && isValidRssi(bd.rssi)) {
                    //根据发射功率和信号强度估算距离
                    ((IBeaconDevice) bd).distance = BeaconUtil.calcDistance(((IBeaconDevice) bd).txPower, bd.rssi);
                }
            }
        } catch (Exception t) {
            Logger.debugThrowable(TAG, t);
        }
    }

    /**
     * Accepts -127 through 126 inclusive, so 127 is excluded.
     */
    private boolean isValidRssi(int rssi) {
        return rssi >= -127 && rssi <= 126;
    }

    /**
     * Moves scan results off the platform callback thread onto a dedicated HandlerThread. There
     * they are kept in recentResults, flushed to scanListener and pruned, while a periodic task
     * restarts the scan when flushes stop.
     */
    private class BeaconScanCallback extends ScanCallback {

        private HandlerThread scanThread;
        private Handler scanHandler;

        private long lastFlushTime = 0;
        private long lastPruneTime = 0;

        /**
         * Keyed by address string, so each device keeps only its newest ScanResult.
         */
        private Map<String, ScanResult> recentResults = new ConcurrentHashMap<>();

        /**
         * Volatile because onScanResult reads it on the platform's callback thread while start and
         * stop change it under the lock.
         */
        private volatile boolean running = false;


        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (running) {
                try {
                    Handler handler = scanHandler;
                    // Results are dropped until the looper has created scanHandler, and after the
                    // thread has ended.
                    if (handler != null && handler.getLooper().getThread().isAlive()) {
                        handler.obtainMessage(1, result).sendToTarget();
                    }
                } catch (Exception t) {
                    Logger.reportError(t);
                }
            }
        }

        /**
         * A second start while running does nothing, so register can be called repeatedly without
         * creating extra threads.
         */
        private synchronized void start() {
            if (running) {
                return;
            }

            running = true;
            scanThread = new HandlerThread("IBeaconScanCallback") {
                @Override
                protected void onLooperPrepared() {
                    // If stop ran before the looper was ready, the thread quits here, because stop
                    // found no handler to quit.
                    if (!running) {
                        quit();
                        return;
                    }

                    scanHandler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1 && msg.obj != null) {
                                processResult((ScanResult) msg.obj);
                            }
                        }
                    };
                    // The first restart check runs 10 seconds after the thread is ready and then
                    // reschedules itself.
                    scanHandler.postDelayed(periodicRestart, 10000);
                }
            };
            scanThread.start();
        }

        private synchronized void stop() {
            if (!running) {
                return;
            }

            running = false;

            if (scanHandler != null) {
                scanHandler.removeCallbacksAndMessages(null);
                // Quitting the looper ends the HandlerThread, and clearing the handler makes
                // onScanResult drop further results.
                scanHandler.getLooper().quit();
                scanHandler = null;
            }
        }

        /**
         * Runs only on the scan thread, so lastFlushTime and lastPruneTime are touched by one
         * thread.
         */
        @SuppressLint("MissingPermission")
        private void processResult(ScanResult result) {
            try {
                if (result != null && result.getDevice() != null && !TextUtils.isEmpty(result.getDevice().getAddress())) {
                    recentResults.put(result.getDevice().getAddress(), result);
                }

                long now = System.currentTimeMillis();

                //距离上次回调超过1000ms才回调
                TimedSensorListener currentListener = scanListener;
                // A flush happens only when a result arrives more than 1000 ms after the last one;
                // with results at 0, 600 and 1100 ms only the first and the last flush.
                if (currentListener != null && (now - lastFlushTime > 1000)) {
                    List<BluetoothDevice2> results = getRecentBeacons();
                    currentListener.onSensorData(2, results);

                    EventHub.dispatch(32L, 10, results);
                    lastFlushTime = now;
                }

                //每2s清理一次超过1s未更新的结果
                if (now - lastPruneTime > 2000) {
                    // Keys are copied before iterating so removals do not change the set being
                    // walked.
                    Set<String> macs = new HashSet<>(recentResults.keySet());
                    long now2 = SystemClock.elapsedRealtimeNanos();
                    for (String mac : macs) {
                        final ScanResult lastResult = recentResults.get(mac);
                        // ScanResult timestamps count from boot in nanoseconds, like
                        // elapsedRealtimeNanos; a result from 10.0 s checked at 11.5 s is 1.5e9 ns
                        // old and is removed.
                        if ((now2 - lastResult.getTimestampNanos()) > 1000000000L) {
                            recentResults.remove(mac);
                        }
                    }
                    lastPruneTime = now;
                }
            } catch (Exception t) {
                Logger.reportError(t);
            }
        }


        /**
         * 获取最近1s内扫描到的iBeacon
         */
        public List<BluetoothDevice2> getRecentBeacons() {
            // Each call re-parses the stored results, so the returned records are new objects and
            // results older than one second are skipped even before pruning removes them.
            long now = SystemClock.elapsedRealtimeNanos();
            List<BluetoothDevice2> results = new ArrayList<>();
            try {
                //当前已读取的
                for (String mac : recentResults.keySet()) {
                    if (now - recentResults.get(mac).getTimestampNanos() < 1000000000L) {
                        BluetoothDevice2 device = parseScanResult(recentResults.get(mac));

                        // Plain BLE devices are kept in recentResults but only iBeacon records are
                        // returned.
                        if (device instanceof IBeaconDevice) {
                            results.add(device);
                        }
                    }
                }
            } catch (Exception t) {
                Logger.reportError(t);
            }
            return results;
        }


        /**
         * 定时检查：超过5s没有回调结果时重启扫描
         */
        private Runnable periodicRestart = new Runnable() {
            @Override
            public void run() {
                try {
                    if (running) {
                        //超过了5s没有更新了，重新启动一下
                        if (System.currentTimeMillis() - lastFlushTime > 5000 && leScanner != null) {
                            // Stopping and starting the same callback restarts a scan that stopped
                            // delivering results; the check uses lastFlushTime, so it also fires
                            // when scanListener is null and no flush ever happens.
                            leScanner.stopScan(leCallback);
                            leScanner.startScan(null, new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                    .build(), BluetoothScanner.this.leCallback);
                        }
                        // The task reschedules only while a handler exists, so stop ends the
                        // cycle.
                        Handler handler = scanHandler;
                        if (handler != null) {
                            handler.postDelayed(this, 10000);
                        }
                    }
                } catch (Exception e) {
                    Logger.reportError(e);
                }
            }
        };
    }

}
