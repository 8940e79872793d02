/*
 * Encodes buffered location requests of several kinds into one vector of typed, time-stamped
 * records. The listener is added to or removed from EventHub as a scan task. The running and
 * suspended flags work as in the other caches: registration happens when the first flag is set and
 * removal once both are clear. encode takes a batch under the write lock and picks a writer per
 * request kind: gps or agnss ScanRequestImpl, TaskRequest, or anything else. It wraps the result
 * with its type byte through RecordEncoder and then with the sample's stamp through
 * TimedRecordWriter.
 */
package com.amap.icecream.gather.buffer;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.GpsRecordWriter;
import com.amap.icecream.gather.encoding.MotionRecordWriter;
import com.amap.icecream.gather.encoding.RecordEncoder;
import com.amap.icecream.gather.encoding.SensorRecordWriter;
import com.amap.icecream.gather.encoding.TimedRecordWriter;
import com.amap.icecream.gather.encoding.WifiRecordWriter;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.a.a.a;

import java.util.List;
import java.util.Map;

public class MixedCache extends BaseCollector {
    protected MixedCache() {
        super(null);
    }

    private List<StampedValue<ScanRequest>> samples;
    private ListBatcher<StampedValue<ScanRequest>> snapshots;
    private CollectorInfo config;

    private ScanTask listener;

    @Override
    public void start() {
        if (!running && !suspended) {
            EventHub.addScanTask(listener);
        }
        running = true;
    }

    @Override
    public void stop() {
        if (running && !suspended) {
            EventHub.removeScanTask(listener);
        }
        running = false;
    }

    @Override
    public void resume() {
        // Buffers of size 0 or 1 skip resume and pause entirely, so only start and stop change
        // registration for them.
        if (config.size <= 1) {
            return;
        }
        if (!suspended && !running) {
            EventHub.addScanTask(listener);
        }
        suspended = true;
    }

    @Override
    public void pause() {
        if (config.size <= 1) {
            return;
        }
        if (suspended && !running) {
            EventHub.removeScanTask(listener);
        }
        suspended = false;
    }

    /**
     * Returns the offset of the outer vector, or -1 when an exception is caught and logged; the
     * write lock is held for the whole pass.
     */
    public int encode(a writer) {
        lock.writeLock().lock();
        int offset = -1;
        try {
            List<StampedValue<ScanRequest>> batch = snapshots.takeBatch(samples);
            int[] items = new int[batch.size()];
            for (int i=0; i<items.length; i++) {
                StampedValue<ScanRequest> sample = batch.get(i);
                ScanRequest request = sample.value;
                long ts = sample.startMillis, nanos = sample.startNanos;
                // A sample whose request is null writes nothing and leaves its slot at the int
                // array default of 0.
                if (request!=null) {
                    // Record types: 1 gps, 3 agnss, 0 other gnss provider, 2 task request, 4 any other request.
                    int reqdata = -1;
                    // A ScanRequestImpl whose provider is neither gps nor agnss keeps type 0 with data
                    // -1.
                    byte reqtype = 0;
                    if (request instanceof ScanRequestImpl) {
                        ScanRequestImpl gnssRequest = (ScanRequestImpl) request;
                        // Provider names are compared exactly and case-sensitively, so a provider
                        // spelled "GPS" falls through to type 0 with no record written.
                        if ("gps".equals(gnssRequest.getProvider())) {
                            reqtype = 1;
                            reqdata = MotionRecordWriter.writeRecord(writer, gnssRequest.getTime(),
                                    gnssRequest.getElapsedRealtime(), gnssRequest.getElapsedRealtimeNanos(), gnssRequest.getLatitude(), gnssRequest.getLongitude(),
                                    gnssRequest.getAltitude(), gnssRequest.getSpeed(), gnssRequest.getBearing(), gnssRequest.getAccuracy(),
                                    gnssRequest.getVerticalAccuracy(), gnssRequest.getSpeedAccuracy(), gnssRequest.getBearingAccuracy(), gnssRequest.getSatelliteCount(),
                                    gnssRequest.getUsedSatelliteCount(), (byte)(gnssRequest.isMock()?1:0));
                        } else if ("agnss".equals(gnssRequest.getProvider())) {
                            reqtype = 3;
                            // Missing subtype and satunms extras default to -1, and
                            // chipSpeedConfidence is used only when it is stored as a Double;
                            // otherwise -9999.0 is written.
                            reqdata = GpsRecordWriter.writeRecord(writer, gnssRequest.getTime(), gnssRequest.getLatitude(),
                                    gnssRequest.getLongitude(), gnssRequest.getSpeed(), gnssRequest.getBearing(), gnssRequest.getAccuracy(),
                                    gnssRequest.getSpeedAccuracy(), gnssRequest.getSatelliteCount(), gnssRequest.getExtraInt("subtype",-1),
                                    gnssRequest.getExtraInt("satunms", -1), gnssRequest.getExtra("chipSpeedConfidence") instanceof Double ? (Double) gnssRequest.getExtra("chipSpeedConfidence") : -9999.0);
                        }
                    } else if (request instanceof TaskRequest) {
                        TaskRequest taskRequest = (TaskRequest) request;
                        reqtype = 2;
                        // The strings are created before writeRecord because the record takes
                        // their offsets; null or empty fields are written as an empty string.
                        int ssid = writer.createString(TextUtils.isEmpty(taskRequest.getProvider())?"":taskRequest.getProvider());
                        int mac = writer.createString(TextUtils.isEmpty(taskRequest.getDescription())?"":taskRequest.getDescription());
                        int pid = writer.createString(TextUtils.isEmpty(taskRequest.getAdCode())?"":taskRequest.getAdCode());
                        int mainPid = writer.createString(TextUtils.isEmpty(taskRequest.getCityCode())?"":taskRequest.getCityCode());
                        Bundle attachMap = taskRequest.getExtras();
                        String attachJson = "";
                        // parkInfo is used only when it is stored as a byte array, and it is
                        // decoded with the platform default charset; any other type leaves the
                        // attachment empty.
                        if (attachMap != null && attachMap.get("parkInfo") instanceof byte[]) {
                            byte[] attachData = (byte[])attachMap.get("parkInfo");
                            attachJson = new String(attachData);
                        }

                        int attach = writer.createString(TextUtils.isEmpty(attachJson)?"":attachJson);
                        // The location type is narrowed to a byte, so values outside -128..127
                        // wrap; the scence and confidence extras default to -1 when absent.
                        reqdata = WifiRecordWriter.writeRecord(writer, (byte)taskRequest.getLocationType(), ssid, mac,
                                taskRequest.getTime(), taskRequest.getLatitude(), taskRequest.getLongitude(), taskRequest.getAltitude(),
                                taskRequest.getAccuracy(), taskRequest.getExtraInt("scence", -1),
                                taskRequest.getExtraInt("confidence", -1), pid, mainPid, attach);
                    } else {
                        reqtype = 4;
                        reqdata = SensorRecordWriter.writeRecord(writer, writer.createString(TextUtils.isEmpty(request.getProvider())?"":request.getProvider()),
                                request.getTime(), request.getElapsedRealtime(), request.getElapsedRealtimeNanos(), request.getLatitude(), request.getLongitude(), request.getAltitude(),
                                request.getSpeed(), request.getBearing(), request.getAccuracy(), request.getVerticalAccuracy(), request.getSpeedAccuracy(), request.getBearingAccuracy());
                    }

                    // The type byte and the request record offset are combined first, and the
                    // sample's nanosecond and millisecond stamps then wrap that combined record.
                    int itemOffset = RecordEncoder.encodeRecord(writer, reqtype, reqdata);
                    items[i] = TimedRecordWriter.writeRecord(writer, nanos, ts, itemOffset);
                }
            }
            // The other caches here call other numbered variants for their outer vectors.
            offset = CellRecordWriter.createIntVector10(writer, items);
            batch.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return offset;
    }
}
