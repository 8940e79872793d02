/*
 * Captures Wi-Fi scan snapshots into a bounded record list and encodes them in batches for upload.
 * With config.reserved 1, scan events from EventHub are recorded as type 0, and cellTask records a
 * polled snapshot as type 1 whenever 5 seconds pass without an event. Otherwise wifiListener
 * records each non-empty result list as type 0, and unless the config is passive, wifiTask keeps
 * checking for staleness. start, stop, resume and pause add and remove these listeners and tasks.
 * serialize removes a batch under the write lock and writes one table per snapshot.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.collectorinfo.FpsColInfo;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.LongRecordWriter;
import com.amap.icecream.gather.encoding.VectorRecordWriter;
import com.amap.icecream.gather.signal.holders.NamedEntry;
import com.amap.icecream.gather.signal.holders.ProviderRegistry;
import com.amap.icecream.gather.tuple.StampedTriple;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.List;

public class WifiCollector2 extends BaseCollector {

    private FpsColInfo config;
    /**
     * Gives the period for cellTask and wifiTask and the staleness limit wifiTask checks, in
     * milliseconds.
     */
    private final long scanInterval = 5 * 1000L;
    /**
     * Holds snapshots oldest first. first is the source's last result, second the scan list and
     * third the type; addRecord caps the list at config.size.
     */
    List<StampedTriple<WifiInfo2, List<WifiInfo2>, Integer>> records = new ArrayList<>();
    ListBatcher<StampedTriple<WifiInfo2, List<WifiInfo2>, Integer>> batcher = new ListBatcher<>();

    public WifiCollector2(Job job, CollectorInfo config) {
        super(job);
        this.config = (FpsColInfo) config;
    }

    /**
     * Records a polled snapshot of the last result and result list with type 1, then reschedules
     * itself every scanInterval while provider exists.
     */
    private Runnable cellTask = new Runnable() {
        @Override
        public void run() {
            StampedTriple<WifiInfo2, List<WifiInfo2>, Integer> cells = new StampedTriple<>();
            cells.first = ProviderRegistry.getScanProvider().getResultSource().getLastResult();
            cells.second = ProviderRegistry.getScanProvider().getResultSource().getResults();
            cells.third = 1;
            addRecord(cells);
            if (provider != null) {
                provider.submitDelayed(cellTask, scanInterval);
            }
        }
    };

    /**
     * Holds the read side so appends never overlap serialize, which holds the write side. Once the
     * list is over config.size the oldest record goes: with size 10, the 11th add drops index 0.
     */
    private void addRecord(StampedTriple<WifiInfo2, List<WifiInfo2>, Integer> triple) {
        lock.readLock().lock();
        try {
            records.add(triple);
            if (records.size() > config.size) {
                records.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Holds the elapsedRealtime of the last non-empty result list, which wifiTask reads.
     */
    private long lastWifiTime;
    private ResultListener wifiListener = new ResultListener() {
        @Override
        public void onResults(List<WifiInfo2> results, boolean cached) {
            // Null results stop here, so they neither log nor reschedule wifiTask.
            if (results == null) {
                return;
            }
            try {
                if (results == null || results.size() == 0) {
                    Logger.debug("WiFiCollector", "nl wifi scan size = 0");
                } else {
                    lastWifiTime = AppHub.getClock().elapsedRealtime();
                    WifiInfo2 preferInfo = ProviderRegistry.getScanProvider().getResultSource().getLastResult();
                    StampedTriple<WifiInfo2, List<WifiInfo2>, Integer> wifis = new StampedTriple<>();
                    wifis.first = preferInfo;
                    wifis.second = results;
                    wifis.third = 0;
                    addRecord(wifis);
                }
                // Removing before resubmitting keeps a single pending wifiTask, pushed 5 seconds
                // past the latest results; empty lists reschedule it too.
                if (provider != null && !config.isPassive) {
                    provider.remove(wifiTask);
                    provider.submitDelayed(wifiTask, scanInterval);
                }
            } catch (Throwable e) {
                Logger.reportError(e);
            }
        }
    };

    private EventSink scanListener = new EventSink() {
        @Override
        public void onEvent(long event, final Object... args) {
            if (provider != null) {
                // Moves the work onto provider's thread, where args[0] is taken as the scan list.
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            StampedTriple<WifiInfo2, List<WifiInfo2>, Integer> wifis = new StampedTriple<>();
                            wifis.first = ProviderRegistry.getScanProvider().getResultSource().getLastResult();
                            wifis.second = (List<WifiInfo2>) args[0];
                            wifis.third = 0;
                            addRecord(wifis);

                            if (provider != null) {
                                // Each event pushes cellTask back a full interval. With events
                                // every 3 s, polling never fires; after the last event it resumes
                                // 5 s later.
                                provider.remove(cellTask);
                                provider.submitDelayed(cellTask, scanInterval);
                            }
                        } catch (Exception e) {
                            Logger.debugThrowable(logTag, e);
                        }
                    }
                });
            }
        }

        @Override
        public long getMask() {
            return 4L;
        }
    };

    private Runnable wifiTask = new Runnable() {
        @Override
        public void run() {
            // Calls isFinished only when more than scanInterval has passed since the last results.
            // With last results at 10 000 ms, a check at 15 001 ms qualifies and one at 15 000 ms
            // does not.
            if (AppHub.getClock().elapsedRealtime() - lastWifiTime > scanInterval) {
                ProviderRegistry.getScanProvider().getResultSource().isFinished();
            }
            if (provider != null) {
                provider.submitDelayed(wifiTask, scanInterval);
            }
        }
    };

    @Override
    public void start() {
        // Acts only when not running, not suspended and provider exists, yet marks running in
        // every case. The branch on reserved picks event mode or listener mode.
        if (!running && !suspended && provider != null) {
            if (config.reserved == 1) {
                EventHub.addListener(scanListener);
                if (provider != null) {
                    // The remove first keeps a single cellTask pending, which then runs right
                    // away.
                    provider.remove(cellTask);
                    provider.submit(cellTask);
                }
            } else {
                ProviderRegistry.getScanProvider().getResultSource().addListener(wifiListener, provider.getCurrentJob());
                if (!config.isPassive) {
                    provider.remove(wifiTask);
                    provider.submitDelayed(wifiTask, scanInterval);
                }
            }
        }
        running = true;
    }

    @Override
    public void stop() {
        // Undoes start under the same guard and clears running in every case.
        if (running && !suspended && provider != null) {
            if (config.reserved == 1) {
                EventHub.removeListener(scanListener);
                provider.remove(cellTask);
            } else {
                provider.remove(wifiTask);
                ProviderRegistry.getScanProvider().getResultSource().removeListener(wifiListener);
            }
        }
        running = false;
    }

    @Override
    public void resume() {
        // Adds the listener when neither flag is set, then marks suspended in every case. In event
        // mode only scanListener is added, and cellTask is not resubmitted.
        if (!suspended && !running) {
            if (config.reserved == 1) {
                EventHub.addListener(scanListener);
            } else {
                ProviderRegistry.getScanProvider().getResultSource().addListener(wifiListener, provider.getCurrentJob());
                if (!config.isPassive) {
                    provider.remove(wifiTask);
                    provider.submitDelayed(wifiTask, scanInterval);
                }
            }
        }
        suspended = true;
    }

    @Override
    public void pause() {
        // Removes listeners and tasks only when suspended and not running, then clears suspended.
        if (suspended && !running && provider != null) {
            if (config.reserved == 1) {
                EventHub.removeListener(scanListener);
                provider.remove(cellTask);
            } else {
                provider.remove(wifiTask);
                ProviderRegistry.getScanProvider().getResultSource().removeListener(wifiListener);
            }
        }
        suspended = false;
    }

    /**
     * Returns the vector offset, or -1 if encoding throws; with no records it still builds an
     * empty vector.
     */
    public int serialize(com.a.a.a builder) {
        lock.writeLock().lock();
        try {
            // The batch is either records itself, emptied by the clear below, or items that
            // takeBatch has already removed from records.
            List<StampedTriple<WifiInfo2, List<WifiInfo2>, Integer>> batch = batcher.takeBatch(records);
            int[] packets = new int[batch.size()];
            for (int i = 0; i < batch.size(); i++) {
                StampedTriple<WifiInfo2, List<WifiInfo2>, Integer> triple = batch.get(i);

                long timestamp = triple.startMillis;
                long realtime = triple.startNanos;
                WifiInfo2 currentWifi = triple.first;
                List<WifiInfo2> scanList = triple.second;
                int type = triple.third;

                // -1 marks a missing part; the > 0 checks below then leave that field out of the
                // table.
                int primary = -1;
                if (currentWifi != null) {
                    primary = encodeSignal(builder, currentWifi);
                }
                int sensors = -1;
                if (scanList != null) {
                    int[] wifis = new int[scanList.size()];
                    for (int j = 0; j < scanList.size(); j++) {
                        wifis[j] = encodeSignal(builder, scanList.get(j));
                    }
                    sensors = VectorRecordWriter.createIntVector0(builder, wifis);
                }

                // The flag is read once per record at encoding time, not when the snapshot was
                // taken, and stored as 1 or 0.
                boolean screenOn = ProviderRegistry.getScanProvider().getUploadController().isConnected();

                // Every nested offset, the primary signal and the list vector, is created before
                // startTable opens this record.
                VectorRecordWriter.startTable(builder);
                VectorRecordWriter.putLong0(builder, realtime);
                VectorRecordWriter.putLong1(builder, timestamp);
                if (primary > 0) {
                    VectorRecordWriter.putInt2(builder, primary);
                }
                if (sensors > 0) {
                    VectorRecordWriter.putInt3(builder, sensors);
                }
                VectorRecordWriter.putByte4(builder, (byte) (screenOn ? 1 : 0));
                VectorRecordWriter.putInt5(builder, type);
                packets[i] = VectorRecordWriter.end(builder);
            }

            int startVector = CellRecordWriter.createIntVector1(builder, packets);
            batch.clear();
            return startVector;
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Null or empty strings become "", so builder.a always receives a string.
     */
    private int encodeSignal(com.a.a.a builder, WifiInfo2 signal) {
        // A null signal gives -1, so a null primary is left out. The three builder.a calls run as
        // arguments, in ssid, address, name order, before writeRecord.
        if (signal != null) {
            String ssid = LocationFormatter.isEmpty(signal.ssid) ? "" : signal.ssid;
            long time = signal.timestamp;
            // Only the gather copy's scan items carry venue and operator names.
            String address = signal instanceof NamedEntry ? ((NamedEntry) signal).address : "";
            String name = signal instanceof NamedEntry ? ((NamedEntry) signal).label : "";
            address = LocationFormatter.isEmpty(address) ? "" : address;
            name = LocationFormatter.isEmpty(name) ? "" : name;
            return LongRecordWriter.writeRecord(
                    builder,
                    signal.mac,
                    signal.rssi,
                    builder.a(ssid),
                    signal.frequency,
                    time,
                    builder.a(address),
                    builder.a(name)
            );
        }
        return -1;
    }

}
