/*
 * Runs location requests from registered TaskConfig observers on one worker thread. start()
 * launches that thread and blocks until its TaskExecutor exists; addRequest and removeRequest
 * register or drop an observer and pass the shortest observer cycle to the executor with codes 2
 * or 4. Codes 1 to 4 match the cases SchedulerListener handles, where it updates period and drives
 * a SchedulerWorker. refreshTask sends code 3 once each scheduleNext delay ends, and collect()
 * passes each result to observers through notifyEvent. The read/write lock guards engine, so
 * stop() can clear it while other threads use it.
 */
package com.amap.location.fps;

import com.amap.location.stats.DelayedRunner;
import com.amap.location.locres.LocationInfo2;
import com.amap.location.support.AppHub;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log.Logger;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;
import com.amap.location.support.util.LocationFormatter;

import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocationScheduler extends ObserverRegistry<TaskConfig> implements FeatureProvider {

    /**
     * Read by the worker and by SchedulerListener when it picks a scan mode; setParams also pushes
     * it to an existing worker.
     */
    private LocationInfo params; //配置参数
    private volatile TaskExecutor engine;
    /**
     * Current scheduling period in ms, taken from the event's mode value; 86400000 (one day) marks
     * that no request is active, and SchedulerListener then removes the location request.
     */
    private int period = 86400000; //fps周期
    private SchedulerWorker worker;

    private LocationInfo2 lastLocation;

    //统计信息
    private int minPeriod = 0; //设定最小周期
    /**
     * The write lock is taken only in stop() to clear engine; every other engine call holds the
     * read lock, so no call can run on an executor that stop() has detached.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private DelayedRunner timer; //定时触发刷新
    /**
     * Monitor start() waits on until the worker thread has assigned engine.
     */
    private Object waitLock = new Object();
    /**
     * OR of the priorities of the configs that are due, rebuilt by recalculate() and exposed
     * through getSensorType().
     */
    private int flags = 0; //表记
    /**
     * Smallest interval among due configs, exposed through getTimestamp(); recalculate() leaves it
     * unchanged when no config is due.
     */
    private long timeout = 86400000L; //超时时间

    public LocationScheduler(LocationInfo params) {
        this.params = params;
    }

    /**
     * 更新参数
     */
    public void setParams(LocationInfo params) {
        this.params = params;
        // worker is null until the worker thread has run its job; a worker built later gets params
        // from its constructor instead.
        if(worker != null) {
            worker.setParams(params);
        }
    }

    public void start() {
        AppHub.getTaskCenter().newThread("LocationScheduler", -4, new TaskListener() {
            @Override
            public void onJob(Job job) {
                //关联scheduler
                engine = AppHub.getTaskCenter().createHandler(job, new SchedulerListener(job));
                // engine is volatile and assigned before notify, so the waiting loop sees it;
                // worker and timer are built after notify, so they may still be null when start()
                // returns.
                synchronized (waitLock) {
                    waitLock.notify();
                }
                worker = new SchedulerWorker(params, job, LocationScheduler.this);
                timer = new DelayedRunner(job, refreshTask);
            }
        }).start();

        //等待初始化好
        synchronized (waitLock) {
            // Loops on the condition so that a notify that fires before wait(), or a spurious
            // wakeup, cannot leave start() waiting; interrupts are ignored and waiting goes on.
            while (engine == null) {
                try {
                    waitLock.wait();
                }catch (InterruptedException e) {}
            }
        }

        Logger.verbose("nlsche","nl start loc");
    }

    /**
     * 停止
     */
    public void stop() {
        lock.writeLock().lock();
        // Swapped under the write lock so that readers see either the old executor for the whole
        // of their call or null.
        TaskExecutor currEngine = this.engine;
        engine = null;
        lock.writeLock().unlock();

        if(currEngine != null) {
            // Detaches the callback before passing code 1, so the listener is no longer attached
            // to this executor.
            currEngine.attach(null); //去掉回调
            currEngine.hasFlag(1);
        }
        Logger.verbose("nlsche","stop:" + (currEngine != null));
    }

    /**
     * 添加请求到调度中心
     */
    public void addRequest(TaskConfig config, boolean highFreq, Job job) {

        register(config, job);
        // Resetting the timestamp to 0 means ScheduledRequest's cycle check lets the first result
        // through instead of waiting a full cycle.
        config.setTimestamp(0);

        int realPeriod = computeInterval();
        lock.readLock().lock();
        try {
            if (engine != null) {
                // highFreq is sent as 1 or 0; SchedulerListener's case 2 tests it with highFreq ==
                // 1.
                engine.tryAcquire(2, realPeriod, highFreq? 1: 0);
            }
        }finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 移除请求
     */
    public void removeRequest(TaskConfig config) {
        Logger.verbose("nlsche","remove");
        unregister(config);

        lock.readLock().lock();
        try {
            // Also checks worker, since it is assigned after engine and may still be null just
            // after start().
            if (engine != null && worker != null) {
                int realPeriod = computeInterval();
                engine.tryAcquire(4, realPeriod, 0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获取实际周期
     */
    private int computeInterval() {
        // Returns the smallest observer cycle, clamped to 1 s to 1 day: cycles of 5000 and 30000
        // give 5000, a cycle of 200 gives 1000, and no observers give 86400000, which cases 2 and
        // 4 treat as removal.
        int realPeriod = 86400000;
        for (TaskConfig config : getObservers()) {
            if(realPeriod > config.getCycleMillis()) {
                realPeriod = config.getCycleMillis();
            }
        }

        return Math.max(Math.min(realPeriod, 86400000), 1000);
    }

    /**
     * 重新计算
     */
    private void recalculate() {
        // minPeriod takes the lowest priority over all configs, but only due configs feed flags
        // and timeout: with timestamp 10000, cycle 5000 and uptime 12000, 2000 < 5000 and the
        // config is skipped.
        minPeriod = 86400000;
        flags = 0;
        Set<TaskConfig> configs = getObservers();

        long currentTime = AppHub.getClock().uptime();
        long timeout = 86400000L;
        for(TaskConfig config: configs) {
            if (minPeriod > config.getPriority()) {
                minPeriod = config.getPriority();
            }

            if (currentTime - config.getTimestamp() < config.getCycleMillis()) {
                continue;
            }

            if (timeout > config.getIntervalMillis()) {
                timeout = config.getIntervalMillis();
            }

            flags |= config.getPriority();
            this.timeout = timeout;
        }
    }

    /**
     * Run by timer on the worker job after period ms; code 3 makes SchedulerListener recalculate
     * and request a location.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            lock.readLock().lock();
            try {
                if(engine != null) {
                    engine.hasFlag(3);
                }
            }finally {
                lock.readLock().unlock();
            }
        }
    };

    /**
     * These getters return the values left by the last recalculate().
     */
    @Override
    public int getSensorType() {
        return flags;
    }

    @Override
    public int getPriority() {
        return minPeriod;
    }

    @Override
    public long getTimestamp() {
        return timeout;
    }

    /**
     * 安排下一次刷新
     */
    @Override
    public void scheduleNext() {

        lock.readLock().lock();
        try {
            // Schedules only while the executor is alive, observers exist and the timer has been
            // built on the worker thread.
            if (engine != null && size() > 0 && timer != null) {
                timer.scheduleDelayed(period);
            }
        }finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Subscription<TaskConfig> createObserver(TaskConfig config, Job job) {
        return new ScheduledRequest(config,job);
    }

    @Override
    public void onObserversChanged() {

    }

    /**
     * Handles the executor's codes on the worker thread; mode carries the period for codes 2 and
     * 4.
     */
    private final class SchedulerListener implements EventCallback {

        private Job callback;
        public SchedulerListener(Job callback) {
            this.callback = callback;
        }

        @Override
        public void onEvent(int event, int mode, int highFreq, Object extra) {
            switch (event) {
                case 3:
                    // A refresh with no observers does nothing, so the refresh chain ends once no
                    // observers remain.
                    if(size() > 0) {
                        recalculate();
                        worker.requestLocation(0, false);
                    }

                    break;
                case 2:
                    // Drops any pending refresh, since the period it was scheduled for is
                    // replaced.
                    timer.cancel();
                    int lastPeriod = period;
                    period = mode;
                    if(period < 86400000) {

                        // Turns mode into the scan mode passed to the worker: for a normal request
                        // whose previous period was 86400000 and with neither start nor restart
                        // scan needed, mode becomes 1; with a previous period of 5000 it becomes
                        // 0.
                        if(highFreq == 1) {
                            mode = params.config.isHighFreqScanNeeded() ? 0 : 1;
                        } else {
                            mode = (lastPeriod != 86400000 || params.config.isStartScanNeeded() || params.config.isRestartScanNeeded()) ? 0 : 1;
                        }
                        recalculate();
                        worker.requestLocation(mode, highFreq == 1);
                        Logger.verbose("nlsche","requestFPSLocation mPeriod="+period);
                    } else {
                        worker.removeLocation();
                        Logger.verbose("nlsche","remove mPeriod="+period);
                    }
                    break;
                case 4:
                    period = mode;
                    // A shorter period only updates period for the next scheduleNext; the worker's
                    // current request is kept.
                    if(period >= 86400000) {
                        worker.removeLocation();
                        Logger.verbose("nlsche","remove mPeriod="+period);
                    }
                    break;
                case 1:
                    Logger.verbose("nlsche","nl destroy");
                    // Stops the timer and destroys the worker, then resets the job that owns the
                    // thread.
                    timer.stop();
                    worker.destroy();
                    if(callback != null) {
                        callback.reset();
                    }
                    break;
            }
        }
    }

    @Override
    public void collect(LocationInfo2 location, TaskRequest request, FpsRecord record) {
        LocationHolder holder = new LocationHolder(location, request);

        // Encoded before observers are notified, so the log below holds the sensor values as they
        // were received.
        String nmeaStr = record.sensorValues.encode(true);
        if(holder.location != null) {
            lastLocation = holder.location;
        }
        // ScheduledRequest's case 1 reads this array as {request, record} in this order.
        notifyEvent(1, new Object[]{request, record});
        worker.onRequest(request);
        //是否写入debug
        if (!LocationFormatter.isEmpty(nmeaStr)) {
            // The log code differs depending on whether the result came with a request.
            LogHolder.write(request == null ? 110149 : 110150, nmeaStr.getBytes());
        }

        if(request != null && record.sensorValues.getKind() != 0) {
            LogHolder.setLevel(100823);
        }
    }

    /**
     * 位置
     */
    private static class LocationHolder {
        ScanRequest info; //请求
        LocationInfo2 location; //位置信息

        LocationHolder(LocationInfo2 location, ScanRequest info) {
            this.location = location;
            this.info = info;
        }
    }
}
