/*
 * Runs location fingerprint collection on a background task thread. start creates that thread only
 * when tracking or realtime reporting is enabled. The thread sets up the uploader and a handler,
 * then starts a SignalCollector whose callbacks feed onLocation. onLocation compresses, encrypts
 * and queues records for upload. requestCollect reaches the handler with hasFlag(1), and
 * StateListener shuts down the collector, uploader and task on eventId 1. When collecting is set,
 * reportListener starts and stops the collector as the event center turns active or inactive.
 */
package com.amap.location.collect;

import com.amap.location.util.AesHelper;
import com.amap.location.collect.data.CollectParams;
import com.amap.location.collect.data.CollectRecord;
import com.amap.location.collect.model.scan.ScanPage;
import com.amap.location.scan.SignalCollector;
import com.amap.location.collect.state.CollectState;
import com.amap.location.collect.track.LocationBuilder;
import com.amap.location.collect.track.TrackRecorder;
import com.amap.location.collect.upload.BatchCollector;
import com.amap.location.support.AppHub;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;
import com.amap.location.support.util.GzipUtil;
import com.amap.location.support.util.Stats;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 指纹收集功能实现管理器
 *
 */
public class CollectionManager {

    private CollectionConfig config;
    private Job session;
    private Startable collectionTask;
    private BatchCollector uploader;
    /**
     * Volatile because the collection thread writes it while requestCollect reads it from the
     * controller's thread; it changes together with pendingStart under lock.
     */
    private volatile TaskExecutor handler;
    private SignalCollector fpsCollector;
    private TrackRecorder trackRecorder;
    /**
     * Remembers a requestCollect that arrived before the handler existed, so it is replayed once
     * the handler is created instead of being lost.
     */
    private boolean pendingStart = false;
    private final Object lock = new Object();

    public CollectionManager(CollectionConfig config) {
        this.config = config;
    }

    public void start() {
        // With both switches off no thread is created, and requestCollect can then only set
        // pendingStart.
        if (!isCollectionEnabled()) {
            return;
        }

        // 调用引擎在后台线程收集信息并做数据处理
        collectionTask = AppHub.getTaskEngine().newThread("collection",
                0, new TaskListener() {
            @Override
            public void onJob(Job job) {
                try {
                    session = job;

                    // The uploader is created once per manager and started before the collector
                    // can hand it any record.
                    if (uploader == null) {
                        uploader = new BatchCollector(session, config);
                    }
                    uploader.start();

                    // 创建处理队列
                    synchronized (lock) {
                        handler = AppHub.getTaskEngine().createHandler(session, new StateListener());
                        if (pendingStart) {
                            pendingStart = false;
                            handler.hasFlag(1);
                        }
                    }

                    // With collecting on, the collector starts now only if the event center is
                    // already active; otherwise reportListener starts it later.
                    if (config.getCollecting()) {
                        AppHub.getServices().getEventCenter().addListener(reportListener, session);
                        if (!AppHub.getServices().getEventCenter().isActive()) {
                            return;
                        }
                    }

                    startCollector();
                } catch (Throwable e) {
                    Logger.debugThrowable("CollectionManager", e);
                }
            }
        });

        collectionTask.start();
    }

    void requestCollect() {
        synchronized (lock) {
            if (handler != null) {
                handler.hasFlag(1);
            } else {
                pendingStart = true;
            }
        }
    }

    private boolean isCollectionEnabled() {
        Logger.verbose("CollectionManager", "fps open:" + config.getTrackConfig().getEnabled() +
                " track open:" + config.getReportConfig().getRealtime());

        // Either switch is enough; for example, track off with realtime on still starts the
        // thread.
        return (config.getTrackConfig().getEnabled() || config.getReportConfig().getRealtime());
    }

    private void startCollector() {
        if (collectionListener == null) {
            return;
        }
        try {
            // The collector is created once and reused, so repeated start and stop calls from
            // reportListener act on the same instance.
            if (fpsCollector == null) {
                fpsCollector = new SignalCollector(config.getTrackConfig(),
                        collectionListener, session);
            }
            fpsCollector.start();
        } catch (Throwable e) {
            Logger.debugThrowable("CollectionManager", e);
        }
    }

    private void stopCollector() {
        try {
            if (collectionListener != null && fpsCollector != null) {
                fpsCollector.stopSources();
                fpsCollector.stop();

                // Shared CollectState is cleared only after the sources and collector have been
                // stopped.
                CollectState.clear();
            }
        } catch (Throwable e) {
            Logger.debugThrowable("CollectionManager", e);
        }
    }

    /**
     * 收到定位信息时的回调
     */
    private void onLocation(ScanRequestImpl location, ScanPage info) {
        // ok records whether the fingerprint path produced a record; the realtime path runs only
        // when it did not, so each location yields at most one record.
        boolean ok = false;
        try {
            if (config.getTrackConfig().getEnabled()) {
                if (CollectParams.filterColl) {
                    // The location must be non-null, have latitude and longitude of absolute value
                    // at least 1e-7 and non-zero accuracy. It must also have accuracy at most 30
                    // or a non-zero speed, altitude or bearing. For example, accuracy 45 with
                    // speed, altitude and bearing all 0 is rejected, while the same fix with speed
                    // 1.2 passes.
                    if (location != null &&
                            (!(location.getAccuracy() > 30.0F)
                                    || location.getSpeed() != 0.0F || location.getAltitude() != 0.0 || location.getBearing() != 0.0F)
                            && !(Math.abs(location.getLatitude()) < 1e-07)
                            && !(Math.abs(location.getLongitude()) < 1e-07)
                            && location.getAccuracy() != 0.0F) {
                        ok = recordLocation(info);
                    }
                } else {
                    // Without the filter the record is built from info alone, even when location
                    // is null.
                    ok = recordLocation(info);
                }
            }

            if (config.getReportConfig().getRealtime() && !ok) {
                if (trackRecorder == null) {
                    // Created on first use, so onScanResults ignores scans until a location has
                    // reached this branch.
                    trackRecorder = new TrackRecorder(config.getReportConfig());
                }
                CollectRecord rcd = trackRecorder.record(location);
                if (rcd != null && uploader != null) {
                    // The payload is the record data gzip-compressed and then encrypted through
                    // AesHelper, the same steps recordLocation uses.
                    rcd.setPayload(AesHelper.encrypt(HeaderConfig.getImei(),
                            GzipUtil.compress(rcd.getData())));

                    uploader.add(rcd);
                }
            }
        } catch (Throwable e) {
            // A failure on either path is logged and the location dropped; nothing is thrown back
            // to the collector.
            Logger.debugThrowable("CollectionManager", e);
        }
    }

    private boolean recordLocation(ScanPage info) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Returns false when the builder yields nothing or the uploader is not yet created, which
        // lets onLocation try the realtime path instead.
        CollectRecord rcd = LocationBuilder.getBuilder().build(info);
        if (rcd != null && uploader != null) {
            rcd.setPayload(AesHelper.encrypt(HeaderConfig.getImei(),
                    GzipUtil.compress(rcd.getData())));

            uploader.add(rcd);
            if (HeaderConfig.getSdkType() == 8) {
                Stats.count("fps_collect");
            }
            LogHolder.setLevel(100755);
            if (!CommandRouter.isAppStatus()) {
                LogHolder.setLevel(100756);
            }
            return true;
        }
        return false;
    }

    /**
     * On eventId 1, reportListener is removed first so it cannot restart the collector during
     * teardown. The collector is then stopped, the handler detached and the uploader stopped.
     * Last, isReady is submitted through the handler.
     */
    class StateListener implements EventCallback {
        @Override
        public void onEvent(int eventId, int arg1, int arg2, Object arg3) {
            if (eventId == 1) {
                // 关闭采集任务
                AppHub.getServices().getEventCenter().removeListener(reportListener);

                stopCollector();

                handler.attach(null);
                if (uploader != null) {
                    uploader.stop();
                }
                handler.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            collectionTask.isReady();
                        } catch (Throwable e) {
                            Logger.debugThrowable("CollectionManager", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Locations go to onLocation, and scans go to trackRecorder only once it exists.
     */
    private SignalCollector.Callback collectionListener = new SignalCollector.Callback() {
        @Override
        public void onLocationCollected(ScanRequestImpl location, ScanPage info) {
            onLocation(location, info);
        }

        @Override
        public void onScanResults(int scanType, float odds, List<ScanPoint> pointList) {
            if (trackRecorder != null) {
                trackRecorder.onScan(scanType, odds, pointList);
            }
        }
    };

    /**
     * Ignores notifications whose timestamp differs from its own getTimestamp value, and acts only
     * while collecting is on.
     */
    private UploadRecord reportListener = new UploadRecord() {

        @Override
        public void append2(long timestamp, JSONObject ext) {
            if (timestamp != getTimestamp()) {
                return;
            }
            if (AppHub.getServices().getEventCenter().isActive()) {
                if (config.getCollecting()) {
                    startCollector();
                }
            } else {
                if (config.getCollecting()) {
                    stopCollector();
                }
            }
        }

        @Override
        public long getTimestamp() {
            return 32L;
        }
    };
}
