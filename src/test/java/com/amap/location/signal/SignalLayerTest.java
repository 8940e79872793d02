/*
 * Exercises the signal layer's Wi-Fi, cell, GNSS and Bluetooth modules through AppHub, with
 * Robolectric shadows feeding each device. Each test registers a listener or task with job, the
 * MessageLooper on the main looper, then drives the shadow. It then runs deliver or idles the main
 * looper so results reach the listener. deliver also waits on the layer's executor, since some
 * results pass through that worker first. SignalConfig.scanIntervalMillis is static, and the After
 * method puts it back to 0.
 */
package com.amap.location.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.amap.location.signal.impl.bluetooth.ProviderFactory;
import com.amap.location.signal.impl.util.ThreadHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.task.Job;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.thread.LooperFactory;
import com.amap.location.thread.MessageLooper;
import com.xiaomi.location.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The signal layer as SdkInitializer registers it, with Robolectric's shadows as the devices.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalLayerTest {

    private Application app;
    /**
     * Every registration in these tests uses this looper, so deliveries run when a test idles the
     * main looper.
     */
    private Job job;

    @Before
    public void register() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN);
        AppHub.init(app);
        AppHub.register(new LooperFactory());
        AppHub.register(new ProviderFactory());
        AppHub.register(new SignalComponentProvider());
        job = new MessageLooper(Looper.getMainLooper());
        AppHub.register(job);
    }

    @After
    public void unthrottle() {
        // The interval is static, so without this reset a throttle set by one test would carry
        // into the next.
        SignalConfig.scanIntervalMillis = 0;
    }

    @Test
    public void wifiScanReachesListenerAndScansAreThrottled() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(List.of(new WifiScanResultBuilder()
                .setBssid("00:11:22:33:44:55").setRssi(-60).setFrequency(2412).build()));
        List<WifiInfo2> got = new ArrayList<>();
        ResultSource source = AppHub.getModules().getWifiModule();
        // got accumulates across deliveries, so the counts below are totals.
        assertTrue(source.addListener((list, updated) -> got.addAll(list), job));

        // With a 12 s interval, the first isFinished call is expected to return true and an
        // immediate second call to return false.
        SignalConfig.scanIntervalMillis = 12000L;
        assertTrue(source.isFinished());
        assertFalse(source.isFinished());
        deliver();
        // One access point, from the single fixture result.
        assertEquals(1, got.size());
        assertEquals(0x001122334455L, got.get(0).mac);
        assertEquals(-60, got.get(0).rssi);

        // At 0 the throttle no longer applies, so another call succeeds, and the next delivery
        // brings the total to 2.
        SignalConfig.scanIntervalMillis = 0;
        assertTrue(source.isFinished());
        deliver();
        assertEquals(2, got.size());
    }

    @Test
    public void cellsReachCellListener() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The operator is "46000" and the LTE identity has MCC "460"; the layer keeps mcc as a
        // string.
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(4660).setCi(123456).setPci(7).build()).build()));
        List<CellBase> got = new ArrayList<>();
        // Only onCells records anything; reset and onUpdate are ignored.
        assertTrue(AppHub.getModules().getCellModule().addListener(new CellListener() {
            @Override
            public void reset() {
            }

            @Override
            public void onUpdate(int gsm, int cdma, int lte) {
            }

            @Override
            public void onCells(List<CellBase> cells) {
                got.addAll(cells);
            }
        }, job));
        deliver();
        LteCell cell = (LteCell) got.get(0);
        assertEquals(4660, cell.tac);
        assertEquals(123456, cell.ci);
        assertEquals("460", cell.mcc);
        // main is expected to be true for the cell set as registered.
        assertTrue(cell.main);
    }

    @Test
    public void gnssFixAndSatelliteStatusReachTheirListeners() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ScanModule gnss = AppHub.getModules().getGpsModule();
        List<ScanRequest> fixes = new ArrayList<>();
        Recorder status = new Recorder();
        assertTrue(gnss.addScanTask(new FixTask(fixes), job));
        assertTrue(gnss.addStatusListener(status, job));

        shadowOf(locations).simulateLocation(gpsFix());
        // addSatellite takes its arguments in platform order: constellation, svid, C/N0,
        // elevation, azimuth, then hasEphemeris, hasAlmanac, usedInFix and the carrier and
        // baseband fields. Only the GPS satellite is used in the fix, and the two C/N0 values are
        // 30 and 40.
        shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 7, 40f, 20f, 180f, true, true, false, false, 0f, false, 0f)
                .build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(39.98, fixes.get(0).getLatitude(), 1e-9);
        // used counts satellites used in the fix, 1 here, and avgCn0 is (30 + 40) / 2 = 35 over
        // both satellites.
        assertEquals(1, status.used);
        assertEquals(35f, status.avgCn0, 0.01f);
        assertEquals(2, status.points.size());
        // Points keep the builder's order, so index 1 is the GLONASS satellite at 40.
        assertEquals(40f, status.points.get(1).cn0, 0f);
    }

    @Test
    public void gnssMeasurementStatusReachesScanListener() {
        List<Integer> got = new ArrayList<>();
        // Only onProgress records, and it should receive each measurement status.
        assertTrue(AppHub.getModules().getGpsModule().addScanListener(new ScanListener() {
            @Override
            public void onProgress(int percent) {
                got.add(percent);
            }

            @Override
            public void onScanResult(List<ScanItem> items, ScanMeta meta) {
            }
        }, job));

        shadowOf(app.getSystemService(LocationManager.class))
                .simulateGnssMeasurementsStatus(GnssMeasurementsEvent.Callback.STATUS_LOCATION_DISABLED);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one status is expected, the one simulated.
        assertEquals(List.of(GnssMeasurementsEvent.Callback.STATUS_LOCATION_DISABLED), got);
    }

    @Test
    public void iBeaconAdvertisementIsParsedWithItsMajorAndMinor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        List<BluetoothDevice2> got = new ArrayList<>();
        // getCount answers 2; the 10 s idle below lets anything the layer schedules with a delay
        // run.
        assertTrue(AppHub.getModules().getBluetoothModule().addListener(new SensorListener() {
            @Override
            public void onSensorData(int count, List<BluetoothDevice2> dataList) {
                got.addAll(dataList);
            }

            @Override
            public int getCount() {
                return 2;
            }
        }, job));

        // the advertisement unpadded, its 30 bytes alone, as some stacks hand it over
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Arrays.copyOf to 30 keeps exactly the 30 bytes of head from iBeaconRecord, with none of
        // its zero padding.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"), ScanRecord.parseFromBytes(Arrays.copyOf(iBeaconRecord(), 30)),
                -70, SystemClock.elapsedRealtimeNanos()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The first device must have been parsed as an IBeaconDevice, or the cast fails.
        IBeaconDevice beacon = (IBeaconDevice) got.get(0);
        assertEquals(0x1234, beacon.major);
        assertEquals(0x5678, beacon.minor);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.uuid);
    }

    @Test
    public void removedListenersGetNoMoreDeliveries() throws Exception {
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(new WifiScanResultBuilder()
                .setBssid("00:11:22:33:44:55").setRssi(-60).build()));
        ScanModule gnss = AppHub.getModules().getGpsModule();
        ResultSource wifi = AppHub.getModules().getWifiModule();
        List<Object> got = new ArrayList<>();
        ScanTask task = new FixTask(got);
        Recorder status = new Recorder();
        ResultListener results = (list, updated) -> got.addAll(list);
        gnss.addScanTask(task, job);
        gnss.addStatusListener(status, job);
        wifi.addListener(results, job);

        // Each removal is expected to succeed, since each was added just above.
        assertTrue(gnss.removeScanTask(task));
        assertTrue(gnss.removeStatusListener(status));
        assertTrue(wifi.removeListener(results));
        shadowOf(locations).simulateLocation(gpsFix());
        shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .build());
        // The scan-results broadcast is still sent after the Wi-Fi listener is gone.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        deliver();

        // got collects both fixes and access points, so one empty list covers both the task and
        // the Wi-Fi listener.
        assertTrue(got.isEmpty());
        assertEquals(0, status.used);
        // Removing the only task must also unregister from LocationManager.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Both wall time and elapsed-realtime nanos come from the current simulated clock; latitude
     * 39.98 is what the fix test checks.
     */
    private static Location gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.30);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Flags AD, then Apple's iBeacon frame: UUID, major 0x1234, minor 0x5678, power -59; padded as received. */
    private static byte[] iBeaconRecord() {
        // 62 bytes: head fills the first 30, and 32 zero bytes follow it.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x12, 0x34, 0x56, 0x78, (byte) 0xC5};
        System.arraycopy(head, 0, record, 0, head.length);
        return record;
    }

    /** Lets the main looper deliver, waits for the layer's own worker, then delivers what it sent. */
    private static void deliver() throws Exception {
        // The first idle delivers what the platform callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // A countdown is queued on the layer's executor and waited on for up to 5 s; the idle
        // after it delivers what the worker posted to the main looper.
        ThreadHelper.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class FixTask extends ScanTask {
        /**
         * Typed to accept ScanRequest or any supertype, so the removal test can share one
         * List<Object> with the Wi-Fi listener.
         */
        private final List<? super ScanRequest> fixes;

        FixTask(List<? super ScanRequest> fixes) {
            super("test");
            this.fixes = fixes;
            setTimestamp(1000L);
        }

        @Override
        public void handle(ScanRequest request) {
            // Each handled fix is added; process, processWithPriority and cancel do nothing.
            fixes.add(request);
        }

        @Override
        public void process(String label) {
        }

        @Override
        public void processWithPriority(String priority, int level) {
        }

        @Override
        public void cancel(String label) {
        }
    }

    /**
     * Keeps only the last onScanComplete call: count in used, the float argument in avgCn0 and the
     * list in points.
     */
    private static final class Recorder implements ScanStatusListener {
        int used;
        float avgCn0;
        List<ScanPoint> points = new ArrayList<>();

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int duration) {
        }

        @Override
        public void onScanComplete(int count, float distance, List<ScanPoint> list) {
            used = count;
            avgCn0 = distance;
            points = list;
        }

        @Override
        public void onStop() {
        }
    }
}
