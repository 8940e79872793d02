/*
 * Buffers scan records from a ScanCallback2 and encodes them through the writer when asked.
 * onResult wraps each non-null record in a StampedValue and passes it to addSample, which keeps at
 * most config.size entries. encode takes a batch from the snapshots batcher under the write lock
 * and turns each sample into a byte-vector record. start/stop and resume/pause share the running
 * and suspended flags, so the callback is registered when the first flag is set and removed only
 * once both are clear.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.ByteVectorRecordWriter;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.task.Job;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class GpsCache extends BaseCollector {
    private List<StampedValue<ScanRecord2>> samples = new ArrayList<>();
    private ListBatcher<StampedValue<ScanRecord2>> snapshots = new ListBatcher<>();
    private CollectorInfo config;

    /**
     * Null records are dropped, and onError does nothing, so errors leave the buffer unchanged.
     */
    private ScanCallback2 listener = new ScanCallback2() {
        @Override
        public void onResult(ScanRecord2 record) {
            if (record != null) {
                StampedValue newSample = new StampedValue();
                newSample.value = record;
                addSample(newSample);
            }
        }

        @Override
        public void onError(int error) {

        }
    };

    public GpsCache(Job job, CollectorInfo config) {
        super(job);
        this.config = config;
    }

    @Override
    public void start() {
        // Registers only when neither flag is set; if resume already registered the callback,
        // start just sets running.
        if (!running && !suspended) {
            AppHub.getInstance().getScanner().addScanCallback(listener, provider.getCurrentJob());
        }
        running = true;
    }

    @Override
    public void stop() {
        // While suspended is still set the callback stays registered; pause removes it later, once
        // running is false.
        if (running && !suspended) {
            AppHub.getInstance().getScanner().removeScanCallback(listener);
        }
        running = false;
    }

    @Override
    public void resume() {
        // With a buffer size of 0 or 1, resume and pause leave both the callback and the suspended
        // flag untouched.
        if (config.size <= 1) {
            return;
        }
        if (!suspended && !running) {
            AppHub.getInstance().getScanner().addScanCallback(listener, provider.getCurrentJob());
        }
        suspended = true;
    }

    @Override
    public void pause() {
        if (config.size <= 1) {
            return;
        }
        if (suspended && !running) {
            AppHub.getInstance().getScanner().removeScanCallback(listener);
        }
        suspended = false;
    }

    /**
     * Returns the offset of the vector of encoded samples, or -1 if an exception is caught and
     * logged. Holding the write lock keeps addSample, which takes the read lock, out while the
     * batch is taken and encoded.
     */
    public int encode(a writer) {
        lock.writeLock().lock();
        int offset = -1;
        try {
            List<StampedValue<ScanRecord2>> batch = snapshots.takeBatch(samples);
            int[] items = new int[batch.size()];
            for (int i=0; i<items.length; i++) {
                items[i] = encodeSample(writer, batch.get(i));
            }
            offset = CellRecordWriter.createIntVector6(writer, items);
            batch.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return offset;
    }

    /**
     * A null sample yields -1. The payload bytes are written first because the record call takes
     * their offset, and a fixed 0 fills the slot between status and message id.
     */
    private int encodeSample(a writer, StampedValue<ScanRecord2> sample) {
        int offset = -1;
        if (sample != null) {
            ScanRecord2 record = sample.value;
            int offset1 = ByteVectorRecordWriter.createByteVector(writer, record.data);
            offset = ByteVectorRecordWriter.writeRecord(writer, sample.startNanos, sample.startMillis, record.type, record.status, 0, record.messageId, record.submessageId, record.svid, offset1);
        }

        return offset;
    }

    private void addSample(StampedValue<ScanRecord2> sample) {
        lock.readLock().lock();
        try {
            samples.add(sample);

            // Drops one entry from the front per add: with size 3, a fourth sample evicts the
            // oldest and the three newest remain.
            if (samples.size()>config.size) {
                samples.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
