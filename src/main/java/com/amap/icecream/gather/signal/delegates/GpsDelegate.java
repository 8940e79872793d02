/*
 * Singleton ScanModule that hands every call to the scan module of the registered location
 * provider. LazyDelegate.get resolves that module once on first use, under a lock, and caches it
 * in a volatile field. Later calls from any thread skip the lock and go straight to the same
 * module. Task, listener and callback registration, status queries and stop all pass through
 * unchanged, so this class adds no state or call order of its own.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;

public class GpsDelegate extends LazyDelegate<ScanModule> implements ScanModule {

    @Override
    public ScanModule createInstance() {
        return resolveProvider();
    }

    private static final GpsDelegate instance = new GpsDelegate();

    private GpsDelegate() {
    }

    public static GpsDelegate getInstance() {
        return instance;
    }

    /**
     * Requires ProviderRegistry.setLocationProvider to have been called first. Otherwise the
     * provider is null and this throws, and the cache stays empty so the next call retries.
     */
    public ScanModule resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getScanModule();
    }

    /**
     * Each add and remove pair comes in a form with a Job and a form without one, and both are
     * forwarded as is. Whether removal needs the same Job as the add is up to the resolved module.
     */
    @Override
    public boolean addScanTask(ScanTask task, Job job) {
        return get().addScanTask(task, job);
    }

    @Override
    public boolean addScanTask(ScanTask task) {
        return get().addScanTask(task);
    }

    @Override
    public boolean removeScanTask(ScanTask task, Job job) {
        return get().removeScanTask(task, job);
    }

    @Override
    public boolean removeScanTask(ScanTask task) {
        return get().removeScanTask(task);
    }

    @Override
    public boolean addStatusListener(ScanStatusListener scanStatusListener, Job job) {
        return get().addStatusListener(scanStatusListener, job);
    }

    @Override
    public boolean addStatusListener(ScanStatusListener scanStatusListener) {
        return get().addStatusListener(scanStatusListener);
    }

    @Override
    public boolean addScanListener(ScanListener scanListener, Job job) {
        return get().addScanListener(scanListener, job);
    }

    @Override
    public boolean addScanListener(ScanListener scanListener) {
        return get().addScanListener(scanListener);
    }

    @Override
    public boolean addScanCallback(ScanCallback2 scanCallback2, Job job) {
        return get().addScanCallback(scanCallback2, job);
    }

    @Override
    public boolean addScanCallback(ScanCallback2 scanCallback2) {
        return get().addScanCallback(scanCallback2);
    }

    @Override
    public boolean addEventListener(ScanEventListener scanEventListener, Job job) {
        return get().addEventListener(scanEventListener, job);
    }

    @Override
    public boolean addEventListener(ScanEventListener scanEventListener) {
        return get().addEventListener(scanEventListener);
    }

    @Override
    public boolean isScanning() {
        return get().isScanning();
    }

    @Override
    public void stop() {
        get().stop();
    }

    /**
     * The order of the two levels is defined entirely by the module; this method only relays the
     * result.
     */
    @Override
    public int compareLevels(int level1, int level2) {
        return get().compareLevels(level1, level2);
    }
}
