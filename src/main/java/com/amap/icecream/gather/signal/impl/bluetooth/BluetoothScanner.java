/*
 * Collects nearby Bluetooth devices in three ways: classic discovery driven by system broadcasts,
 * a BLE batch scan bounded by a handler event, and a continuous BLE scan that reports only iBeacon
 * records at a throttled rate. Broadcasts and scan callbacks post their work to one task handler,
 * which fills per-MAC maps with records built by fillRecord. Map contents go to the SensorListener
 * and to EventHub, with type 1 for classic results and 2 for BLE batch results. The bits of
 * pendingFlags chain the two batch scans: when one finishes and clears its bit, the other starts
 * if its bit is still set. Every scan entry point first passes checkPrerequisites.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import android.Manifest;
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
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.icecream.gather.signal.impl.helper.IBeaconParser;
import com.amap.icecream.gather.signal.impl.helper.PermissionHelper;
import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BleDevice;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.MacUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothScanner implements SensorHub {

    private boolean receiverRegistered;
    /**
     * Classic discovery results keyed by the MAC parsed to a long; cleared at each discovery
     * start, so one report holds a single discovery round.
     */
    private Map<Long, BluetoothDevice2> classicDevices = new ConcurrentHashMap<>();
    private boolean discovering;
    private IntentFilter discoveryFilter;
    private TaskExecutor handler;
    private SensorListener listener;
    /**
     * Bit 1 requests a classic discovery report and bit 2 a BLE batch report; each flush clears
     * only the bit it delivered.
     */
    private int pendingFlags;
    private BluetoothAdapter adapter;
    private boolean leScanning;
    private BluetoothLeScanner leScanner;
    /**
     * BLE batch results keyed by parsed MAC; a later advertisement from the same device replaces
     * its earlier record.
     */
    private Map<Long, BluetoothDevice2> leDevices = new ConcurrentHashMap<>();
    /**
     * Listener for the continuous iBeacon scan; while it is null, that scan's callback drops every
     * result.
     */
    private TimedSensorListener classicListener;

    public BluetoothScanner() {
        discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Scan callbacks post their work to this handler, so record building and map writes run on
        // the handler rather than inside the callbacks.
        handler = AppHub.getHandlerFactory().createHandler(AppHub.getDefaultJob(),
                new EventCallback() {
                    @Override
                    public void onEvent(int event, int timeout, int interval, Object payload) {
                        // Event 100 is the one requested by startLeScan; it ends the batch BLE
                        // scan before the gathered devices are flushed.
                        if (event == 100) {
                            stopLeScan();
                            flushResults();
                        }
                    }

                    // Delivers the BLE batch as a snapshot list, so later map writes do not change
                    // what listeners received, then starts classic discovery if bit 1 is still
                    // pending.
                    private synchronized void flushResults() {
                        try {
                            if (listener == null)
                                return;
                            if ((pendingFlags & 2) == 2) {
                                List<BluetoothDevice2> results = new ArrayList<>(leDevices.values());
                                listener.onSensorData(2, results);
                                EventHub.dispatch(32L, 2, results);
                                // Cleared before classic discovery starts, so flushPending at the
                                // end of discovery will not restart the BLE scan for the same
                                // request.
                                pendingFlags &= ~2;
                            }

                            if ((pendingFlags & 1) == 1)
                                startClassicDiscovery();

                        } catch (Exception e) {
                            Logger.debugThrowable("bluetooth", e);
                        }
                    }
                });
    }

    @Override
    public boolean addListener(SensorListener listener, Job job) {
        // Only stores the listener; no scan is started here.
        this.listener = listener;
        return true;
    }

    /**
     * This overload stops work instead: it unregisters the discovery receiver and stops the batch
     * BLE scan, returning false only if that throws.
     */
    @Override
    public boolean addListener(SensorListener listener) {
        try {
            updateReceiver(false);
            stopLeScan();
            return true;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    /**
     * Old results are cleared and the receiver registered before startDiscovery, so ACTION_FOUND
     * broadcasts from the start of discovery are caught.
     */
    private synchronized boolean startClassicDiscovery() {
        try {
            if (!checkPrerequisites())
                return false;

            classicDevices.clear();

            updateReceiver(true);

            adapter.startDiscovery();

            discovering = true;
            return true;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    /**
     * The receiver is unregistered first so no more ACTION_FOUND arrives, then discovery is
     * cancelled; results already collected stay in classicDevices for flushPending.
     */
    private synchronized boolean stopClassicDiscovery() {
        try {
            if (!checkPrerequisites())
                return false;

            updateReceiver(false);

            discovering = false;
            adapter.cancelDiscovery();
            return true;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    /**
     * Returns false without scanning when prerequisites fail, the device lacks BLE, or the adapter
     * yields no LE scanner.
     */
    private synchronized boolean startLeScan() {
        try {
            if (!checkPrerequisites())
                return false;

            if (!hasBleFeature())
                return false;

            leScanner = adapter.getBluetoothLeScanner();

            if (leScanner == null) {
                return false;
            }
            leDevices.clear();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list accepts every advertiser; low-latency mode gives the quickest
            // results during the bounded scan.
            leScanner.startScan(null, settings, leScanCallback);
            leScanning = true;
            // Event 100 is requested with a 10000 ms value, and the constructor's callback handles
            // event 100 by stopping this scan and flushing leDevices.
            handler.setState(100);
            handler.tryAcquireWithTimeout(100, 0, 0, null, 10000L);


            return true;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    /**
     * Stops only the scan that uses leScanCallback; the continuous iBeacon scan has its own
     * callback and keeps running. Returns false when no scanner was ever obtained.
     */
    private synchronized boolean stopLeScan() {
        try {
            if (!checkPrerequisites())
                return false;

            if (!hasBleFeature())
                return false;

            handler.setState(100);

            if (leScanner != null) {
                leScanner.stopScan(leScanCallback);
                leScanning = false;
                return true;
            }
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        return checkPrerequisites();
    }

    /**
     * Any failure to reach the package manager counts as no BLE support.
     */
    public boolean hasBleFeature() {
        try {
            return SystemServiceHelper.getPackageManager2().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
        return false;
    }

    /**
     * Starts the continuous iBeacon scan, reusing the scanner when it is already obtained; if
     * prerequisites or BLE support fail, the listener is not stored and nothing is ever reported.
     */
    @Override
    public void register(TimedSensorListener listener, Job job) {
        try {
            if (!checkPrerequisites())
                return;

            if (!hasBleFeature())
                return;

            classicListener = listener;
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }

            if (leScanner != null) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                leScanner.startScan(null, settings, leScanCallbackLocal);
            }
            return;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
    }

    /**
     * The job-less overload unregisters: it stops the continuous scan when it can, then clears
     * classicListener so later callbacks deliver nothing.
     */
    @Override
    public void register(TimedSensorListener listener) {
        try {
            if (checkPrerequisites() && hasBleFeature() && leScanner != null) {
                leScanner.stopScan(leScanCallbackLocal);
            }
            this.classicListener = null;
            return;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
    }

    /**
     * Permissions are checked in order BLUETOOTH, BLUETOOTH_ADMIN, ACCESS_FINE_LOCATION, logging
     * the first one missing; a missing or disabled adapter also fails.
     */
    private boolean checkPrerequisites() {
        if (!PermissionHelper.hasPermission(Manifest.permission.BLUETOOTH)) {
            Logger.debug("bluetooth", "prepareBluetooth: no bluetooth permission");
            return false;
        }

        if (!PermissionHelper.hasPermission(Manifest.permission.BLUETOOTH_ADMIN)) {
            Logger.debug("bluetooth", "prepareBluetooth: no bluetooth admin permission");
            return false;
        }

        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("bluetooth", "prepareBluetooth: no loc permission");
            return false;
        }

        // Fetched lazily and cached, so later checks only test whether it is enabled.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (adapter == null) {
            return false;
        }

        if (!adapter.isEnabled()) {
            return false;
        }

        return true;
    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                handleIntent(intent);
            } catch (Exception e) {
                Logger.debugThrowable("bluetooth", e);
            }
        }
    };

    /**
     * Batch-scan callback: records are built on the handler and stored, and delivery waits for the
     * event-100 flush.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // add device
            if (handler != null) {
                handler.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null)
                            return;


                        BluetoothDevice2 record = buildRecord(result);
                        if (record != null)
                            leDevices.put(record.mac, record);

                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.debug("bluetooth", "ble scan failed:" + errorCode);
        }
    };

    /**
     * Continuous-scan callback: keeps the latest ScanResult per address and, at most once per
     * listener interval, reports the iBeacons that are still fresh.
     */
    private ScanCallback leScanCallbackLocal = new ScanCallback() {

        // Time of the last report in elapsedRealtime milliseconds; starting at 0 lets the first
        // result report at once.
        private long lastScanTime = 0;
        // Raw results keyed by address string; records are rebuilt from them at each report rather
        // than stored.
        private Map<String, ScanResult> resultsByAddress = new ConcurrentHashMap<>();

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Read once into a local so that unregistering on another thread cannot null it
            // partway through this callback.
            TimedSensorListener listener = classicListener;

            if (listener != null) {
                try {
                    if (result != null && result.getDevice() != null &&
                            !TextUtils.isEmpty(result.getDevice().getAddress())) {
                        resultsByAddress.put(result.getDevice().getAddress(), result);
                    }

                    // getTimestamp serves as the report interval; for example, with 1000 ms a
                    // report goes out once more than 1000 ms has passed and beacons older than
                    // 3000 ms are dropped, while with 5000 ms both limits are 5000 ms.
                    long ticks = SystemClock.elapsedRealtime();

                    // 有效期至少 3s，过期数据被清除
                    long validTime = Math.max(listener.getTimestamp(), 3000);

                    // 距上次回调超过回调间隔才上报
                    if (ticks - lastScanTime > listener.getTimestamp()) {
                        List<BluetoothDevice2> results = new ArrayList<>();
                        List<String> toBeRemoves = new ArrayList<>();
                        for (String address : resultsByAddress.keySet()) {
                            BluetoothDevice2 record = buildRecord(resultsByAddress.get(address));
                            // Non-iBeacon advertisers are removed at each report, so between
                            // reports the map mostly holds beacons.
                            if (record instanceof IBeaconDevice) {

                                // systemTickTime is the result timestamp converted to milliseconds
                                // since boot, the same clock as elapsedRealtime, so the difference
                                // is the beacon's age.
                                if (ticks - record.systemTickTime < validTime)
                                    results.add((IBeaconDevice) record);
                                else
                                    toBeRemoves.add(address);
                            } else {
                                toBeRemoves.add(address);
                            }
                        }

                        // beacons
                        listener.onSensorData(2, results);

                        // beacons
                        EventHub.dispatch(32L, 10, results);

                        // Stale and non-beacon entries are dropped here; an address that
                        // advertises again is added back by the put above.
                        for (String toBeRemove : toBeRemoves)
                            resultsByAddress.remove(toBeRemove);

                        // Updated only when a report goes out, so results arriving in between
                        // merge into the map and wait for the next interval.
                        lastScanTime = ticks;
                    }

                } catch (Exception e) {
                    Logger.reportError(e);
                }
            }
        }
    };

    /**
     * ACTION_DISCOVERY_STARTED is in the filter but needs no handling; only found devices and the
     * end of discovery act.
     */
    private synchronized void handleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (Objects.equals(action, BluetoothDevice.ACTION_FOUND)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;

                // Only classic devices are kept; LE and dual-mode devices are left to the BLE
                // scans.
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC)
                    return;
                // 127 is the fallback when the broadcast carries no RSSI; here it is stored as the
                // RSSI.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 127);
                processFoundDevice(device, rssi);
            } else if (Objects.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // On discovery end, the receiver is removed and discovery cancelled, then results
                // are flushed and the BLE batch scan is chained if requested.
                stopClassicDiscovery();
                flushPending();
            }
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
    }

    /**
     * Reports classic results as a snapshot with type 1 and clears bit 1, then starts the BLE
     * batch scan if bit 2 is set; that scan's flush will not restart discovery because bit 1 is
     * now clear.
     */
    private synchronized void flushPending() {
        if (listener != null) {
            if ((pendingFlags & 1) == 1) {
                List<BluetoothDevice2> reports = new ArrayList<>(classicDevices.values());
                listener.onSensorData(1, reports);
                EventHub.dispatch(32L, 1, reports);
                pendingFlags &= ~1;
            }

            if ((pendingFlags & 2) == 2) {
                startLeScan();
            }
        }
    }


    /**
     * The flag keeps registration paired: a second register is skipped, and an unregister of a
     * receiver that is not registered, which throws IllegalArgumentException on Android, is
     * avoided.
     */
    private void updateReceiver(boolean receive) {
        try {
            if (receive) {
                if (!receiverRegistered) {
                    ((Context) AppHub.getContext()).registerReceiver(discoveryReceiver, discoveryFilter);
                    receiverRegistered = true;
                }
            } else {
                if (receiverRegistered) {
                    ((Context) AppHub.getContext()).unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
            }
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
    }

    /**
     * Runs on the handler; an existing record for the MAC is updated in place, so repeated
     * ACTION_FOUND broadcasts for one device leave one entry with the latest RSSI and name.
     */
    private void processFoundDevice(final BluetoothDevice device, final int rssi) {
        if (handler != null) {
            handler.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(device.getAddress()))
                            return;

                        long mac = MacUtil.parseMac(device.getAddress());
                        BluetoothDevice2 record = classicDevices.get(mac);
                        if (record == null) {
                            record = new BluetoothDevice2();
                        }

                        fillRecord(device, record, rssi, null, null);
                        classicDevices.put(mac, record);
                    } catch (Exception e) {
                        Logger.debugThrowable("bluetooth", e);
                    }
                }
            });
        }
    }

    /**
     * The record class depends on whether the scan record carries iBeacon data: IBeaconDevice if
     * so, BleDevice otherwise. Returns null on any failure, and callers skip null.
     */
    private BluetoothDevice2 buildRecord(ScanResult result) {
        try {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            byte[] ibeaconData = IBeaconParser.findIBeaconData(scanRecord);
            BluetoothDevice2 record;
            if (ibeaconData == null)
                record = new BleDevice();
            else
                record = new IBeaconDevice();

            fillRecord(device, record, result.getRssi(), result, ibeaconData);
            return record;
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }

        return null;
    }

    /**
     * Shared by the classic and BLE paths; classic calls pass a null result and null beacon data,
     * so tick time, payload and beacon fields are left untouched. A null device or record returns
     * without change.
     */
    private void fillRecord(BluetoothDevice device, BluetoothDevice2 record, int rssi, ScanResult result, byte[] ibeaconData) {
        if (device == null || record == null)
            return;

        try {
            // fill tick time
            if (result != null && result.getTimestampNanos() != 0)
                record.systemTickTime = result.getTimestampNanos() / (1000 * 1000);

            // fill ext Info
            record.rssi = rssi;
            record.name = device.getName();
            record.mac = MacUtil.parseMac(device.getAddress());
            record.type = device.getType();

            // Device class fields are filled only while BLUETOOTH permission is held and the
            // device reports a class.
            if (PermissionHelper.hasPermission(Manifest.permission.BLUETOOTH) &&
                    device.getBluetoothClass() != null) {
                record.mainDeviceType = device.getBluetoothClass().getMajorDeviceClass();
                record.subDeviceType = device.getBluetoothClass().getDeviceClass();
            }

            if (record instanceof BleDevice) {
                // A BLE record is typed LE unless the device already reports LE or dual mode; when
                // a result is given, its RSSI, TX power (API 26 and up) and raw advertisement
                // bytes are copied.
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL)
                    record.type = BluetoothDevice.DEVICE_TYPE_LE;

                if (result != null) {
                    record.rssi = result.getRssi();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ((BleDevice) record).txPower = result.getTxPower();

                    if (result.getScanRecord() != null)
                        ((BleDevice) record).payload = result.getScanRecord().getBytes();
                }
            }

            // For iBeacons, a non-empty advertised name from the scan record overrides
            // device.getName(), and distance is estimated only when both txPower and rssi lie in
            // -127..126.
            if (record instanceof IBeaconDevice) {
                record.type = 10;

                if (result != null && result.getScanRecord() != null &&
                        !TextUtils.isEmpty(result.getScanRecord().getDeviceName())) {
                    record.name = result.getScanRecord().getDeviceName();
                }

                if (ibeaconData != null) {
                    ((IBeaconDevice) record).uuid = IBeaconParser.toUuidString(ibeaconData);
                    ((IBeaconDevice) record).minor = IBeaconParser.getMinor(ibeaconData);
                    ((IBeaconDevice) record).major = IBeaconParser.getMajor(ibeaconData);
                    ((IBeaconDevice) record).txPower = IBeaconParser.getTxPower(ibeaconData);
                }

                if (isValidRssi(((IBeaconDevice) record).txPower) && isValidRssi(record.rssi)) {
                    ((IBeaconDevice) record).distance = IBeaconParser.estimateDistance(((IBeaconDevice) record).txPower, record.rssi);
                }

            }
        } catch (Exception e) {
            Logger.debugThrowable("bluetooth", e);
        }
    }

    /**
     * Accepts -127 through 126 inclusive; 127, the missing-RSSI fallback, fails, as does any value
     * outside the signed byte range.
     */
    private boolean isValidRssi(int txPower) {
        return txPower >= -127 && txPower <= 126;
    }
}
