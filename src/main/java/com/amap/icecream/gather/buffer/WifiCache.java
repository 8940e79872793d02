package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.FloatRecordWriter;
import com.amap.icecream.gather.encoding.LongIntVectorRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.task.Job;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers lists of ScanPoint entries from one of two sources and encodes them as nested vectors.
 * When config.type is 1, an EventSink with mask 16 receives each list as its third event argument
 * and submits the store to provider. Otherwise a ScanStatusListener stores each non-empty
 * onScanComplete list directly. Both paths end in addSample, which caps the buffer at config.size.
 * encode writes each ScanPoint as one record, groups a scan's records under its stamps and
 * collects the groups into the outer vector.
 */
public class WifiCache extends BaseCollector {
    private List<StampedValue<List<ScanPoint>>> samples = new ArrayList<>();
    private ListBatcher<StampedValue<List<ScanPoint>>> snapshots = new ListBatcher<>();
    private CollectorInfo config;

    /**
     * Only onScanComplete stores data: errno and backoff are ignored, and null or empty lists are
     * dropped.
     */
    private ScanStatusListener listener = new ScanStatusListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onScanComplete(int errno, float backoff, List<ScanPoint> scanPoints) {
            if (scanPoints!=null && scanPoints.size()>0) {
                StampedValue newSample = new StampedValue();
                newSample.value = scanPoints;
                addSample(newSample);
            }
        }
    };

    private EventSink callbackListener = new EventSink() {
        @Override
        public void onEvent(long tag, Object... args) {
            // Without a provider the event is dropped; with one, the store runs in the submitted
            // Runnable rather than in onEvent itself.
            if (provider != null) {
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedValue newSample = new StampedValue();
                            // args[2] is cast without a check, so a missing argument or a non-list
                            // value throws here and is logged, leaving the buffer unchanged.
                            newSample.value = (List) args[2];
                            addSample(newSample);
                        } catch (Exception e) {
                            Logger.debugThrowable(logTag, e);
                        }
                    }
                });
            }
        }

        @Override
        public long getMask() {
            return 16L;
        }
    };

    public WifiCache(Job job, CollectorInfo config) {
        super(job);
        this.config = config;
    }

    @Override
    public void start() {
        if (!running && !suspended) {
            // stop and pause choose the listener by the same config.type test, so the type has to
            // stay the same while a listener is registered.
            if (config.type==1) {
                EventHub.addListener(callbackListener);
            } else {
                AppHub.getInstance().getScanner().addStatusListener(listener, provider.getCurrentJob());
            }
        }
        running = true;
    }

    @Override
    public void stop() {
        if (running && !suspended) {
            if (config.type==1) {
                EventHub.removeListener(callbackListener);
            } else {
                AppHub.getInstance().getScanner().removeStatusListener(listener);
            }
        }
        running = false;
    }

    @Override
    public void resume() {
        // With a buffer size of 0 or 1, resume and pause leave registration and the suspended flag
        // untouched.
        if (config.size <= 1) {
            return;
        }
        if (!suspended && !running) {
            if (config.type==1) {
                EventHub.addListener(callbackListener);
            } else {
                AppHub.getInstance().getScanner().addStatusListener(listener, provider.getCurrentJob());
            }
        }
        suspended = true;
    }

    @Override
    public void pause() {
        if (config.size <= 1) {
            return;
        }
        if (suspended && !running) {
            if (config.type==1) {
                EventHub.removeListener(callbackListener);
            } else {
                AppHub.getInstance().getScanner().removeStatusListener(listener);
            }
        }
        suspended = false;
    }

    /**
     * Returns the offset of the outer vector, or -1 if an exception is caught and logged; the
     * write lock keeps addSample out during the pass.
     */
    public int encode(a writer) {
        lock.writeLock().lock();
        int offset = -1;
        try {
            List<StampedValue<List<ScanPoint>>> batch = snapshots.takeBatch(samples);
            int[] items = new int[batch.size()];
            for (int i=0; i<items.length; i++) {
                StampedValue<List<ScanPoint>> stampedValue = batch.get(i);
                long ts = stampedValue.startMillis, nanos = stampedValue.startNanos;
                List<ScanPoint> records = stampedValue.value;
                int[] items2 = new int[records.size()];
                for (int j=0; j<items2.length; j++) {
                    ScanPoint record = records.get(j);
                    // The boolean flags are written as byte 1 or 0, and the remaining fields are
                    // passed through unchanged.
                    items2[j] = FloatRecordWriter.writeRecord(writer, (byte)(record.hasEphemeris?1:0), record.svid, record.cn0, record.elevation, record.azimuth, record.constellation,
                            (byte)(record.usedInFix?1:0), (byte)(record.hasAlmanac?1:0), record.carrierHz);
                }
                items[i] = LongIntVectorRecordWriter.writeRecord(writer, nanos, ts, LongIntVectorRecordWriter.createIntVector(writer, items2));
            }
            offset = CellRecordWriter.createIntVector4(writer, items);
            batch.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return offset;
    }

    private void addSample(StampedValue<List<ScanPoint>> sample) {
        lock.readLock().lock();
        try {
            samples.add(sample);
            // One oldest scan is dropped per add: with size 5, a sixth scan evicts the first.
            if (samples.size()>config.size) {
                samples.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
