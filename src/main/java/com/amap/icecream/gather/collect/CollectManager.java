/*
 * Turns the active per-type collectors into one encoded record per collection, then gzips and
 * Base64-encodes it. The result goes to the raw log, an optional file cache and an optional
 * tunnel. Collections are triggered in two ways: a tick that repeats every GatherConfig.interval
 * ms, and passive GPS fixes that pass the duration, distance and speed thresholds. Each record
 * counts against UploadQuota; once over the limit the manager flushes, stops and reports through
 * the callback. start() and stop() build or stop the collectors listed in GatherConfig.collectors,
 * refresh() and flush() resume or pause them, and reset() drops them so they are rebuilt.
 */
package com.amap.icecream.gather.collect;

import android.util.Log;

import com.amap.icecream.gather.buffer.BaseCollector;
import com.amap.icecream.gather.buffer.NameCollector;
import com.amap.icecream.gather.buffer.GnssCollector;
import com.amap.icecream.gather.buffer.CellCollector2;
import com.amap.icecream.gather.buffer.GpsCache;
import com.amap.icecream.gather.buffer.SignalCollector;
import com.amap.icecream.gather.buffer.WifiCache;
import com.amap.icecream.gather.buffer.NmeaCache;
import com.amap.icecream.gather.buffer.StatusCache;
import com.amap.icecream.gather.buffer.MixedCache;
import com.amap.icecream.gather.buffer.SensorCollector;
import com.amap.icecream.gather.buffer.WifiCollector2;
import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.util.GatherConfig;
import com.amap.icecream.gather.util.GpsValidator;
import com.amap.icecream.gather.util.SessionState;
import com.amap.icecream.gather.util.UploadQuota;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.module.scan.ScanTask;
import android.util.Base64;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.GzipUtil;
import com.amap.location.support.util.LocationFormatter;

public class CollectManager {
    private static String TAG = "ice_gather";
    /*******以下是数据采集代码 *************/
    private com.amap.icecream.gather.buffer.CellCollector locationResultGather;
    private GnssCollector gnssFixGather;
    private WifiCollector2 wifiGather;
    private CellCollector2 gnssMeasurementGather;
    private NmeaCache nmeaGather;
    private SensorCollector sensorGather;
    private com.amap.icecream.gather.buffer.WifiCollector bluetoothGather;
    private WifiCache satelliteStatusGather;
    private GpsCache navMessageGather;
    private NameCollector nameGather;
    private SignalCollector cellSignalGather;
    private MixedCache mobileGather;
    private StatusCache phoneStateGather;
    /**
     * Only created when GatherConfig.path is non-empty, so every use checks for null.
     */
    com.amap.icecream.gather.util.LogWriter uploadCache;
    /**
     * Only created when GatherConfig.tunnel is set; otherwise collect() skips the tunnel step.
     */
    private ApsUpTunnel apsTunnel;

    private CollectCallback callback;

    /**
     * 是否启动采集
     */
    private boolean running = false;
    private TaskExecutor scheduler;
    /**
     * Starts at 0, so the first valid fix passes the duration check whenever the wall clock
     * exceeds the duration.
     */
    private long lastFixTime;
    /**
     * Stays null until a fix has been collected, so the distance check is skipped for the first
     * fix.
     */
    private ScanRequest lastLocation;
    /**
     * True if any of the four thresholds is positive. It decides whether the passive GPS listener
     * is registered and whether shouldCollect can ever return true.
     */
    private boolean thresholdsEnabled;

    CollectManager(Job job, CollectCallback callback) {
        // TAG is static, so assigning it through this changes the tag for every instance.
        this.TAG = GatherConfig.getGatherName();
        this.callback = callback;
        this.scheduler = AppHub.getExecutorFactory().createHandler(job, null);
        this.thresholdsEnabled =
                GatherConfig.distance > 0
                        || GatherConfig.speedHigh > 0
                        || GatherConfig.speedLow > 0
                        || GatherConfig.duration > 0;
        if (GatherConfig.tunnel != null) {
            apsTunnel = new ApsUpTunnel(job, GatherConfig.tunnel);
        }
        if (!LocationFormatter.isEmpty(GatherConfig.path)) {
            uploadCache = new com.amap.icecream.gather.util.LogWriter(GatherConfig.path, 100);
        }
    }

    /**
     * The running flag makes a second start() a no-op. The tick is submitted without a delay, so
     * periodic collection begins at once rather than after one interval.
     */
    public void start() {
        if (!running) {
            if (scheduler != null && thresholdsEnabled) {
                // The listener is added only when a threshold is configured; with none set, fixes
                // would all be rejected by shouldCollect anyway.
                AppHub.getLocationService().getGpsSource().addPassiveScanTask(colListener, scheduler.getCurrentJob());
            }
            // Resets the session before the collectors start, so the session id and sequence used
            // by collect() belong to this run.
            SessionState.resetSession();
            invokeStart(false);
            if (GatherConfig.interval > 0 && scheduler != null) {
                scheduler.submit(tickRunnable);
            }
        }

        running = true;
    }

    /**
     * Removing the tick first keeps a queued run from collecting during shutdown. The upload cache
     * is flushed after the collectors stop, so it holds everything written so far.
     */
    public void stop() {
        if (running) {
            if (scheduler != null) scheduler.remove(tickRunnable);
            // Called whether or not start() registered the listener.
            AppHub.getLocationService().getGpsSource().removePassiveScanTask(colListener);
            invokeStop(false);
            if (uploadCache != null) {
                uploadCache.flush();
            }
        }
        running = false;
    }

    /**
     * Resumes the existing collectors instead of starting them. running is not changed.
     */
    public void refresh() {
        invokeStart(true);
    }

    /**
     * Pauses rather than stops the collectors, and leaves the tick and listener in place.
     */
    public void flush() {
        invokeStop(true);
    }

    /**
     * Walks GatherConfig.collectors in order. A type with no collector is logged and skipped, so
     * the others still start.
     */
    private void invokeStart(boolean isRefresh) {
        for (CollectorInfo info : GatherConfig.collectors) {
            BaseCollector gatherer = getGatherer(info);
            if (gatherer == null) {
                Logger.error(TAG, "采集实例对象NULl start " + info.type);
            } else {
                if (isRefresh) {
                    gatherer.resume();
                } else {
                    gatherer.start();
                }
            }
        }
    }

    private void invokeStop(boolean isRefresh) {
        for (CollectorInfo info : GatherConfig.collectors) {
            BaseCollector gatherer = getGatherer(info);
            if (gatherer == null) {
                Logger.error(TAG, "采集实例对象NULl stop" + info.type);
            } else {
                if (isRefresh) {
                    gatherer.pause();
                } else {
                    gatherer.stop();
                }
            }
        }
    }

    /**
     * Keeps one instance per type and reuses it until reset() clears the field. Types without a
     * case, for example 2, 7 or 10, return null. locationResultGather, nameGather and mobileGather
     * are never created here, so collect() skips them unless set elsewhere.
     */
    private BaseCollector getGatherer(CollectorInfo info) {
        BaseCollector collector = null;
        switch (info.type) {
            case 1: {
                if (gnssFixGather == null) {
                    // Every collector is built with the scheduler's current job, the same job that
                    // runs the tick and the listener.
                    gnssFixGather = new GnssCollector(scheduler.getCurrentJob(), info);
                }
                collector = gnssFixGather;
                break;
            }
            case 3: {
                if (satelliteStatusGather == null) {
                    satelliteStatusGather = new WifiCache(scheduler.getCurrentJob(), info);
                }
                collector = satelliteStatusGather;
                break;
            }
            case 4: {
                if (nmeaGather == null) {
                    nmeaGather = new NmeaCache(scheduler.getCurrentJob(), info);
                }
                collector = nmeaGather;
                break;
            }
            case 5: {
                if (gnssMeasurementGather == null) {
                    gnssMeasurementGather = new CellCollector2(scheduler.getCurrentJob(), info);
                }
                collector = gnssMeasurementGather;
                break;
            }
            case 6: {
                if (navMessageGather == null) {
                    navMessageGather = new GpsCache(scheduler.getCurrentJob(), info);
                }
                collector = navMessageGather;
                break;
            }
            case 8: {
                if (sensorGather == null) {
                    sensorGather = new SensorCollector(scheduler.getCurrentJob(), info);
                }
                collector = sensorGather;
                break;
            }
            case 9: {
                if (bluetoothGather == null) {
                    bluetoothGather =
                            new com.amap.icecream.gather.buffer.WifiCollector(scheduler.getCurrentJob(), info);
                }
                collector = bluetoothGather;
                break;
            }
            case 11: {
                if (phoneStateGather == null) {
                    phoneStateGather = new StatusCache(scheduler.getCurrentJob(), info);
                }
                collector = phoneStateGather;
                break;
            }
            case 12: {
                if (wifiGather == null) {
                    wifiGather = new WifiCollector2(scheduler.getCurrentJob(), info);
                }
                collector = wifiGather;
                break;
            }
            case 13: {
                if (cellSignalGather == null) {
                    cellSignalGather =
                            new com.amap.icecream.gather.buffer.SignalCollector(scheduler.getCurrentJob(), info);
                }
                collector = cellSignalGather;
                break;
            }
            default:
                break;
        }
        return collector;
    }

    /**
     * Dropping the references makes the next getGatherer build fresh collectors. sensorGather
     * is released before it is dropped. locationResultGather is reset in place and kept.
     */
    public void reset() {
        // Stops first so collectors are stopped before their references are dropped. If already
        // stopped, this is a no-op.
        stop();
        this.nameGather = null;
        this.cellSignalGather = null;
        this.wifiGather = null;
        this.nmeaGather = null;
        this.gnssMeasurementGather = null;
        this.satelliteStatusGather = null;
        this.navMessageGather = null;
        this.mobileGather = null;
        this.phoneStateGather = null;
        this.bluetoothGather = null;
        if (sensorGather != null) {
            sensorGather.release();
            sensorGather = null;
        }
        if (locationResultGather != null) {
            locationResultGather.reset();
        }
        if (apsTunnel != null) {
            apsTunnel.release();
        }
    }

    /**
     * Self-rescheduling loop: each run collects, checks the quota, then queues the next run one
     * interval later.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued when stop() ran still arrives here, and this check
            // ends it.
            if (!running) {
                return;
            }
            collect();
            // Returns without resubmitting, so the loop ends once the quota is exceeded.
            if (UploadQuota.isOverLimit(GatherConfig.cooldown)) {
                flush();
                stop();
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            if (scheduler != null && GatherConfig.interval > 0) {
                scheduler.submitDelayed(tickRunnable, GatherConfig.interval);
            }
        }
    };

    /**
     * Receives passive GPS fixes and collects when a fix passes the thresholds in shouldCollect.
     */
    private ScanTask colListener =
            new ScanTask("Gather_ColManager") {
                @Override
                public void handle(ScanRequest location) {
                    // Fixes rejected by GpsValidator never update lastLocation or lastFixTime.
                    if (!GpsValidator.isValidGps(location)) {
                        return;
                    }
                    long now = AppHub.getClock().currentTimeMillis();
                    if (shouldCollect(now, location)) {
                        collect();
                        // Recorded only after a collection, so duration and distance are measured
                        // from the last collected fix, not the last fix seen.
                        lastLocation = location;
                        lastFixTime = now;
                        if (GatherConfig.interval > 0 && scheduler != null) {
                            // Restarts the tick timer after a fix-driven collection. For example,
                            // with interval 10000, a tick at t=0 and a fix at t=7000, the next
                            // tick runs at 17000 instead of 10000.
                            scheduler.remove(tickRunnable);
                            scheduler.submitDelayed(tickRunnable, GatherConfig.interval);
                        }
                        // The same quota handling as the tick: flush, stop, then notify the
                        // callback.
                        if (UploadQuota.isOverLimit(GatherConfig.cooldown)) {
                            flush();
                            stop();
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }
                }

                // The remaining ScanTask callbacks are left empty; only handle() is used.
                @Override
                public void process(String message) {
                }

                @Override
                public void processWithPriority(String message, int priority) {
                }

                @Override
                public void cancel(String tag) {
                }
            };

    /**
     * Synchronized because both the tick and the GPS listener call it. Each present collector
     * writes its data into the shared writer and returns an offset, with -1 meaning the collector
     * does not exist. The strings and collector data are all written before startTable, and the
     * table then refers to them by these offsets.
     */
    private synchronized void collect() {
        try {
            final com.a.a.a writer = new com.a.a.a();
            int gnssOffset = -1;
            if (gnssFixGather != null) gnssOffset = gnssFixGather.encodeGnss(writer);

            int sensorOffset = -1;
            if (cellSignalGather != null) {
                sensorOffset = cellSignalGather.encodeFrames(writer);
            }

            int wifiOffset = -1;
            if (wifiGather != null) {
                wifiOffset = wifiGather.serialize(writer);
            }

            int nmeaOffset = -1;
            if (nmeaGather != null) {
                nmeaOffset = nmeaGather.encode(writer);
            }

            int pressureOffset = -1;
            if (this.satelliteStatusGather != null) {
                pressureOffset = this.satelliteStatusGather.encode(writer);
            }

            int cellOffset = -1;
            if (this.gnssMeasurementGather != null) {
                cellOffset = this.gnssMeasurementGather.encodeCells(writer);
            }

            int gpsOffset = -1;
            if (this.navMessageGather != null) {
                gpsOffset = this.navMessageGather.encode(writer);
            }

            int satelliteOffset = -1;
            if (this.sensorGather != null) {
                satelliteOffset = this.sensorGather.serialize(writer);
            }

            int stationOffset = -1;
            if (this.locationResultGather != null) {
                stationOffset = this.locationResultGather.encodeCell(writer);
            }

            int barometerOffset = -1;
            if (this.bluetoothGather != null) {
                barometerOffset = this.bluetoothGather.encodeWifi(writer);
            }

            int mobileOffset = -1;
            if (this.mobileGather != null) {
                mobileOffset = this.mobileGather.encode(writer);
            }

            int batteryOffset = -1;
            if (this.phoneStateGather != null) {
                batteryOffset = this.phoneStateGather.encode(writer);
            }

            int cellNamesOffset = -1;
            if (this.nameGather != null) {
                cellNamesOffset = this.nameGather.encodeNames(writer);
            }

            // An empty or null version or session id is replaced by "", so a string field is
            // always written.
            int versionOffset =
                    writer.a(
                            LocationFormatter.isEmpty(GatherConfig.version)
                                    ? ""
                                    : GatherConfig.version);
            int sessionOffset =
                    writer.a(
                            LocationFormatter.isEmpty(SessionState.getSessionId())
                                    ? ""
                                    : SessionState.getSessionId());

            // The table holds elapsedRealtime, wall-clock time, the version and session offsets,
            // and the next sequence number from SessionState.
            CellRecordWriter.startTable(writer);
            CellRecordWriter.putLong0(writer, AppHub.getClock().elapsedRealtime());
            CellRecordWriter.putLong1(writer, AppHub.getClock().currentTimeMillis());
            CellRecordWriter.putInt4(writer, versionOffset);
            CellRecordWriter.putInt2(writer, sessionOffset);
            // nextSequence is read once per record, so each collected record takes the next number
            // in the session.
            CellRecordWriter.putInt3(writer, SessionState.nextSequence());

            // Only offsets greater than 0 are stored, so a collector returning -1 or 0 leaves its
            // slot out. Each collector has its own slot; for example, gnssFixGather's offset goes
            // into putInt5.
            if (gnssOffset > 0) CellRecordWriter.putInt5(writer, gnssOffset);
            if (sensorOffset > 0) CellRecordWriter.putInt7(writer, sensorOffset);
            if (wifiOffset > 0) CellRecordWriter.putInt6(writer, wifiOffset);
            if (nmeaOffset > 0) CellRecordWriter.putInt8(writer, nmeaOffset);
            if (pressureOffset > 0) CellRecordWriter.putInt9(writer, pressureOffset);
            if (cellOffset > 0) CellRecordWriter.putInt10(writer, cellOffset);
            if (gpsOffset > 0) CellRecordWriter.putInt11(writer, gpsOffset);
            if (satelliteOffset > 0) CellRecordWriter.putInt12(writer, satelliteOffset);
            if (stationOffset > 0) CellRecordWriter.putInt14(writer, stationOffset);
            if (barometerOffset > 0) CellRecordWriter.putInt13(writer, barometerOffset);
            if (mobileOffset > 0) CellRecordWriter.putInt15(writer, mobileOffset);
            if (batteryOffset > 0) CellRecordWriter.putInt16(writer, batteryOffset);
            if (cellNamesOffset > 0) CellRecordWriter.putInt17(writer, cellNamesOffset);
            final int gdid = CellRecordWriter.end(writer);
            writer.h(gdid);

            final byte[] data = writer.f();
            // The bytes are gzipped and then Base64-encoded, and the same string goes to the raw
            // log, the cache and the tunnel.
            String s = Base64.encodeToString(GzipUtil.compress(data), 2);
            // String.getBytes() without a charset uses the platform default charset.
            LogHolder.writeRaw(GatherConfig.gatherId, s.getBytes());
            if (uploadCache != null) {
                uploadCache.write(s);
            }
            if (apsTunnel != null) {
                // The tunnel schedules its task only if it is not already started, so most records
                // just reach a pending tunnel.
                apsTunnel.start(s);
            }
            // Counted only after the record has been written, because any exception above jumps to
            // the catch and skips this call.
            com.amap.icecream.gather.util.UploadQuota.recordUpload();
        } catch (Throwable e) {
            String msg = GatherConfig.name + " col error:" + Log.getStackTraceString(e);
            LogHolder.write(190001 , msg.getBytes());
            Logger.info(TAG , msg);
        }
    }

    /**
     * Returns true only if every configured threshold passes. For example, with duration 5000, a
     * last collected fix at 100000 and now at 103000, the gap is 3000, which is under 5000, so the
     * fix is rejected.
     */
    private boolean shouldCollect(long now, ScanRequest location) {
        if (!thresholdsEnabled || location == null) {
            return false;
        }
        if (GatherConfig.duration > 0
                && (now - lastFixTime) < GatherConfig.duration) {
            return false;
        }
        // Needs a previous collected fix; the first collected fix is never rejected by distance.
        if (GatherConfig.distance > 0 && lastLocation != null) {
            float distance = lastLocation.distanceTo(location);
            if (distance < GatherConfig.distance) {
                return false;
            }
        }
        // If either speed bound is positive, both bounds are applied. For example, with speedLow 1
        // and speedHigh 30, a speed of 0.5 is rejected and a speed of 10 passes.
        if(GatherConfig.speedHigh > 0 || GatherConfig.speedLow > 0){
            float speed = location.getSpeed();
            if(speed > GatherConfig.speedHigh || speed < GatherConfig.speedLow){
                return false;
            }
        }
        return true;
    }
}
