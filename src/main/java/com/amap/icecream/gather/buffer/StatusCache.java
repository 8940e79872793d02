/*
 * Records phone status changes reported to an UploadRecord listener and encodes them as
 * event-coded integer pairs. append2 reads the current state for the event it receives into a
 * two-slot array and stores it with the event through addSample, capped at three times the
 * configured size. encode writes each entry as the event value plus a vector of its two slots. The
 * status listener and an empty LogListener are added and removed together under the same running
 * and suspended flag rules as the other caches, but resume and pause here do not depend on the
 * buffer size.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.tuple.StampedPair;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.LongVectorRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.LogListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.Job;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusCache extends BaseCollector {
    private List<StampedPair<Long, int[]>> samples = new ArrayList<>();
    private ListBatcher<StampedPair<Long, int[]>> snapshots = new ListBatcher<>();
    private CollectorInfo config;

    private UploadRecord listener = new UploadRecord() {
        @Override
        public long getTimestamp() {
            // Returns the OR of the event bits handled in append2, which is 175.
            return 32L|8L|4L|2L|1L|128L;
        }

        @Override
        public void append2(long event, JSONObject data) {
            StampedPair newSample = new StampedPair();
            newSample.first = Long.valueOf(event);
            // Slots an event does not fill stay -1. Event 32 gives [screen on, -1], and an
            // unhandled event gives [-1, -1].
            int[] stats = new int[]{-1,-1};
            // Event bits as the phone-state monitor sends them: 1 location mode, 2 airplane mode,
            // 4 connectivity, 8 Wi-Fi state, 32 screen, 128 the Wi-Fi scan-always setting.
            if (event==32) {
                stats[0] = AppHub.getInstance().getStatusMonitor().isActive()?1:0;
            } else if (event==2) {
                stats[0] = AppHub.getModuleHub().getUploadController().isPaused()?1:0;
            } else if (event==8) {
                stats[0] = AppHub.getInstance().getNetworkMonitor().isStarted()?1:0;
                stats[1] = AppHub.getInstance().isWifiConnected()?1:0;
            } else if (event==4) {
                // Slot 1 holds the signal level as reported, so unlike the other slots it is not
                // limited to 0 and 1.
                stats[0] = AppHub.getInstance().isAvailable()?1:0;
                stats[1] = AppHub.getInstance().getSignalMonitor().getSignalLevel();
            } else if (event==1) {
                stats[0] = AppHub.getInstance().getStatusMonitor().isLocationEnabled()?1:0;
            } else if (event==128) {
                stats[0] = AppHub.getInstance().getNetworkMonitor().isStarted()?1:0;
                stats[1] = AppHub.getInstance().getNetworkMonitor().isValid()?1:0;
            }

            newSample.second = stats;
            addSample(newSample);
        }
    };

    /**
     * This listener has an empty body; it is only added and removed alongside the status listener.
     */
    private LogListener noopListener = new LogListener() {};

    public StatusCache(Job job, CollectorInfo config) {
        super(job);
        // The config is stored by reference and then changed in place, so a size of 20 becomes 60
        // for this cache and for any other holder of the same object.
        this.config = config;
        // Status events are kept three times as long as the configured size.
        this.config.size *= 3;
    }

    @Override
    public void start() {
        if (!running && !suspended) {
            AppHub.getInstance().getStatusMonitor().addListener(listener, provider.getCurrentJob());
            EventHub.addLogListener(noopListener);
        }
        running = true;
    }

    @Override
    public void stop() {
        if (running && !suspended) {
            AppHub.getInstance().getStatusMonitor().removeListener(listener);
            EventHub.removeLogListener(noopListener);
        }
        running = false;
    }

    @Override
    public void resume() {
        // There is no size check here, so resume and pause always update the suspended flag.
        if (!suspended && !running) {
            AppHub.getInstance().getStatusMonitor().addListener(listener, provider.getCurrentJob());
            EventHub.addLogListener(noopListener);
        }
        suspended = true;
    }

    @Override
    public void pause() {
        if (suspended && !running) {
            AppHub.getInstance().getStatusMonitor().removeListener(listener);
            EventHub.removeLogListener(noopListener);
        }
        suspended = false;
    }

    /**
     * Each entry becomes a record with the sample's stamps, the event as its long value and the
     * two slots as an int vector; returns -1 if an exception is caught and logged.
     */
    public int encode(a writer) {
        lock.writeLock().lock();
        int offset = -1;
        try {
            List<StampedPair<Long, int[]>> batch = snapshots.takeBatch(samples);
            int[] items = new int[batch.size()];
            for (int i=0; i<items.length; i++) {
                StampedPair<Long, int[]> stampedPair = batch.get(i);
                int vector = LongVectorRecordWriter.createIntVector(writer, stampedPair.second);
                items[i] = LongVectorRecordWriter.writeRecord(writer, stampedPair.startNanos, stampedPair.startMillis, stampedPair.first, vector);
            }
            offset = CellRecordWriter.createIntVector11(writer, items);
            batch.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return offset;
    }

    private void addSample(StampedPair<Long, int[]> sample) {
        lock.readLock().lock();
        try {
            samples.add(sample);
            // One oldest entry is dropped per add, so with a tripled size of 60 the 61st event
            // evicts the first.
            if (samples.size()>config.size) {
                samples.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
