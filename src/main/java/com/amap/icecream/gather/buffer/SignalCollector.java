/*
 * Each snapshot is a list of CellBase tagged with its origin (0 listener, 1 periodic sample, 2
 * event) and a System.nanoTime reading, and is stored through addRecord, which caps the list at
 * config.size. The sample task and the event path both schedule sampleTask on the provider every
 * intervalMs, taken from config.frequency, so event mode keeps sampling between events.
 * encodeFrames turns each snapshot into a record holding type-tagged cell records built by
 * encodeSignals. running and suspended share one registration, so the source stays attached while
 * either flag is set.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.collectorinfo.FpsColInfo;
import com.amap.icecream.gather.encoding.ByteIntRecordWriter;
import com.amap.icecream.gather.encoding.ByteRecordWriter;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.ElevenFieldRecordWriter;
import com.amap.icecream.gather.encoding.LongPairRecordWriter;
import com.amap.icecream.gather.encoding.MixedByteRecordWriter;
import com.amap.icecream.gather.encoding.MixedIntRecordWriter;
import com.amap.icecream.gather.encoding.MixedRecordWriter;
import com.amap.icecream.gather.encoding.StatusRecordWriter;
import com.amap.icecream.gather.signal.holders.ProviderRegistry;
import com.amap.icecream.gather.tuple.StampedTriple;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.TdscdmaCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.task.Job;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.cell.CellListener;
import com.a.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers signal snapshots from one of three sources chosen by config: hub events when reserved is
 * 1, the location provider's cell callback when isPassive, otherwise a self-rescheduling sample
 * task. encodeFrames writes the buffered snapshots into a builder.
 */
public class SignalCollector extends BaseCollector {
    /**
     * Cast from the CollectorInfo passed to the constructor; any other subclass makes the
     * constructor throw.
     */
    private FpsColInfo config;
    List<StampedTriple<List<CellBase>, Integer, Long>> records=new ArrayList<>();// second: 0 from listener, 1 from periodic sample, 2 from event
    ListBatcher<StampedTriple<List<CellBase>,Integer,Long>> snapshots=new ListBatcher<>();
    /**
     * The 5000 default is replaced by config.frequency in the constructor.
     */
    private long intervalMs=5000;
    /**
     * Clock reading from the last readiness call in sampleSignals; 0 until the first such call.
     */
    private long lastSampleTime;
    public SignalCollector(Job provider, CollectorInfo config){
        super(provider);
        this.config=(FpsColInfo)config;
        this.intervalMs=this.config.frequency;
    }

    @Override
    public void start() {
        // Without a provider nothing is registered, though running is still set.
        if (!running&&!suspended&&provider!=null){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else if (this.config.isPassive){
                ProviderRegistry.getScanProvider().getCellSource().addListener(signalListener,provider.getCurrentJob());
            }else {
                // Removing first keeps sampleTask from being queued twice; start runs it with
                // submit, while resume waits intervalMs.
                if (provider!=null) {
                    provider.remove(sampleTask);
                    provider.submit(sampleTask);
                }
            }
        }
        running=true;
    }

    @Override
    public void stop() {
        // Outside event mode the cell listener is removed even when the sample task was the
        // source; sampleTask is removed in every mode because events also schedule it.
        if (running&&!suspended){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getCellSource().removeListener(signalListener);
            }
            if (provider!=null) {
                provider.remove(sampleTask);
            }
        }
        running=false;
    }

    @Override
    public void resume() {
        if (!suspended&&!running){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else if (this.config.isPassive){
                ProviderRegistry.getScanProvider().getCellSource().addListener(signalListener,provider.getCurrentJob());
            }else {
                if (provider!=null) {
                    provider.remove(sampleTask);
                    provider.submitDelayed(sampleTask,intervalMs);
                }
            }
        }
        suspended=true;
    }

    @Override
    public void pause() {
        if (suspended&&!running&&provider!=null){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                ProviderRegistry.getScanProvider().getCellSource().removeListener(signalListener);
            }
            if (provider!=null) {
                provider.remove(sampleTask);
            }
        }
        suspended=false;

    }

    /**
     * Returns the offset of the frame vector, or -1 after logging any exception. Every mode drains
     * the buffer.
     */
    public int encodeFrames(a builder) {
        // The write lock keeps addRecord, which holds the read lock, from changing records while
        // the batch is taken.
        lock.writeLock().lock();
        try {
            int[] cellsOffset;
            {
                List<StampedTriple<List<CellBase>, Integer,Long>> taken = snapshots.takeBatch(records);
                cellsOffset = new int[taken.size()];
                for (int i = 0; i < taken.size(); i++) {
                    StampedTriple<List<CellBase>, Integer,Long> item = taken.get(i);
                    long stamp = item.startMillis;
                    long stampNano = item.startNanos;
                    List<CellBase> cells=item.first;
                    // status is the origin code and nano the System.nanoTime taken at capture;
                    // both are written beside the stamp.
                    int status=item.second;
                    long nano=item.third;
                    int signals=encodeSignals(builder,cells);
                    int recordOffset=0;
                    // encodeSignals gives -1 for a null list or one without an encodable cell.
                    // Such entries keep 0 in their slot instead of a record.
                    if (signals>0) {
                        // Argument order: capture nanos, capture millis, cell vector, origin, then
                        // nanoTime.
                        recordOffset = LongPairRecordWriter.writeRecord(builder,stampNano,stamp,signals,status,nano);
                    }
                    cellsOffset[i]=recordOffset;
                }
                taken.clear();
            }
            int data = CellRecordWriter.createIntVector2(builder,cellsOffset);
            return data;
        }catch (Exception e){
            Logger.debugThrowable(logTag,e);
        }finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Drops index 0 once the list exceeds config.size; with size 2, the third snapshot evicts the
     * first.
     */
    private void addRecord(StampedTriple<List<CellBase>, Integer,Long> b) {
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

    private CellListener signalListener=new CellListener() {
        @Override
        public void onCells(List<CellBase> cellBases) {
            // Callbacks are buffered only while config.isPassive holds, tagged with origin 0.
            if (config.isPassive) {
                StampedTriple<List<CellBase>, Integer,Long> record = new StampedTriple<>();
                record.first = cellBases;
                record.second=0;
                record.third=System.nanoTime();
                addRecord(record);
            }
        }

        @Override
        public void reset() {

        }

        @Override
        public void onUpdate(int first, int second, int third) {

        }
    };

    private EventSink eventListener=new EventSink(){

        @Override
        public long getMask() {
            // Selects events with bit 1, value 2.
            return 1<<1;
        }

        @Override
        public void onEvent(long mask, Object... data) {
            if (provider!=null) {
                provider.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedTriple<List<CellBase>, Integer,Long> record = new StampedTriple<>();
                            // The cell list is the first event argument; a wrong type is logged
                            // and the event yields no record.
                            record.first=(List<CellBase>)data[0];
                            record.second=2;
                            record.third=System.nanoTime();
                            addRecord(record);
                            // Each event pushes the next periodic sample back to intervalMs from
                            // now; with 5000 ms and events every 3 s, sampleTask does not run
                            // until the events stop.
                            if (provider!=null) {
                                provider.remove(sampleTask);
                                provider.submitDelayed(sampleTask,intervalMs);
                            }
                        }catch (Exception e){
                            Logger.debugThrowable(logTag,e);
                        }
                    }
                });
            }
        }

    };

    private Runnable sampleTask=new Runnable() {
        @Override
        public void run() {
            StampedTriple<List<CellBase>, Integer,Long> record = new StampedTriple<>();
            // Reads the current cells straight from the cell source; a null list is still buffered
            // and later written as a 0 slot.
            record.first=sampleSignals();
            record.second=1;
            record.third=System.nanoTime();
            addRecord(record);
            // Reschedules itself, so a single submit keeps sampling every intervalMs until stop or
            // pause removes it.
            if (provider!=null) {
                provider.submitDelayed(this,intervalMs);
            }
        }
    };


    private List<CellBase> sampleSignals() {
        // Because lastSampleTime starts at 0, the readiness call first fires once now exceeds
        // 45000, and afterwards at most once per 45000 ms gap, for example at 50000 and then after
        // 95000.
        long now = AppHub.getClock().elapsedRealtime();
        if (now - lastSampleTime > 45000) {
            // The isReady result is ignored; below SDK 29 only lastSampleTime advances.
            if (HeaderConfig.getSdkLevel() >= 29) {
                ProviderRegistry.getScanProvider().getCellSource().isReady();
            }
            lastSampleTime = now;
        }
        // Raw list from the cell source, returned unchecked as List<CellBase>.
        List list=ProviderRegistry.getScanProvider().getCellSource().getCells();
        return list;
    }

    /**
     * Returns the vector offset of type-tagged cell records, or -1 when cells is null or no cell
     * yields a record; cells of other types are left out. Type codes: 1 GSM, 2 CDMA, 3 LTE, 4
     * WCDMA, 5 NR and 6 TD-SCDMA, the last two only on SDK 29 or newer.
     */
    private int encodeSignals(a builder, List<CellBase> cells) {
        int ret=-1;
        if (cells==null){
            return ret;
        }
        List<Integer> cellsOffset = new ArrayList<>();
        for (int j=0;j<cells.size();j++){
            // begin stays -1 for cells of other types, and below SDK 29 for NR and TD-SCDMA, so
            // those cells add no entry.
            int begin=-1;
            int type=0;
            CellBase cell = cells.get(j);
            // A null element throws here; encodeFrames logs it and returns -1 for the whole call.
            byte main = (byte) (cell.main?1:0);
            int mcc=cell.getMcc();
            int mnc=cell.getMnc();
            long time=cell.lastUpdateSystemMills;
            // Integer.MAX_VALUE is passed as the last argument to every cell writer.
            int limit=Integer.MAX_VALUE;
            if (cell instanceof GsmCell) {
                type=1;
                GsmCell c=(GsmCell) cell;
                // The GSM and CDMA writers take main before the type byte; the other writers take
                // the type first.
                begin = MixedIntRecordWriter.writeRecord(builder,main,(byte) 1,(byte) (c.newApi?1:0),mcc,mnc,c.lac,
                        c.cid,c.signalStrength,c.arfcn,c.bsic,c.asuLevel,c.timingAdvance,c.psc,time,limit);
            }else if (cell instanceof LteCell) {
                type=3;
                LteCell c=(LteCell) cell;
                begin = MixedByteRecordWriter.writeRecord(builder,(byte) 3,main,mcc,mnc,c.tac,c.ci,c.pci,c.signalStrength,
                        c.earfcn,c.asuLevel,c.timingAdvance,time,limit);
            }else if (cell instanceof CdmaCell) {
                type=2;
                CdmaCell c=(CdmaCell) cell;
                begin = StatusRecordWriter.writeRecord(builder,main,(byte) 2,(byte) (c.newApi?1:0),mcc,mnc,c.sid,c.nid,c.bid,
                        c.latitude,c.longitude,c.signalStrength,c.asuLevel,time,limit);
            }  else if (cell instanceof WcdmaCell) {
                type=4;
                WcdmaCell c=(WcdmaCell) cell;
                begin = ByteRecordWriter.writeRecord(builder,(byte) 4,main,mcc,mnc,c.lac,c.cid,c.psc,
                        c.signalStrength,c.uarfcn,c.asuLevel,time,limit);
            }  else if (HeaderConfig.getSdkLevel()>=29&&cell instanceof NrCell) {
                type=5;
                NrCell c=(NrCell) cell;
                begin = MixedRecordWriter.writeRecord(builder,(byte) type,main,mcc,mnc,c.tac,c.pci,c.nci,
                        c.signalStrength,c.asuLevel,c.nrarfcn,time,limit);
            }  else if (HeaderConfig.getSdkLevel()>=29&&cell instanceof TdscdmaCell) {
                type=6;
                TdscdmaCell c=(TdscdmaCell) cell;
                begin = ElevenFieldRecordWriter.writeRecord(builder,(byte) type,main,mcc,mnc,c.lac,c.cid,c.cpid,
                        c.uarfcn,c.signalStrength,c.asuLevel,time,limit);
            }
            if (begin>0){
                // Each cell record is wrapped together with its type byte.
                cellsOffset.add(ByteIntRecordWriter.writeRecord(builder,(byte) type,begin));
            }
        }
        // An empty input list, or one with no encodable cell, leaves ret at -1, so no empty vector
        // is written.
        if (!cellsOffset.isEmpty()) {
            int[] offsets = new int[cellsOffset.size()];
            for (int j = 0; j < offsets.length; j++) {
                offsets[j] = cellsOffset.get(j);
            }
            ret = LongPairRecordWriter.createIntVector(builder,offsets);
        }
        return ret;
    }

}
