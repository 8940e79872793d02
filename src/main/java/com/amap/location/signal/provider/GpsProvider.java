/*
 * Holds the single access point to AppHub's result source, whose results are WifiInfo2 entries:
 * reads, listener management and status checks are each forwarded to the source that
 * LazyProvider.get creates on first use and reuses after.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.List;

public class GpsProvider extends LazyProvider implements ResultSource {
    
    private static final GpsProvider INSTANCE = new GpsProvider();

    @Override
    public Object create() {
        // Returning null leaves the cache empty, so a later call asks AppHub again.
        return this.getDelegate();
    }

    private GpsProvider() {
    }

    public static GpsProvider getInstance() {
        return INSTANCE;
    }

    public ResultSource getDelegate() {
        // Not cached itself; the forwarding methods use get instead, so they all reach the same
        // source.
        return AppHub.getModules().getResultSource();
    }

    @Override
    public List<WifiInfo2> getResults() {
        return ((ResultSource) this.get()).getResults();
    }

    @Override
    public WifiInfo2 getLastResult() {
        return ((ResultSource) this.get()).getLastResult();
    }

    @Override
    public boolean isFinished() {
        return ((ResultSource) this.get()).isFinished();
    }

    @Override
    public boolean addListener(ResultListener target, Job scheduler) {
        // Scheduler handling is entirely up to the delegate; this layer only passes the pair
        // through.
        return ((ResultSource) this.get()).addListener(target, scheduler);
    }

    @Override
    public boolean removeListener(ResultListener target) {
        return ((ResultSource) this.get()).removeListener(target);
    }

    @Override
    public boolean isStarted() {
        return ((ResultSource) this.get()).isStarted();
    }

    @Override
    public boolean isValid() {
        return ((ResultSource) this.get()).isValid();
    }

    @Override
    public int getResultCount() {
        return ((ResultSource) this.get()).getResultCount();
    }
}
