/*
 * Collects NMEA lines filtered by the configured comma-separated keywords, groups them into timed
 * batches and encodes the batches on demand. The event listener filters each line. appendLine
 * prefixes the line with the clock time and the event time and hands the pending lines to addBatch
 * once enough clock time has passed. addBatch stores each hand-over as one sample, capped at
 * config.size. encode turns each stored batch into a vector of strings. Without keywords, start
 * and resume never register the listener.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.collectorinfo.NmeaColInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.LongIntArrayRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.LocationFormatter;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class NmeaCache extends BaseCollector {
    private List<StampedValue<List<String>>> samples = new ArrayList<>();
    private ListBatcher<StampedValue<List<String>>> snapshots = new ListBatcher<>();
    private NmeaColInfo config;
    private String[] keywords;

    private ScanEventListener listener = new ScanEventListener() {
        // Set when a non-matching line is kept and cleared by each matching one; it starts false,
        // so the first line is kept even without a keyword.
        private boolean unmatched = false;

        @Override
        public void onEvent(long time, String nmea) {
            if(LocationFormatter.isEmpty(nmea)) {
                return;
            }
            // The clock time, not the event time passed in, decides when pending lines are handed
            // over.
            long ct = AppHub.getClock().now();
            // Lines without a keyword are kept only once after each line with one.
            if (matchesFilter(nmea)) {
                appendLine(ct, time, nmea);
                this.unmatched = false;
            } else if (!unmatched) {
                appendLine(ct, time, nmea);
                unmatched = true;
            }
        }
    };
    /**
     * Lines waiting for the next hand-over; only appendLine touches this list, and it does so
     * without the lock.
     */
    private List<String> pending = new ArrayList<>();
    /**
     * Starts at 0, so the first line whose clock time is 1000 or more is handed over at once, on
     * its own.
     */
    private long lastFlushTime;

    public NmeaCache(Job job, CollectorInfo config) {
        super(job);
        this.config = (NmeaColInfo) config;
        // Keywords stay null when the config string is empty. split keeps empty pieces between
        // commas, and an empty keyword matches every line through contains.
        if (!LocationFormatter.isEmpty(this.config.nmea)) {
            this.keywords = this.config.nmea.split(",");
        }
    }

    @Override
    public void start() {
        if (!running && !suspended) {
            if (this.keywords != null && this.keywords.length > 0) {
                AppHub.getInstance().getScanner().addEventListener(listener, provider.getCurrentJob());
            }
        }
        running = true;
    }

    @Override
    public void stop() {
        if (running && !suspended) {
            AppHub.getInstance().getScanner().removeEventListener(listener);
        }
        running = false;
    }

    @Override
    public void resume() {
        if (config.size <= 1) {
            return;
        }
        if (!suspended && !running) {
            if (this.keywords!=null && this.keywords.length>0) {
                AppHub.getInstance().getScanner().addEventListener(listener, provider.getCurrentJob());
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
            AppHub.getInstance().getScanner().removeEventListener(listener);
        }
        suspended = false;
    }

    /**
     * Each stored sample becomes one record holding its stamps and a vector of string offsets, one
     * per kept line; returns -1 if an exception is caught and logged.
     */
    public int encode(a writer) {
        lock.writeLock().lock();
        int offset = -1;
        try {
            List<StampedValue<List<String>>> batch = snapshots.takeBatch(samples);
            int[] items = new int[batch.size()];
            for (int i=0; i<items.length; i++) {
                StampedValue<List<String>> stampedValue = batch.get(i);
                long ts = stampedValue.startMillis, nanos = stampedValue.startNanos;
                List<String> records = stampedValue.value;
                int[] offsets = new int[records.size()];
                for (int j=0; j<offsets.length; j++) {
                    offsets[j] = writer.createString(LocationFormatter.isEmpty(records.get(j))?"":records.get(j));
                }
                items[i] = LongIntArrayRecordWriter.writeRecord(writer, nanos, ts, LongIntArrayRecordWriter.createIntVector(writer, offsets));
            }
            offset = CellRecordWriter.createIntVector3(writer, items);
            batch.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return offset;
    }

    private boolean matchesFilter(String line) {
        String[] words;
        if (this.keywords != null && this.keywords.length > 0) {
            words = this.keywords;
            for (String word : words) {
                // Matching is a plain case-sensitive substring test, and the first keyword found
                // decides.
                if(line.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void appendLine(long currentTime, long time, String nmea) {
        // For example, clock time 6000, event time 5990 and line L give the entry "6000,5990,L".
        String entry = currentTime+","+time+","+nmea;
        pending.add(entry);
        // Pending lines are handed over once 1000 or more has passed since the last hand-over.
        if (currentTime-lastFlushTime>=1000L) {
            // With lastFlushTime at 5000, lines at 5400 and 5900 wait in pending, and a line at
            // 6000 hands all three over together and sets lastFlushTime to 6000. The copy lets
            // pending be cleared without emptying the stored batch.
            List<String> batch = new ArrayList<>(this.pending);
            pending.clear();
            lastFlushTime = currentTime;
            addBatch(batch);
        }
    }

    private void addBatch(List<String> nmeas) {
        lock.readLock().lock();
        try {
            // Null or empty batches are skipped; anything thrown is logged verbosely and that
            // batch is lost.
            if(nmeas!=null && nmeas.size()>0) {
                StampedValue<List<String>> sample = new StampedValue<>();
                sample.value = nmeas;
                samples.add(sample);
                if(samples.size() > config.size) {
                    samples.remove(0);
                }
            }
        } catch (Exception e) {
            Logger.verboseThrowable(logTag, e);
        } finally {
            lock.readLock().unlock();
        }
    }
}
