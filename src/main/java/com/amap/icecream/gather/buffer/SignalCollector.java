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
import com.amap.icecream.gather.signal.holders.ApScanResult;
import com.amap.icecream.gather.signal.holders.BeaconScanResult;
import com.amap.icecream.gather.signal.holders.CellScanResult;
import com.amap.icecream.gather.signal.holders.GpsScanResult;
import com.amap.icecream.gather.signal.holders.ProviderRegistry;
import com.amap.icecream.gather.signal.holders.SensorScanResult;
import com.amap.icecream.gather.signal.holders.WifiScanResult;
import com.amap.icecream.gather.tuple.StampedTriple;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.Job;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.cell.CellListener;
import com.telvevo.table.BinaryWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers signal snapshots from one of three sources chosen by config: hub events when reserved is
 * 1, the location provider's cell callback when isPassive, otherwise a self-rescheduling sample
 * task. encodeFrames writes the buffered snapshots into a BinaryWriter.
 */
public class SignalCollector extends BaseCollector {
    private FpsColInfo config;
    List<StampedTriple<List<CellBase>, Integer, Long>> records=new ArrayList<>();// second: 0 from listener, 1 from periodic sample, 2 from event
    ListBatcher<StampedTriple<List<CellBase>,Integer,Long>> snapshots=new ListBatcher<>();
    /**
     * This is only a default. The constructor overwrites it with config.frequency, which is the
     * delay in milliseconds between samples.
     */
    private long intervalMs=5000;
    /**
     * Elapsed realtime of the last refresh request. It starts at 0, so the first sample taken once
     * elapsed realtime passes 45000 triggers a refresh.
     */
    private long lastSampleTime;
    public SignalCollector(Job provider, CollectorInfo config){
        super(provider);
        // config must be an FpsColInfo; any other CollectorInfo throws ClassCastException here.
        this.config=(FpsColInfo)config;
        this.intervalMs=this.config.frequency;
    }

    @Override
    public void start() {
        // Hooks are added only from the idle state. running becomes true even when nothing was
        // registered, for example with a null provider.
        if (!running&&!suspended&&provider!=null){
            // reserved == 1 takes precedence over isPassive. stop and pause check reserved first
            // as well, so the matching hook is removed.
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else if (this.config.isPassive){
                ProviderRegistry.getScanProvider().getLocationProvider().register(signalListener,provider.getInterval());
            }else {
                if (provider!=null) {
                    // sampleTask reschedules itself, so any pending run is cancelled first to keep
                    // a single chain.
                    provider.cancel(sampleTask);
                    // start samples without delay, while resume waits intervalMs first.
                    provider.schedule(sampleTask);
                }
            }
        }
        running=true;
    }

    @Override
    public void stop() {
        if (running&&!suspended){
            if (this.config.reserved==1){
                EventHub.removeListener(eventListener);
            }else {
                // This branch is also reached in periodic mode. sampleTask is cancelled below in
                // every mode.
                ProviderRegistry.getScanProvider().getLocationProvider().unregister(signalListener);
            }
            if (provider!=null) {
                provider.cancel(sampleTask);
            }
        }
        running=false;
    }

    @Override
    public void resume() {
        // suspended is true after resume and false after pause. start and stop act only while it
        // is false; resume and pause act only while running is false.
        if (!suspended&&!running){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else if (this.config.isPassive){
                ProviderRegistry.getScanProvider().getLocationProvider().register(signalListener,provider.getInterval());
            }else {
                if (provider!=null) {
                    provider.cancel(sampleTask);
                    provider.schedule(sampleTask,intervalMs);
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
                ProviderRegistry.getScanProvider().getLocationProvider().unregister(signalListener);
            }
            if (provider!=null) {
                provider.cancel(sampleTask);
            }
        }
        suspended=false;

    }

    /**
     * Returns the offset of the frame vector, or -1 after logging any exception. Only passive and
     * event modes drain the buffer. In periodic mode a one-element vector holding 0 is written and
     * records are left as they are.
     */
    public int encodeFrames(BinaryWriter builder) {
        // The write lock keeps addRecord out while the batch is taken and encoded.
        lock.writeLock().lock();
        try {
            int[] cellsOffset = new int[1];
            if (this.config.isPassive||this.config.reserved==1) {
                List<StampedTriple<List<CellBase>, Integer,Long>> taken = snapshots.takeBatch(records);
                cellsOffset = new int[taken.size()];
                for (int i = 0; i < taken.size(); i++) {
                    StampedTriple<List<CellBase>, Integer,Long> item = taken.get(i);
                    long stamp = item.startMillis;
                    long stampNano = item.startNanos;
                    List<CellBase> cells=item.first;
                    int status=item.second;
                    long nano=item.third;
                    int signals=encodeSignals(builder,cells);
                    int recordOffset=0;
                    // encodeSignals gives -1 for a null or empty list, or for any cell it cannot
                    // encode. Such entries keep 0 in their slot instead of a record.
                    if (signals>0) {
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
     * Keeps at most the config.size newest records: with size 3, the fourth add drops the oldest.
     * With size 0, every add is removed at once.
     */
    private void addRecord(StampedTriple<List<CellBase>, Integer,Long> b) {
        // The read lock only excludes encodeFrames, which holds the write lock.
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
            // Callbacks are dropped unless isPassive. The list is stored with status 0 and the
            // current nanoTime.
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
            // Listens on event bit 1 (value 2); GnssCollector uses bit 0 and CellCollector2 bit 3.
            return 1<<1;
        }

        @Override
        public void onEvent(long mask, Object... data) {
            if (provider!=null) {
                // The work runs on the job, not the caller's thread. data[0] must be a List of
                // CellBase; otherwise the cast fails and is logged.
                provider.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedTriple<List<CellBase>, Integer,Long> record = new StampedTriple<>();
                            record.first=(List<CellBase>)data[0];
                            record.second=2;
                            record.third=System.nanoTime();
                            addRecord(record);
                            if (provider!=null) {
                                // Every event re-arms sampleTask for intervalMs later, so periodic
                                // samples with status 1 follow events even in event mode.
                                provider.cancel(sampleTask);
                                provider.schedule(sampleTask,intervalMs);
                            }
                        }catch (Exception e){
                            Logger.debugThrowable(logTag,e);
                        }
                    }
                });
            }
        }

    };

    /**
     * Reschedules itself every intervalMs until cancelled; each run adds one record with status 1.
     */
    private Runnable sampleTask=new Runnable() {
        @Override
        public void run() {
            StampedTriple<List<CellBase>, Integer,Long> record = new StampedTriple<>();
            record.first=sampleSignals();
            record.second=1;
            record.third=System.nanoTime();
            addRecord(record);
            if (provider!=null) {
                provider.schedule(this,intervalMs);
            }
        }
    };


    private List<CellBase> sampleSignals() {
        long now = AppHub.getInstance().getElapsedRealtime();
        // Refreshes at most once every 45000 ms of elapsed realtime, and only on SDK 29 or newer.
        // Other calls read the provider's current cells.
        if (now - lastSampleTime > 45000) {
            if (HeaderConfig.getSdkLevel() >= 29) {
                ProviderRegistry.getScanProvider().getLocationProvider().refresh();
            }
            lastSampleTime = now;
        }
        List list=ProviderRegistry.getScanProvider().getLocationProvider().getCells();
        return list;
    }

    /**
     * Returns the vector offset of type-tagged cell records, or -1 when cells is null or empty or
     * any cell yields no positive offset. In that case the loop stops and records already written
     * stay in the builder. Type codes: 1 CellScanResult, 2 WifiScanResult, 3 GpsScanResult, 4
     * BeaconScanResult, 5 SensorScanResult and 6 ApScanResult, the last two only on SDK 29 or
     * newer.
     */
    private int encodeSignals(BinaryWriter builder, List<CellBase> cells) {
        int ret=-1;
        if (cells==null){
            return ret;
        }
        int[] cellsOffset = new int[cells.size()];
        for (int j=0;j<cells.size();j++){
            int begin=-1;
            int type=0;
            CellBase cell = cells.get(j);
            if (cell instanceof CellScanResult) {
                type=1;
                CellScanResult scanResult=(CellScanResult) cell;
                byte flag1 = (byte) (scanResult.primary?1:0);
                // Holds the type code (1) again. The wifi branch carries its code 2 in flag2 too,
                // while the GPS, beacon, sensor and AP branches carry theirs in flag1.
                byte flag2 = (byte) 1;
                byte flag3 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                begin = MixedIntRecordWriter.writeRecord(builder,flag1,flag2,flag3,mcc,mnc,scanResult.lac,
                        scanResult.cid,scanResult.signalStrength,scanResult.uarfcn,scanResult.psc,scanResult.asuLevel,scanResult.rscp,scanResult.ecNo,scanResult.timeMillis,scanResult.limit);

            }else if (cell instanceof GpsScanResult) {
                type=3;
                GpsScanResult scanResult=(GpsScanResult) cell;
                byte flag1 = (byte) 3;
                byte flag2 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                int satellites=scanResult.satellites;
                int sats = scanResult.usedSatellites;
                int fixQuality=scanResult.fixQuality;
                int signal = scanResult.signalStrength;
                long age = scanResult.ephemerisAge;
                int asuLevel = scanResult.asuLevel;
                int type1 = scanResult.almanacAge;
                long time=scanResult.timeMillis;
                byte limit = scanResult.limit;

                begin = MixedByteRecordWriter.writeRecord(builder,flag1,flag2,mcc,mnc,satellites,sats,fixQuality,signal,
                        age,asuLevel,type1,time,limit);
            }else if (cell instanceof WifiScanResult) {
                type=2;
                WifiScanResult scanResult=(WifiScanResult) cell;
                byte flag1 = (byte) (scanResult.hidden?1:0);
                byte flag2 = 2;
                byte flag3 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                int freq=scanResult.frequency;
                int channel=scanResult.channel;
                int spectrum=scanResult.bandwidth;
                int freq1 = scanResult.centerFreq;
                int encryption=scanResult.capabilities;
                int signal = scanResult.signalStrength;
                int asuLevel = scanResult.asuLevel;
                long timeMillis = scanResult.timeMillis;
                byte limit = scanResult.limit;
                begin = StatusRecordWriter.writeRecord(builder,flag1,flag2,flag3,mcc,mnc,freq,channel,spectrum,freq1,encryption,
                        signal,asuLevel,timeMillis,limit);
            }  else if (cell instanceof BeaconScanResult) {
                type=4;
                BeaconScanResult scanResult=(BeaconScanResult) cell;
                byte flag1 = (byte) 4;
                byte flag2 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                int major=scanResult.major;
                int minor=scanResult.minor;
                int power=scanResult.txPower;
                int signal = scanResult.signalStrength;
                int one = scanResult.rssiAt1m;
                int asuLevel = scanResult.asuLevel;
                long timeMillis = scanResult.timeMillis;
                byte limit = scanResult.limit;
                begin = ByteRecordWriter.writeRecord(builder,flag1,flag2,mcc,mnc,major,minor,power,
                        signal,one,asuLevel,timeMillis,limit);
            }  else if (HeaderConfig.getSdkLevel()>=29&&cell instanceof SensorScanResult) {
                type=5;
                SensorScanResult scanResult=(SensorScanResult) cell;
                byte flag1 = (byte) type;
                byte flag2 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                int type1=scanResult.sensorType;
                int count=scanResult.sensorCount;
                int vendor=scanResult.sensorVendor;
                int signal = scanResult.signalStrength;
                int asulevel = scanResult.asuLevel;
                int accuracy = scanResult.sensorAccuracy;
                long age = scanResult.timeMillis;
                byte limit = scanResult.limit;
                begin = MixedRecordWriter.writeRecord(builder,flag1,flag2,mcc,mnc,type1,count,vendor,
                        signal,asulevel,accuracy,age,limit);
            }  else if (HeaderConfig.getSdkLevel()>=29&&cell instanceof ApScanResult) {
                type=6;
                ApScanResult scanResult=(ApScanResult) cell;
                byte flag1 = (byte) type;
                byte flag2 = (byte) (scanResult.registered?1:0);
                int mcc=scanResult.getMcc();
                int mnc=scanResult.getMnc();
                int freq=scanResult.frequency;
                int channel=scanResult.channel;
                int spectrum=scanResult.bandwidth;
                int freq1 = scanResult.centerFreq;
                int signal = scanResult.signalStrength;
                int asulevel = scanResult.asuLevel;
                long age = scanResult.timeMillis;
                byte limit = scanResult.limit;
                begin = ElevenFieldRecordWriter.writeRecord(builder,flag1,flag2,mcc,mnc,freq,channel,spectrum,
                        freq1,signal,asulevel,age,limit);
            }
            if (begin>0){
                int cellOffset = ByteIntRecordWriter.writeRecord(builder,(byte) type,begin);
                cellsOffset[j]=cellOffset;
                // The vector is rebuilt after each cell, so only the one built after the last cell
                // holds all offsets; that one is returned.
                ret = LongPairRecordWriter.createIntVector(builder,cellsOffset);
            }else {
                return ret;
            }
        }
        return ret;
    }

}
