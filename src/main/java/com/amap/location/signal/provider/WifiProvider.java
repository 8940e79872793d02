/*
 * Single shared gateway to AppHub's scan module: every ScanModule method is forwarded to the
 * module that LazyProvider.get obtains on first use and then caches. WifiScanListener uses it to
 * attach itself as a status listener on behalf of its subscribers. Each add method takes a Job
 * that the delegate receives unchanged, and each remove takes only the target.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;

public class WifiProvider extends LazyProvider implements ScanModule {
    
    private static final WifiProvider INSTANCE = new WifiProvider();

    @Override
    public Object create() {
        // Only a non-null delegate is cached by get; null leaves the next call to fetch again.
        return this.getDelegate();
    }

    private WifiProvider() {
    }

    public static WifiProvider getInstance() {
        return INSTANCE;
    }

    public ScanModule getDelegate() {
        // A direct call reads AppHub again and may differ from the cached object used by the
        // forwarding methods.
        return AppHub.getModules().getScanModule();
    }

    @Override
    public boolean addScanTask(ScanTask target, Job scheduler) {
        // The cast is needed because the raw LazyProvider returns Object; a delegate of another
        // type fails here.
        return ((ScanModule) this.get()).addScanTask(target, scheduler);
    }

    @Override
    public boolean removeScanTask(ScanTask target) {
        return ((ScanModule) this.get()).removeScanTask(target);
    }

    /**
     * Passive tasks have a separate add and remove pair from active ones; this layer keeps no
     * record of which pair a task used.
     */
    @Override
    public boolean addPassiveScanTask(ScanTask target, Job scheduler) {
        return ((ScanModule) this.get()).addPassiveScanTask(target, scheduler);
    }

    @Override
    public boolean removePassiveScanTask(ScanTask target) {
        return ((ScanModule) this.get()).removePassiveScanTask(target);
    }

    @Override
    public boolean addStatusListener(ScanStatusListener target, Job scheduler) {
        // WifiScanListener calls this with itself and AppHub's default job once it gains its first
        // subscriber.
        return ((ScanModule) this.get()).addStatusListener(target, scheduler);
    }

    @Override
    public boolean removeStatusListener(ScanStatusListener target) {
        return ((ScanModule) this.get()).removeStatusListener(target);
    }

    @Override
    public boolean addScanListener(ScanListener target, Job scheduler) {
        return ((ScanModule) this.get()).addScanListener(target, scheduler);
    }

    @Override
    public boolean removeScanListener(ScanListener target) {
        return ((ScanModule) this.get()).removeScanListener(target);
    }

    @Override
    public boolean addScanCallback(ScanCallback2 target, Job scheduler) {
        return ((ScanModule) this.get()).addScanCallback(target, scheduler);
    }

    @Override
    public boolean removeScanCallback(ScanCallback2 target) {
        return ((ScanModule) this.get()).removeScanCallback(target);
    }

    @Override
    public boolean addEventListener(ScanEventListener target, Job scheduler) {
        return ((ScanModule) this.get()).addEventListener(target, scheduler);
    }

    @Override
    public boolean removeEventListener(ScanEventListener target) {
        return ((ScanModule) this.get()).removeEventListener(target);
    }

    @Override
    public boolean isScanning() {
        return ((ScanModule) this.get()).isScanning();
    }

    @Override
    public void stop() {
        ((ScanModule) this.get()).stop();
    }

    @Override
    public int compareLevels(int level1, int level2) {
        // Both levels pass through unchanged; the meaning of the result's sign is the delegate's.
        return ((ScanModule) this.get()).compareLevels(level1, level2);
    }
}
