/*
 * Buffers scan results, each a list of ScanItem with its ScanMeta, and writes them into a builder
 * on demand. Records arrive either from hub events (config.reserved == 1) or from a listener on
 * the scan module. Both paths wrap the pair in a StampedPair and hand it to addRecord, which caps
 * the list at config.size by dropping the oldest entry. encodeCells takes a batch under the write
 * lock, encodes each entry's item list and meta, and returns the offset of a vector of the
 * resulting records. start/stop and resume/pause share the running and suspended flags, so the
 * source is registered once while either flag is set.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.DoubleRecordWriter;
import com.amap.icecream.gather.encoding.IntVectorRecordWriter;
import com.amap.icecream.gather.encoding.WideDoubleRecordWriter;
import com.amap.icecream.gather.signal.holders.GeoSample;
import com.amap.icecream.gather.signal.holders.ProviderRegistry;
import com.amap.icecream.gather.signal.holders.SignalSample;
import com.amap.icecream.gather.tuple.StampedPair;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.task.Job;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.util.LocationFormatter;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class CellCollector2 extends BaseCollector {
    /**
     * Holds reserved, which picks the event path, and size, which is both the buffer cap and the
     * threshold at or below which resume and pause do nothing.
     */
    private CollectorInfo config;
    /**
     * Oldest entry sits at index 0; addRecord appends and trims, encodeCells batches.
     */
    private List<StampedPair<List<ScanItem>, ScanMeta>> records=new ArrayList<>();
    private ListBatcher<StampedPair<List<ScanItem>, ScanMeta>> snapshots=new ListBatcher<>();

    public CellCollector2(Job provider,CollectorInfo config) {
        super(provider);
        this.config=config;
    }

    @Override
    public void start() {
        // Registers only when neither flag is set, so a collector that resume already attached is
        // not registered twice; running is set even when no registration happens.
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getScanModule().addScanListener(cellListener,provider.getCurrentJob());
            }
        }
        running=true;


    }

    @Override
    public void stop() {
        // Unregisters only if resume is not also holding the source; while suspended is set the
        // listener stays until pause.
        if (running&&!suspended){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getScanModule().removeScanListener(cellListener);
            }
        }
        running=false;

    }

    @Override
    public void resume() {
        // With a buffer of one entry or none, resume leaves the source and suspended untouched.
        if (this.config.size<=1){
            return;
        }
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getScanModule().addScanListener(cellListener,provider.getCurrentJob());
            }
        }
        suspended=true;

    }

    @Override
    public void pause() {
        if (this.config.size<=1){
            return;
        }
        // Mirrors stop: the source is removed only when running no longer needs it.
        if (suspended&&!running){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getScanModule().removeScanListener(cellListener);
            }
        }
        suspended=false;

    }

    private ScanListener cellListener=new ScanListener() {

        @Override
        public void onScanResult(List<ScanItem> scanItems, ScanMeta scanMeta) {
            // Called directly by the scan module, while the event path first hops onto the
            // provider's job.
            StampedPair<List<ScanItem>, ScanMeta> record=new StampedPair<>();
            record.first=scanItems;
            record.second=scanMeta;
            addRecord(record);
        }

        @Override
        public void onProgress(int i) {

        }
    };

    private EventSink eventListener=new EventSink(){

        @Override
        public long getMask() {
            // Selects events with bit 3, value 8.
            return 1<<3;
        }

        @Override
        public void onEvent(long mask, Object... data) {
            // With no provider the event is dropped; otherwise the record is built on the
            // provider's job.
            if (provider!=null) {
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedPair<List<ScanItem>, ScanMeta> record = new StampedPair<>();
                            // The event carries the meta at index 0 and the item list at index 1;
                            // a missing index or a wrong type throws, is logged, and the event
                            // leaves no record.
                            record.first=(List<ScanItem>)data[1];
                            record.second=(ScanMeta) data[0];
                            addRecord(record);
                        }catch (Exception e){
                            Logger.debugThrowable(logTag,e);
                        }
                    }
                });
            }
        }

    };


    /**
     * Returns the vector offset of one record per batched entry, or -1 after logging any
     * exception. Holding the write lock keeps addRecord, which takes the read lock, out while the
     * batch is taken and encoded.
     */
    public int encodeCells(a builder) {
        lock.writeLock().lock();
        try {
            List<StampedPair<List<ScanItem>, ScanMeta>> taken = snapshots.takeBatch(records);
            int[] ret = new int[taken.size()];
            for (int i = 0; i < taken.size(); i++) {
                StampedPair<List<ScanItem>, ScanMeta> item = taken.get(i);
                List<ScanItem> scan=item.first;
                ScanMeta metaData=item.second;
                // Both nested values are written before startTable; the record itself then only
                // stores their offsets.
                int wifiList=encodeWifiList(builder,scan);
                int meta=encodeCell(builder,metaData);
                IntVectorRecordWriter.startTable(builder);
                IntVectorRecordWriter.addLong1(builder,item.startMillis);
                IntVectorRecordWriter.addLong0(builder,item.startNanos);
                // encodeCell gives 0 for a null meta and encodeWifiList gives -1 for a null list,
                // so either field is simply left out of the record.
                if (meta>0){
                    IntVectorRecordWriter.addInt3(builder,meta);
                }
                if (wifiList>0){
                    IntVectorRecordWriter.addInt2(builder,wifiList);
                }
                int record = IntVectorRecordWriter.endTable(builder);
                ret[i] = record;
            }
            int data = CellRecordWriter.createIntVector5(builder,ret);
            // The batch list is emptied only after the vector has been written.
            taken.clear();
            return data;
        }catch (Exception e){
            Logger.debugThrowable(logTag,e);
        }finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Returns -1 for a null list, while an empty list still yields an empty vector. The fields
     * only the gather copy's samples carry (baseband C/N0 and the inter-signal biases) keep their
     * defaults for other items.
     */
    private int encodeWifiList(a builder, List<ScanItem> wifiList) {
        if (wifiList==null){
            return -1;
        }
        int[] wifiListOffset = new int[wifiList.size()];
        for (int j = 0; j < wifiList.size(); j++) {
            ScanItem item = wifiList.get(j);
            GeoSample wifi = item instanceof GeoSample ? (GeoSample) item : new GeoSample();
            // A null or empty code type becomes "", so a string offset is always written.
            int offset =builder.writeString(LocationFormatter.isEmpty(item.codeType) ? "" : item.codeType);
            // The first twenty values come from the ScanItem and the last five from the GeoSample,
            // which for a plain ScanItem is a fresh instance with default fields.
            int tmp = WideDoubleRecordWriter.writeRecord(builder,item.flags,item.accumulatedDeltaRangeMeters,
                    item.accumulatedDeltaRangeUncertaintyMeters,item.automaticGainControlLevelDb,item.carrierFrequencyHz,
                    item.carrierCycles,item.carrierPhase,item.carrierPhaseUncertainty,item.cn0DbHz,offset,
                    item.constellationType,item.multipathIndicator,item.pseudorangeRateMetersPerSecond,
                    item.pseudorangeRateUncertaintyMetersPerSecond,item.receivedSvTimeNanos,
                    item.receivedSvTimeUncertaintyNanos,item.snrInDb,item.state,item.svid,item.timeOffsetNanos,
                    wifi.heading,wifi.latitude,wifi.longitude,wifi.speed,wifi.altitude);
            wifiListOffset[j] = tmp;
        }
        int data = IntVectorRecordWriter.createIntVector(builder,wifiListOffset);
        return data;
    }

    /**
     * Returns 0 for null. The reference constellation, carrier frequency and code type are only on
     * the gather copy's samples; a null or empty code type is written as "".
     */
    private int encodeCell(a builder, ScanMeta cell) {
        if (cell==null){
            return 0;
        }
        SignalSample wifi = cell instanceof SignalSample ? (SignalSample) cell : new SignalSample();
        String cmpName=wifi.tag;
        if (LocationFormatter.isEmpty(cmpName)){
            cmpName="";
        }
        // The string is written before the record, which then stores only cmpNameOffset.
        int cmpNameOffset=builder.writeString(cmpName);
        return DoubleRecordWriter.writeRecord(builder,cell.biasNanos,cell.biasUncertaintyNanos,
                cell.driftNanosPerSecond,cell.driftUncertaintyNanosPerSecond,cell.fullBiasNanos,
                cell.hardwareClockDiscontinuityCount,cell.leapSecond,cell.timeNanos,cell.timeUncertaintyNanos,
                cell.elapsedRealtimeNanos,cell.elapsedRealtimeUncertaintyNanos,wifi.count,wifi.signalLevel,
                cmpNameOffset);
    }
    /**
     * Appends, then drops one entry from the front once the size passes config.size; with size 3,
     * the fourth record evicts the first. With size 0, each record is removed right after it is
     * added.
     */
    private void addRecord(StampedPair<List<ScanItem>, ScanMeta> b) {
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
