/*
 * Buffers timestamped location results and encodes them into the writer on demand. start() and
 * resume() send a request to the location manager with the configured interval and fast mode, and
 * stop() and pause() remove it. The running and suspended flags decide whether each call reaches
 * the manager. encodeCell() takes a batch under the write lock, writes each location as strings
 * plus a record, wraps it with its timestamps, and returns the offset of a vector of those
 * entries, or -1 on failure.
 */
package com.amap.icecream.gather.buffer;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.icecream.gather.collectorinfo.ApsLocatorColInfo;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.WifiRecordWriter;
import com.amap.icecream.gather.encoding.RecordEncoder;
import com.amap.icecream.gather.encoding.TimedRecordWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task2.TaskConfig;
import com.a.a.a;

import java.util.List;
import java.util.Map;

public class CellCollector extends BaseCollector {
    private ApsLocatorColInfo config;
    private TaskConfig taskConfig;
    private ListBatcher<StampedValue<TaskRequest>> history;
    private List<StampedValue<TaskRequest>> samples;

    protected CellCollector() {
        // No job is passed, so the base executor is created from a null job.
        super(null);
    }

    @Override
    public void start() {

        // The request is bound to the executor's current job. Nothing is sent while suspended or
        // when provider is null, but running is still set below.
        if (!running && !suspended && provider != null) {
            taskConfig.setCycleMillis(config.intervalTime);
            taskConfig.setFastMode(true);
            AppHub.getLocationManager().requestLocation(taskConfig, false, provider.getCurrentJob());
        }

        running = true;
    }

    @Override
    public void stop() {
        // Removes the request only in the state where start() could have sent it, which is not
        // while suspended.
        if (running && !suspended) {
            AppHub.getLocationManager().removeRequest(taskConfig);
        }
        running = false;
    }

    @Override
    public void resume() {
        // With a size of 1 or less, resume and pause return at once and leave suspended untouched;
        // for example, size 1 never registers a request here.
        if (config.size <= 1) {
            return;
        }

        if (!suspended && !running && provider != null) {
            taskConfig.setCycleMillis(config.intervalTime);
            taskConfig.setFastMode(true);
            AppHub.getLocationManager().requestLocation(taskConfig, false, provider.getCurrentJob());
        }

        suspended = true;
    }

    @Override
    public void pause() {
        if (config.size <= 1) {
            return;
        }

        // Removes only when suspended and not running, the state resume() leaves after it sent the
        // request.
        if (suspended && !running) {
            AppHub.getLocationManager().removeRequest(taskConfig);
        }

        suspended = false;
    }


    public void reset() {

    }

    /**
     * The write lock is held for the whole batch. Any exception during encoding is logged and
     * leaves the result at -1.
     */
    public int encodeCell(a writer) {
        int res = -1;

        lock.writeLock().lock();
        try {
            List<StampedValue<TaskRequest>> history = this.history.takeBatch(samples);
            // One slot per batched value; slots for null requests, or for records whose offset is
            // 0 or less, stay 0.
            int[] orders = new int[history.size()];
            for (int i = 0; i < orders.length; i++) {
                StampedValue<TaskRequest> value = history.get(i);
                long time = value.startMillis;
                long nano = value.startNanos;
                TaskRequest req = value.value;
                if (req != null) {
                    // Null or empty strings are written as "" so each string field always has an
                    // offset to pass into the record.
                    int providerOffset = writer.createString(TextUtils.isEmpty(req.getProvider()) ? "" : req.getProvider());
                    int descriptionOffset = writer.createString(TextUtils.isEmpty(req.getDescription()) ? "" : req.getDescription());
                    int adCodeOffset = writer.createString(TextUtils.isEmpty(req.getAdCode()) ? "" : req.getAdCode());
                    int cityCodeOffset = writer.createString(TextUtils.isEmpty(req.getCityCode()) ? "" : req.getCityCode());
                    Bundle extras = req.getExtras();
                    String parkInfo;
                    // parkInfo is used only when the extra is a byte array, decoded with the
                    // platform default charset; any other type, or a missing extra, gives "".
                    if (extras != null && extras.get("parkInfo") instanceof byte[]) {
                        parkInfo = new String((byte[]) extras.get("parkInfo"));
                    } else {
                        parkInfo = "";
                    }
                    if (TextUtils.isEmpty(parkInfo)) {
                        parkInfo = "";
                    }
                    int parkInfoOffset = writer.createString(parkInfo);
                    // The strings are created first because the record takes their offsets.
                    int locationRecord = WifiRecordWriter.writeRecord(writer,
                            (byte) req.getLocationType(),
                            providerOffset,
                            descriptionOffset,
                            req.getTime(),
                            req.getLongitude(),
                            req.getLatitude(),
                            req.getAltitude(),
                            req.getAccuracy(),
                            req.getExtraInt("scence", -1),
                            req.getExtraInt("confidence", -1),
                            adCodeOffset,
                            cityCodeOffset,
                            parkInfoOffset);
                    if (locationRecord > 0) {
                        // 记录类型 2 包装定位记录
                        orders[i] = TimedRecordWriter.writeRecord(writer, nano, time,
                                RecordEncoder.encodeRecord(writer, (byte) 2, locationRecord));
                    }
                }
            }

            res = CellRecordWriter.createIntVector9(writer, orders);
            // The batch list is cleared only after the vector is written; an exception skips this
            // step.
            history.clear();
        } catch (Exception e) {
            Logger.debugThrowable(logTag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return res;
    }
}
