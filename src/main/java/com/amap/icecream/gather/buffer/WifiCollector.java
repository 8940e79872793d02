/*
 * Buffers Bluetooth device scans and encodes their iBeacon entries on demand. When config.reserved
 * is 1, samples come from an event listener that hops onto the executor; otherwise they come from
 * a timed listener on the Bluetooth scanner. Both sources go through addSample(), which keeps at
 * most config.size entries by dropping the oldest. encodeWifi() batches the samples under the
 * write lock, writes one count record per scan holding a vector of device records, and returns the
 * offset of the vector of those records, or -1 on failure.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.BluetoothColInfo;
import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.CountRecordWriter;
import com.amap.icecream.gather.encoding.HeaderRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.LocationFormatter;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class WifiCollector extends BaseCollector {
    private BluetoothColInfo config;
    /**
     * Capped at config.size by addSample(); index 0 is the oldest sample.
     */
    private List<StampedValue<List<BluetoothDevice2>>> samples = new ArrayList<>();

    private ListBatcher<StampedValue<List<BluetoothDevice2>>> history = new ListBatcher<>();

    private TimedSensorListener wifiListener = new TimedSensorListener() {
        @Override
        public long getTimestamp() {
            return config.interval;
        }

        @Override
        public void onSensorData(int sensor, List<BluetoothDevice2> data) {
            // Only sensor 2 callbacks with a non-empty list are kept; a null or empty scan adds
            // nothing.
            if (sensor == 2 && data != null && data.size() > 0) {
                StampedValue<List<BluetoothDevice2>> value = new StampedValue<>();
                value.value = data;
                addSample(value);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    private EventSink wifiScanListener = new EventSink() {
        @Override
        public void onEvent(long eventType, final Object... args) {

            // Events that arrive while no executor exists are dropped; otherwise the sample is
            // added on the executor's thread, not the caller's.
            if (provider != null) {
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedValue<List<BluetoothDevice2>> value = new StampedValue<>();
                            // args[1] is cast without a check; a missing element or a non-list
                            // value throws inside the try and is only logged.
                            value.value = (List<BluetoothDevice2>) args[1];
                            addSample(value);
                        } catch (Exception e) {
                            Logger.debugThrowable(BaseCollector.logTag, e);
                        }
                    }
                });
            }
        }

        @Override
        public long getMask() {
            return 32L;
        }
    };

    @Override
    public void start() {
        if (!running && !suspended && provider != null) {
            // A reserved value of 1 selects the event source. Any other value uses the scanner,
            // which is joined only if it is already running; if it is not, no listener is added,
            // yet running is still set.
            if (config.reserved == 1) {
                EventHub.addListener(wifiScanListener);
            } else {
                if (AppHub.getDeviceManager().getBluetoothScanner().isRunning()) {
                    AppHub.getDeviceManager().getBluetoothScanner().addListener(wifiListener, provider.getCurrentJob());
                }
            }
        }

        running = true;
    }

    @Override
    public void stop() {
        if (running && !suspended) {
            // Removal picks the source by the same reserved test, so reserved must not change
            // between start and stop.
            if (config.reserved == 1) {
                EventHub.removeListener(wifiScanListener);
            } else {
                AppHub.getDeviceManager().getBluetoothScanner().removeListener(wifiListener);
            }
        }
        running = false;
    }

    @Override
    public void resume() {
        // Registers only when neither suspended nor running, then sets suspended; pause() below
        // removes the listener only when suspended is set and running is not.
        if (!suspended && !running && provider != null) {
            if (config.reserved == 1) {
                EventHub.addListener(wifiScanListener);
            } else {
                if (AppHub.getDeviceManager().getBluetoothScanner().isRunning()) {
                    AppHub.getDeviceManager().getBluetoothScanner().addListener(wifiListener, provider.getCurrentJob());
                }
            }
        }

        suspended = true;
    }

    @Override
    public void pause() {
        if (suspended && !running) {
            if (config.reserved == 1) {
                EventHub.removeListener(wifiScanListener);
            } else {
                AppHub.getDeviceManager().getBluetoothScanner().removeListener(wifiListener);
            }
        }

        suspended = false;
    }

    /**
     * info must be a BluetoothColInfo, or this cast throws ClassCastException; the job becomes the
     * base executor.
     */
    public WifiCollector(Job job, CollectorInfo info) {
        super(job);
        config = (BluetoothColInfo) info;
    }

    private void addSample(StampedValue<List<BluetoothDevice2>> value) {
        // The read lock makes this wait while encodeWifi() holds the write lock.
        lock.readLock().lock();
        try {
            samples.add(value);
            // For example, with size 20, the 21st sample takes the list to 21 and the oldest is
            // removed, leaving 20.
            if (samples.size() > config.size) {
                samples.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The write lock makes addSample() wait for the whole batch. Any exception is logged and
     * leaves the result at -1.
     */
    public int encodeWifi(a writer) {
        int res = -1;

        lock.writeLock().lock();
        try {
            List<StampedValue<List<BluetoothDevice2>>> history = this.history.takeBatch(samples);
            int[] orders = new int[history.size()];
            for (int i = 0; i < orders.length; i++) {
                StampedValue<List<BluetoothDevice2>> value = history.get(i);
                long time = value.startMillis;
                long nano = value.startNanos;
                // This local shadows the samples field and holds the device list of a single scan.
                List<BluetoothDevice2> samples = value.value;
                // One slot per device; devices that are not IBeaconDevice leave their slot at 0.
                int[] order2 = new int[samples.size()];
                for (int j = 0; j < order2.length; j++) {
                    BluetoothDevice2 btDevice = samples.get(j);
                    if (btDevice instanceof IBeaconDevice) {
                        IBeaconDevice beaconDevice = (IBeaconDevice) btDevice;

                        // Name and uuid are written before the header record that takes their
                        // offsets; values that LocationFormatter.isEmpty reports as empty are
                        // written as "".
                        int name = writer.createString(LocationFormatter.isEmpty(beaconDevice.name) ? "" : beaconDevice.name);
                        int device_uuid = writer.createString(LocationFormatter.isEmpty(beaconDevice.uuid) ? "" : beaconDevice.uuid);
                        // bonded and connected are stored as bytes 1 or 0; the other fields pass
                        // through unchanged.
                        int record = HeaderRecordWriter.writeRecord(writer,
                                name,
                                beaconDevice.mac,
                                (byte) (beaconDevice.bonded ? 1 : 0),
                                (byte) (beaconDevice.connected ? 1 : 0),
                                beaconDevice.rssi,
                                device_uuid,
                                beaconDevice.major,
                                beaconDevice.minor,
                                beaconDevice.txPower,
                                beaconDevice.distance,
                                beaconDevice.type,
                                beaconDevice.mainDeviceType,
                                beaconDevice.subDeviceType,
                                beaconDevice.systemUtcTime,
                                beaconDevice.systemTickTime);
                        order2[j] = record;
                    }
                }
                // Each scan becomes a count record holding its nanosecond and millisecond start
                // stamps and the device vector, which must be written first because the record
                // takes its offset.
                orders[i] = CountRecordWriter.writeRecord(writer, nano, time, CountRecordWriter.createIntVector0(writer, order2));
            }
            // For example, two scans with 3 and 1 devices give two device vectors, two count
            // records and one outer vector of length 2, whose offset is returned.
            res = CellRecordWriter.createIntVector8(writer, orders);

            // Cleared only when encoding succeeded.
            history.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return res;
    }
}
