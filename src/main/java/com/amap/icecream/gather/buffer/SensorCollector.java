/*
 * Samples the configured sensors on a dedicated worker thread and packs the readings into bounded
 * byte packets for upload. The constructor starts the thread. When its job arrives,
 * SensorLoadCallback creates the executor, builds one SensorRegistration per available sensor and
 * replays the lifecycle calls that post had queued. Each reading is appended as bytes to a shared
 * buffer on that executor, and the buffer becomes one packet at most once a second. serialize
 * later removes a batch of packets under the write lock and encodes them through the builder.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.collectorinfo.SensorColInfo;
import com.amap.icecream.gather.collectorinfo.SensorInfo;
import com.amap.icecream.gather.encoding.ByteVectorLongRecordWriter;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.tuple.StampedValue;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorCollector extends BaseCollector {

    private Startable startable;
    private TaskExecutor executor;

    /**
     * Keyed by sensor type and filled only in onJob, before queued lifecycle tasks are replayed,
     * so those tasks see every registration.
     */
    private Map<Integer, SensorRegistration> registrations = new HashMap<>();
    /**
     * Holds lifecycle tasks posted before the executor exists; its own monitor guards it in post
     * and onJob.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Holds the raw bytes of readings since the last flush; it is written and drained only inside
     * executor tasks.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024 * 10);
    /**
     * Holds flushed packets, oldest first. savePacket caps the list at sensorColInfo.size and
     * serialize drains it.
     */
    private List<StampedValue<byte[]>> packets = new ArrayList<>(20);
    /**
     * Holds the elapsedRealtime of the last flush. Because it starts at 0, the first reading
     * flushes once that clock reads 1000 or more.
     */
    private long lastFlushTime = 0;

    private ListBatcher<StampedValue<byte[]>> batcher = new ListBatcher<>();

    private SensorColInfo sensorColInfo;

    public SensorCollector(Job job, CollectorInfo config) {
        super(job);
        this.sensorColInfo = (SensorColInfo) config;
        SensorLoadCallback callback = new SensorLoadCallback();
        callback.started = false;
        // The thread's job reaches SensorLoadCallback.onJob, which creates the executor; until
        // then post queues lifecycle calls.
        startable = AppHub.getThreadPool().newThread("senorcol", 10, callback);
        startable.start();
    }

    /**
     * Runs a task on the executor, or queues it while onJob has not yet created one. Checking and
     * queuing under the same lock that onJob drains with means a queued task is always picked up
     * by the drain.
     */
    private void post(Runnable runnable) {
        synchronized (pendingTasks) {
            if (executor == null) {
                pendingTasks.add(runnable);
            } else {
                executor.submit(runnable);
            }
        }
    }

    /**
     * Event-style sensors report here. Each sample is recorded, and then unregister is called with
     * this same callback and the sample's type.
     */
    private GeoSampleCallback sampleCallback = new GeoSampleCallback() {
        @Override
        public void onSample(final int type, final long time, final float[] values) {
            recordSample(type, time, values);
            // request again for the next sample
            AppHub.getModules().getSensorModule().unregister(sampleCallback, type);
        }
    };

    /**
     * Sensors started through startTracking report here; only onLocationUpdate records a sample,
     * and onLocation does nothing.
     */
    private GeoCallback geoCallback = new GeoCallback() {
        @Override
        public void onLocationUpdate(final int type, final int status, final long time, final float[] values) {
            recordSample(type, time, values);
        }

        @Override
        public void onLocation(int type, int status) {
        }
    };

    @Override
    public void start() {
        // Lifecycle changes are posted so they run on the executor after onJob has built the
        // registrations. Each registration's flags then decide whether the call reaches the sensor
        // module.
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorRegistration registration : registrations.values()) {
                    registration.start();
                }
            }
        });
    }

    @Override
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorRegistration registration : registrations.values()) {
                    registration.stop();
                }
            }
        });
    }

    @Override
    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                // Only sensors marked isCache take part in resume and pause; the others follow
                // start and stop alone.
                for (SensorRegistration registration : registrations.values()) {
                    if (registration.sensorConfig.isCache) {
                        registration.resume();
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorRegistration registration : registrations.values()) {
                    if (registration.sensorConfig.isCache) {
                        registration.pause();
                    }
                }
            }
        });
    }

    /**
     * Does nothing until onJob has created the executor; after that it attaches null to the
     * executor and calls isReady on the thread handle.
     */
    public void release() {
        if (startable != null && executor != null) {
            executor.attach(null);
            startable.isReady();
        }
    }

    /**
     * Encodes and removes one batch of packets under the write lock, which excludes savePacket's
     * read-locked append. Returns the vector offset, or -1 when there are no packets or encoding
     * throws.
     */
    public int serialize(com.a.a.a builder) {
        lock.writeLock().lock();
        try {
            return encodeBatch(builder, packets);
        } catch (Exception e) {
            Logger.debugThrowable("ice_gather", e);
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    private int encodeBatch(com.a.a.a builder, List<StampedValue<byte[]>> source) {
        int cellVector = -1;
        // When packets holds at most uploadCount items, the batch is packets itself, so the clear
        // below empties it. Otherwise takeBatch has already removed the taken items. Either way,
        // encoded packets leave the list.
        List<StampedValue<byte[]>> batch = batcher.takeBatch(source);
        if (batch.size() > 0) {
            int[] sensors = new int[batch.size()];
            for (int i = 0; i < sensors.length; i++) {
                StampedValue<byte[]> stampedValue = batch.get(i);
                byte[] bytes = stampedValue.value;
                long time = stampedValue.startMillis;
                // createByteVector runs as an argument before writeRecord, so each packet's bytes
                // are in the builder before its record. savePacket fills only value, so startNanos
                // and startMillis hold whatever a new StampedValue holds.
                sensors[i] = ByteVectorLongRecordWriter.writeRecord(
                        builder,
                        stampedValue.startNanos,
                        time,
                        ByteVectorLongRecordWriter.createByteVector(builder, bytes)
                );
            }
            // Builds one offset per packet, in list order, which is oldest first.
            cellVector = CellRecordWriter.createIntVector7(builder, sensors);
            batch.clear();
        }
        return cellVector;
    }

    private void savePacket() {
        // The buffer is taken and reset before the check, so an empty buffer produces no packet
        // and leaves nothing behind.
        byte[] data = buffer.toByteArray();
        buffer.reset();
        lock.readLock().lock();
        try {
            if (data.length > 0) {
                StampedValue<byte[]> packet = new StampedValue<>();
                packet.value = data;
                packets.add(packet);
                // Drops the oldest packet once the cap is passed: with size 20, the 21st packet
                // evicts the first.
                if (packets.size() > sensorColInfo.size) {
                    packets.remove(0);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Readings are dropped, not queued, while the executor is null. Each record is little-endian:
     * the type in 2 bytes, wall-clock millis and the sensor timestamp in 8 bytes each, the value
     * count in 1 byte, then 4 bytes per value. Three values take 2+8+8+1+12 = 31 bytes.
     */
    private void recordSample(final int type, final long timestamp, final float[] values) {
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        long startMillis = AppHub.getClock().currentTimeMillis();
                        writeInt(type, 2);
                        writeLong(startMillis);
                        writeLong(timestamp);
                        // Only the low byte of the count is kept: 300 values write 44.
                        writeInt(values.length, 1);
                        for (float value : values) {
                            writeFloat(value);
                        }
                        // Flushing is tied to readings. The buffer becomes a packet on the first
                        // reading at least 1000 ms after the last flush, so bytes from a sensor
                        // that goes quiet stay in buffer until the next reading.
                        long current = AppHub.getClock().elapsedRealtime();
                        if (current - lastFlushTime >= 1000) {
                            savePacket();
                            lastFlushTime = current;
                        }
                    } catch (Exception e) {
                        Logger.debugThrowable("ice_gather", e);
                    }
                }
            });
        }
    }

    // writes the lowest i bytes of value, little-endian
    private void writeInt(int value, int i) {
        // Example: writeInt(0x1234, 2) writes 0x34 then 0x12. Shift binds tighter than &, so each
        // byte is (value >> 8j) & 0xFF.
        byte[] bytes = new byte[i];
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) (value >> j * 8 & 0xFF);
        }
        buffer.write(bytes, 0, bytes.length);
    }

    private void writeLong(long value) {
        // Uses the same byte order over all 8 bytes, least significant first.
        byte[] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> i * 8 & 0xFF);
        }
        buffer.write(bytes, 0, bytes.length);
    }

    private void writeFloat(float value) {
        // Writes the IEEE 754 bits: 1.0f is 0x3F800000 and goes out as 00 00 80 3F.
        int intBits = Float.floatToIntBits(value);
        writeInt(intBits, 4);
    }

    /**
     * Pairs a configured sensor with the module's description of it and tracks started and paused
     * flags. Sensors with event 0 go through geoCallback with startTracking and register. The
     * others go through sampleCallback with unregister and unregister2.
     */
    class SensorRegistration {

        private SensorInfo sensorConfig;
        private com.amap.location.support.sensor.SensorInfo sensorInfo;
        private int rate;

        private boolean started;
        private boolean paused;

        SensorRegistration(com.amap.location.support.sensor.SensorInfo sensor, SensorInfo config) {
            this.sensorInfo = sensor;
            this.sensorConfig = config;
            this.rate = config.sensorFrequency;
        }

        /**
         * Reaches the sensor module only when neither flag is set, yet marks started in every
         * case, so a second start does nothing.
         */
        void start() {
            if (!started && !paused) {
                // start sensor with our executor
                if (sensorConfig.event == 0) {
                    AppHub.getModules().getSensorModule().startTracking(geoCallback, sensorInfo.sensorType, rate, 0, executor);
                } else {
                    AppHub.getModules().getSensorModule().unregister(sampleCallback, sensorInfo.sensorType);
                }
            }
            started = true;
        }

        /**
         * Calls the module only when started and not paused, then clears started in every case.
         */
        void stop() {
            if (started && !paused) {
                if (sensorConfig.event == 0) {
                    AppHub.getModules().getSensorModule().register(geoCallback, sensorInfo.sensorType);
                } else {
                    AppHub.getModules().getSensorModule().unregister2(sampleCallback, sensorInfo.sensorType);
                }
            }
            started = false;
        }

        /**
         * Calls the module only when neither flag is set, then sets paused in every case.
         */
        void resume() {
            if (!paused && !started) {
                if (sensorConfig.event == 0) {
                    AppHub.getModules().getSensorModule().startTracking(geoCallback, sensorInfo.sensorType, rate, 0, executor);
                } else {
                    AppHub.getModules().getSensorModule().unregister(sampleCallback, sensorInfo.sensorType);
                }
            }
            paused = true;
        }

        /**
         * Calls the module only when paused and not started, then clears paused in every case.
         */
        void pause() {
            if (paused && !started) {
                if (sensorConfig.event == 0) {
                    AppHub.getModules().getSensorModule().register(geoCallback, sensorInfo.sensorType);
                } else {
                    AppHub.getModules().getSensorModule().unregister2(sampleCallback, sensorInfo.sensorType);
                }
            }
            paused = false;
        }
    }

    /**
     * Runs on the worker thread's job and is the only place the executor and registrations are set
     * up.
     */
    private final class SensorLoadCallback implements TaskListener {

        volatile boolean started;

        @Override
        public void onJob(Job job) {
            // Once this is non-null, post and recordSample submit directly instead of queuing or
            // dropping.
            executor = AppHub.getThreadPool().createHandler(job, null);

            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < sensorColInfo.colSensorList.size(); i++) {
                SensorInfo sensorConfig = sensorColInfo.colSensorList.get(i);
                // Skips sensors the module has no description for; a repeated sensorType replaces
                // the earlier registration.
                com.amap.location.support.sensor.SensorInfo sensorInfo = AppHub.getModules().getSensorModule().getLocation(sensorConfig.sensorType);
                if (sensorInfo != null) {
                    SensorRegistration registration = new SensorRegistration(sensorInfo, sensorConfig);
                    registrations.put(sensorConfig.sensorType, registration);

                    // Each found sensor adds type,name,vendor,version,resolution followed by *,
                    // and the whole line is written raw to the log.
                    stringBuffer.append(sensorInfo.sensorType);
                    stringBuffer.append(",");
                    stringBuffer.append(sensorInfo.name);
                    stringBuffer.append(",");
                    stringBuffer.append(sensorInfo.vendor);
                    stringBuffer.append(",");
                    stringBuffer.append(sensorInfo.version);
                    stringBuffer.append(",");
                    stringBuffer.append(sensorInfo.resolution);
                    stringBuffer.append("*");
                }
            }
            LogHolder.writeRaw(100723,stringBuffer.toString().getBytes());

            // Replays queued lifecycle tasks in the order they were posted, then empties the
            // queue.
            synchronized (pendingTasks) {
                if (pendingTasks.size() > 0) {
                    for (Runnable task : pendingTasks) {
                        executor.submit(task);
                    }
                    pendingTasks.clear();
                }
            }
        }

    }

}
