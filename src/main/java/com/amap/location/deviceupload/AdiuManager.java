/*
 * Obtains a device identifier once per process and publishes it through HeaderConfig.setModel.
 * start launches a task thread whose RefreshScheduler creates the requester and storage.
 * ensureDeviceId then uses the cached value, the first stored value or a network request. Each
 * request schedules refreshTask refreshIntervalMs later, and once an identifier is known that
 * check shuts the scheduler down. While HeaderConfig has no brand, periodicListener also retries
 * when there is a network, at most once per 30 s.
 */
package com.amap.location.deviceupload;

import android.content.Context;

import com.amap.location.adiu.net.AdiuRequester;
import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;
import com.amap.location.support.util.LocationFormatter;
import com.autonavi.minimap.adiu.crypto.AdiuCodec;
import com.autonavi.minimap.adiu.storage.AdiuStorage;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * 设备APP唯一标识
 *
 */
public class AdiuManager {

    private static volatile AdiuManager instance = null;

    /**
     * The method is synchronized and also double-checks under the class lock, so a single instance
     * is created.
     */
    public static synchronized AdiuManager getInstance() {
        if (instance == null) {
            synchronized (AdiuManager.class) {
                if (instance == null) {
                    instance = new AdiuManager();
                }
            }
        }
        return instance;
    }

    /**
     * Guards taskExecutor, which onJob and shutdown write and postDelayed reads.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // 刷新adiu的时间间隔, 默认60分钟
    private long refreshIntervalMs = 60 * 60 * 1000L;

    private volatile boolean running = false;
    private AdiuStorage storage;
    private AdiuRequester requester;
    private Startable scheduler;
    private RefreshScheduler refreshScheduler;
    private TaskExecutor taskExecutor;
    /**
     * Empty means no identifier is known yet; it is filled from storage or a successful request.
     */
    private String deviceId = "";
    private JSONObject config = null;

    private AdiuRequester.ResultCallback requesterCallback = new AdiuRequester.ResultCallback() {
        @Override
        public void onResult(String adiu) {
            // Only non-empty results are kept, so a null from any failure leaves deviceId empty
            // and a later refresh or periodic event tries again.
            if (!LocationFormatter.isEmpty(adiu)) {
                storage.saveAdiu(adiu, 256);
                deviceId = adiu;
                HeaderConfig.setModel(adiu);
            }
        }
    };

    /**
     * Each run checks memory, then storage, then requests. Because the request path schedules this
     * task again, it repeats every 3600000 ms until an identifier exists and then shuts the
     * scheduler down.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!LocationFormatter.isEmpty(deviceId)) {
                if (refreshScheduler != null) {
                    refreshScheduler.shutdown();
                }
                return;
            }
            loadStoredDeviceId();
            if (!LocationFormatter.isEmpty(deviceId)) {
                if (refreshScheduler != null) {
                    refreshScheduler.shutdown();
                }
                return;
            }
            requestNewDeviceId();
        }
    };

    public synchronized void start(JSONObject cfg) {
        // config is replaced even while running, but channel and div are read only in
        // RefreshScheduler.onJob.
        config = cfg;
        if (running) {
            return;
        }
        refreshScheduler = new RefreshScheduler();
        scheduler = AppHub.getTaskEngine().newThread("", 10,
                refreshScheduler);
        scheduler.start();
        running = true;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        if (refreshScheduler != null) {
            // stopped makes a thread that has not yet reached onJob reset its job and skip setup.
            refreshScheduler.stopped = true;
            refreshScheduler.shutdown();
        }
        running = false;
    }

    private void ensureDeviceId() {
        if (!LocationFormatter.isEmpty(deviceId)) {
            if (refreshScheduler != null) {
                refreshScheduler.shutdown();
            }
            return;
        }
        loadStoredDeviceId();
        if (LocationFormatter.isEmpty(deviceId)) {
            requestNewDeviceId();
        } else {
            HeaderConfig.setModel(deviceId);
            if (refreshScheduler != null) {
                refreshScheduler.shutdown();
            }
        }
    }

    private void scheduleRefresh() {
        if (refreshScheduler != null) {
            refreshScheduler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    private String loadStoredDeviceId() {
        if (LocationFormatter.isEmpty(deviceId)) {
            // Storage is consulted only when nothing is cached, and the first stored string wins.
            List<String> adiuStrings = storage.getAdiuStrings();
            if (adiuStrings != null && adiuStrings.size() > 0) {
                deviceId = adiuStrings.get(0);
            }
        }
        return deviceId;
    }

    private String requestNewDeviceId() {
        // 当前已存在时直接返回
        if (!LocationFormatter.isEmpty(deviceId)) {
            return deviceId;
        }
        // The reply arrives through requesterCallback, so the value returned here is the one from
        // before the reply.
        requester.send();
        // 间隔一段时间后再次检查
        scheduleRefresh();
        return deviceId;
    }

    private final class RefreshScheduler implements TaskListener {

        private volatile boolean stopped;

        @Override
        public void onJob(final Job job) {
            // If stop ran before the thread started, the job is reset and nothing is set up.
            if (stopped) {
                if (job != null) {
                    job.reset();
                }
                return;
            }
            lock.writeLock().lock();
            try {
                // Published under the write lock so postDelayed and shutdown see the executor
                // consistently.
                taskExecutor = AppHub.getTaskEngine().createHandler(job, null);
            } finally {
                lock.writeLock().unlock();
            }

            String channel = "";
            String div = "";
            if (config != null) {
                channel = config.optString("channel");
                div = config.optString("div");
            }
            // Requester and storage are created on this thread before ensureDeviceId, which needs
            // both.
            requester = new AdiuRequester(channel, div, requesterCallback);

            storage = AdiuStorage.getInstance((Context) AppHub.getContext());
            String settingKey = AdiuCodec.encode("amap_device_adiu");
            storage.setSettingKey(settingKey);
            ensureDeviceId();
            // The periodic listener is registered only while no brand is set, and its callback
            // checks this again.
            if (LocationFormatter.isEmpty(HeaderConfig.getBrand())) {
                AppHub.getServices().getEventCenter().addListener(periodicListener, job);
            }
        }

        void postDelayed(Runnable task, long delayMs) {
            lock.readLock().lock();
            try {
                // After shutdown taskExecutor is null, so posting does nothing.
                if (taskExecutor != null) {
                    taskExecutor.submitDelayed(task, delayMs);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        synchronized void shutdown() {
            if (refreshScheduler != null) {
                refreshScheduler.stopped = true;
            }

            AppHub.getServices().getEventCenter().removeListener(periodicListener);

            // Swapping taskExecutor to null under the write lock stops further posts, and the job
            // is reset through the old executor.
            lock.writeLock().lock();
            final TaskExecutor scheduler = taskExecutor;
            taskExecutor = null;
            lock.writeLock().unlock();
            if (scheduler != null) {
                scheduler.attach(null);
                scheduler.submit(new Runnable() {
                    @Override
                    public void run() {
                        Job job = scheduler.getCurrentJob();
                        if (job != null) {
                            job.reset();
                        }
                    }
                });
            }
        }
    }

    private UploadRecord periodicListener = new UploadRecord() {

        // Used only inside append2 to throttle requests; for example, a request at 100000 ms
        // blocks further ones until 130000 ms.
        private long lastRequestTime = 0L;

        @Override
        public void append2(long timestamp, JSONObject ext) {
            // Ignores notifications whose timestamp differs from this listener's getTimestamp
            // value.
            if (timestamp != getTimestamp()) {
                return;
            }
            if (!LocationFormatter.isEmpty(HeaderConfig.getBrand())) {
                return;
            }
            // 有网络才请求
            if (AppHub.getServices().getDeviceStatus().getNetworkType() == 0) {
                return;
            }
            long curTime = AppHub.getClock().now();
            if (curTime - lastRequestTime < 30 * 1000L) {
                return;
            }
            lastRequestTime = curTime;
            requestNewDeviceId();
        }

        @Override
        public long getTimestamp() {
            return 4L;
        }
    };

}
