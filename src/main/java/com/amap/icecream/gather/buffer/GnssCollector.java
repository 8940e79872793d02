/*
 * Buffers location fixes as ScanRequest values and writes them into a builder on demand. Fixes
 * come either from hub events (config.reserved == 1) or from a ScanTask registered with the GNSS
 * provider, which passes on only fixes GpsValidator accepts. Both paths feed addRecord, which caps
 * the list at config.size by dropping the oldest entry. encodeGnss takes a batch under the write
 * lock and writes each fix as a motion record wrapped in a timed record. The running and suspended
 * flags are shared, so the source is registered once while either is set; resume and pause do
 * nothing when config.size is 1 or less.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.MotionRecordWriter;
import com.amap.icecream.gather.encoding.RecordEncoder;
import com.amap.icecream.gather.encoding.TimedRecordWriter;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.util.GpsValidator;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.task.Job;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanTask;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class GnssCollector extends BaseCollector {
    /**
     * Oldest first; package-private, like snapshots.
     */
    List<StampedValue<ScanRequest>> records=new ArrayList<>();
    ListBatcher<StampedValue<ScanRequest>> snapshots=new ListBatcher<>();
    private CollectorInfo config;

    public GnssCollector(Job provider,CollectorInfo config) {
        super(provider);
        this.config=config;
    }

    @Override
    public void start() {
        // Registers only if resume has not already done so.
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                AppHub.getScanHub().getGnssProvider().addScanTask(gnssListener,provider.getCurrentJob());
            }
        }
        running=true;

    }

    @Override
    public void stop() {
        // Leaves the source registered while suspended still holds it.
        if (running&&!suspended){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                AppHub.getScanHub().getGnssProvider().removeScanTask(gnssListener);
            }
        }
        running=false;

    }

    @Override
    public void resume() {
        // Buffers of one entry or none skip resume, so suspended stays false.
        if (this.config.size<=1){
            return;
        }
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                                AppHub.getScanHub().getGnssProvider().addScanTask(gnssListener,provider.getCurrentJob());
            }
        }
        suspended=true;
    }

    @Override
    public void pause() {
        if (this.config.size<=1){
            return;
        }
        if (suspended&&!running){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                AppHub.getScanHub().getGnssProvider().removeScanTask(gnssListener);
            }
        }
        suspended=false;

    }

    private ScanTask gnssListener=new ScanTask("Gather_GnssCollector") {
        @Override
        public void handle(ScanRequest info) {
            // Fixes that fail validation are dropped; the event path adds its fix without this
            // check.
            if (GpsValidator.isValidGps(info)){
                StampedValue<ScanRequest> record=new StampedValue<>();
                record.value=info;
                addRecord(record);
            }

        }

        // The remaining ScanTask callbacks are empty; only handle feeds the buffer.
        @Override
        public void process(String s) {

        }

        @Override
        public void processWithPriority(String s, int i) {

        }

        @Override
        public void cancel(String s) {

        }
    };
    private EventSink eventListener=new EventSink(){

        @Override
        public void onEvent(long mask, Object... data) {
            if (provider!=null) {
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedValue<ScanRequest> record = new StampedValue<>();
                            // The fix is the first event argument; a wrong type throws, is logged,
                            // and no record is added.
                            record.value=(ScanRequest) data[0];
                            addRecord(record);
                        }catch (Exception e){
                            Logger.debugThrowable(logTag,e);
                        }
                    }
                });
            }
        }

        @Override
        public long getMask() {
            // Selects events with bit 0, value 1.
            return 1<<0;
        }
    };

    /**
     * Returns the vector offset with one slot per batched fix, or -1 after logging any exception.
     */
    public int encodeGnss(a builder) {
        lock.writeLock().lock();
        try {
            List<StampedValue<ScanRequest>> taken = snapshots.takeBatch(records);
            int rets[]=new int[taken.size()];
            for (int i=0;i<taken.size();i++) {
                StampedValue<ScanRequest> item = taken.get(i);
                // Every buffered value must be a ScanRequestImpl; any other ScanRequest throws and
                // the method returns -1.
                ScanRequestImpl scan=(ScanRequestImpl) item.value;
                long stamp = item.startMillis;
                long stampNano=item.startNanos;
                // The slot stays 0 for a null value, or when the motion writer returns 0 or less,
                // so the vector keeps exactly one slot per entry.
                int int0=0;
                if (scan!=null){
                    // isMock is written as byte 1 or 0.
                    int int1=MotionRecordWriter.writeRecord(builder,scan.getSystemTime(),scan.getTime(),
                            scan.getElapsedRealtimeNanos(),scan.getLatitude(),scan.getLongitude(),scan.getAltitude(),
                            scan.getAccuracy(),scan.getSpeed(),scan.getBearing(),scan.getVerticalAccuracy(),
                            scan.getSpeedAccuracy(),scan.getBearingAccuracy(),scan.getSatelliteCount(),
                            scan.getUsedSatelliteCount(),(byte)(scan.isMock()?1:0));
                    if (int1>0){
                        // RecordEncoder tags the motion record with type 1; the timed record then
                        // wraps it with the capture nanos and millis, in that argument order.
                        int int2=TimedRecordWriter.writeRecord(builder,stampNano,stamp, RecordEncoder.encodeRecord(builder, (byte) 1,int1));
                        int0=int2;
                    }
                }
                rets[i]=int0;
            }
            int ret1=CellRecordWriter.createIntVector0(builder,rets);
            taken.clear();
            return ret1;
        }catch (Exception e){
            Logger.debugThrowable(logTag,e);
        }finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Caps the list at config.size: when an add makes it one larger, index 0 goes, so size 5 keeps
     * the five newest fixes. Runs under the read lock, which encodeGnss's write lock excludes.
     */
    private void addRecord(StampedValue<ScanRequest> b) {
        lock.readLock().lock();
        try {
            records.add(b);
            if (records.size() > config.size) {
                records.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

}
