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

/**
 * Buffers scan results, each a list of ScanItem plus a ScanMeta, from the cell scan provider or
 * from hub events on bit 3 when reserved is 1.
 */
public class CellCollector2 extends BaseCollector {
    private CollectorInfo config;
    private List<StampedPair<List<ScanItem>, ScanMeta>> records=new ArrayList<>();
    private ListBatcher<StampedPair<List<ScanItem>, ScanMeta>> snapshots=new ListBatcher<>();

    public CellCollector2(Job provider,CollectorInfo config) {
        super(provider);
        this.config=config;
    }

    @Override
    public void start() {
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                // provider is dereferenced here, so provider-driven mode needs a non-null Job.
                ProviderRegistry.getScanProvider().getCellProvider().register(cellListener,provider.getInterval());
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
                ProviderRegistry.getScanProvider().getCellProvider().unregister(cellListener);
            }
        }
        running=false;

    }

    @Override
    public void resume() {
        // With a buffer of at most one record, resume and pause do nothing and suspended stays
        // unchanged.
        if (this.config.size<=1){
            return;
        }
        if (!running&&!suspended){
            if (this.config.reserved==1){
                EventHub.addListener(eventListener);
            }else {
                // Unlike GnssCollector, resume registers again with register, and pause
                // unregisters.
                ProviderRegistry.getScanProvider().getCellProvider().register(cellListener,provider.getInterval());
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
                ProviderRegistry.getScanProvider().getCellProvider().unregister(cellListener);
            }
        }
        suspended=false;

    }

    private ScanListener cellListener=new ScanListener() {

        @Override
        public void onScanResult(List<ScanItem> scanItems, ScanMeta scanMeta) {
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
            return 1<<3;
        }

        @Override
        public void onEvent(long mask, Object... data) {
            if (provider!=null) {
                provider.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StampedPair<List<ScanItem>, ScanMeta> record = new StampedPair<>();
                            // The event payload has the meta at index 0 and the items at index 1,
                            // the reverse of the record's fields. A wrong type throws and is
                            // logged.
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
     * Returns the vector offset, or -1 after logging any exception, including a failed cast in the
     * helpers. The write lock keeps addRecord out.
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
                // Both children are written before startTable; the table stores only their
                // offsets.
                int wifiList=encodeWifiList(builder,scan);
                int meta=encodeCell(builder,metaData);
                IntVectorRecordWriter.startTable(builder);
                IntVectorRecordWriter.addLong1(builder,item.startMillis);
                IntVectorRecordWriter.addLong0(builder,item.startNanos);
                // encodeCell gives 0 and encodeWifiList gives -1 for null input. Non-positive
                // offsets leave the field out of the table.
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
     * Returns -1 for a null list, while an empty list still yields an empty vector. Every item
     * must be a GeoSample, or the cast throws.
     */
    private int encodeWifiList(a builder, List<ScanItem> wifiList) {
        if (wifiList==null){
            return -1;
        }
        int[] wifiListOffset = new int[wifiList.size()];
        for (int j = 0; j < wifiList.size(); j++) {
            GeoSample wifi = (GeoSample)wifiList.get(j);
            String name=wifi.name;
            String namex="";
            // A null or empty name becomes "", so a string offset is always written.
            if (!LocationFormatter.isEmpty(name)){
                namex=name;
            }
            int offset =builder.writeString(namex);
            int source = wifi.type;
            float acc = (float) wifi.accuracy;
            double bearing = wifi.bearing;
            // groundSpeed of Double.MAX_VALUE is written as -9999, and a verticalAccuracy of -1
            // likewise. bearing, pdop and the fields without a check go out unchanged.
            double speed = wifi.groundSpeed==Double.MAX_VALUE?-9999:wifi.groundSpeed;
            float altAcc = wifi.verticalAccuracy==-1?-9999:wifi.verticalAccuracy;
            // A timeMillis of Long.MAX_VALUE is written as -9999.
            long time = wifi.timeMillis==Long.MAX_VALUE?-9999:wifi.timeMillis;
            double hdop = wifi.hdop==Double.MAX_VALUE?-9999:wifi.hdop;
            double vdop = wifi.vdop==Double.MAX_VALUE?-9999:wifi.vdop;
            double pdop = wifi.pdop;
            int satellites = wifi.satellites;
            int sats = wifi.usedSatellites;
            int cn0 = wifi.cn0;
            float snr = wifi.snr;
            int daysSinceJan = wifi.startMillis;
            int daysSinceJan1 = wifi.endMillis;
            double age = wifi.ageSeconds==Double.MAX_VALUE?-9999:wifi.ageSeconds;
            int typeOfSettings = wifi.level;
            byte rawMeasurements = wifi.quality;
            byte altReference = wifi.weight;
            byte magDeviation = wifi.heading;
            double latitude = wifi.latitude;
            double longitude = wifi.longitude;
            double speedOverGround = wifi.speed;
            double altitude = wifi.altitude;
            int tmp = WideDoubleRecordWriter.writeRecord(builder,source,acc,bearing,speed,altAcc,time,hdop,vdop,pdop,
                    offset,satellites,sats,cn0,snr,daysSinceJan,daysSinceJan1,age,typeOfSettings,rawMeasurements,
                    altReference,magDeviation,latitude,longitude,speedOverGround,altitude);
            wifiListOffset[j] = tmp;
        }
        int data = IntVectorRecordWriter.createIntVector(builder,wifiListOffset);
        return data;
    }

    /**
     * Returns 0 for null. A non-null meta must be a SignalSample, and a null or empty tag is
     * written as "".
     */
    private int encodeCell(a builder, ScanMeta cell) {
        if (cell==null){
            return 0;
        }
        SignalSample wifi = (SignalSample)cell;
        String cmpName=wifi.tag;
        if (LocationFormatter.isEmpty(cmpName)){
            cmpName="";
        }
        int cmpNameOffset=builder.writeString(cmpName);
        // unset values are written as -9999
        double altitude = cell.altitude==Double.MAX_VALUE?-9999:cell.altitude;
        double altAcc = cell.altitudeAccuracy==-1?-9999:cell.altitudeAccuracy;
        double speed = cell.speed==Double.MAX_VALUE?-9999:cell.speed;
        double speedAcc = cell.speedAccuracy==-1?-9999:cell.speedAccuracy;
        long time = cell.timestamp==Long.MAX_VALUE?-9999:cell.timestamp;
        int rssi = cell.rssi==-1?-9999:cell.rssi;
        double accuracy = cell.accuracy==-1?-9999:cell.accuracy;
        long elapsed = cell.elapsedRealtime==-1?-9999:cell.elapsedRealtime;
        double bearingAcc = cell.bearingAccuracy==-1?-9999:cell.bearingAccuracy;
        // floor, build, state and level are written without sentinel mapping.
        return DoubleRecordWriter.writeRecord(builder,altitude,altAcc,speed,speedAcc,time,cell.floor,rssi,
                cell.build,accuracy,elapsed,bearingAcc,wifi.state,wifi.level,cmpNameOffset);
    }
    /**
     * Keeps at most the config.size newest scans; once full, each add drops the oldest.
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
