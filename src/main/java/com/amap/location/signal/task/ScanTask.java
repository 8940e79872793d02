/*
 * Exposes a GpsProvider's results as an observable source. While at least one observer is
 * registered, it subscribes itself to GpsProvider and unsubscribes when the last one leaves. Each
 * onResults callback is rebroadcast as event 1 to ScanTaskCallback subscriptions. Other getters
 * forward to the provider, while isFinished adds a minimum interval between real checks.
 */
package com.amap.location.signal.task;

import com.amap.location.signal.SignalConfig;
import com.amap.location.signal.provider.GpsProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class ScanTask extends ObserverRegistry implements ResultListener, ResultSource {

    private long lastCheckTime;

    @Override
    public Subscription createObserver(Object callback, Job executor) {
        return newCallback((ResultListener) callback, executor);
    }

    @Override
    public List<WifiInfo2> getResults() {
        return GpsProvider.getInstance().getResults();
    }

    @Override
    public WifiInfo2 getLastResult() {
        return GpsProvider.getInstance().getLastResult();
    }

    @Override
    public boolean isFinished() {
        //如果限制了间隔并且没有过这个间隔，返回未结束
        if (SignalConfig.scanIntervalMillis > 0
                && AppHub.getClock().now() - lastCheckTime < SignalConfig.scanIntervalMillis) {
            return false;
        }

        //更新检测时间，这次有机会结束就不用再等了
        lastCheckTime = AppHub.getClock().now();
        return GpsProvider.getInstance().isFinished();
    }

    @Override
    public boolean addListener(ResultListener resultListener, Job workHandler) {
        return register(resultListener, workHandler);
    }

    @Override
    public boolean removeListener(ResultListener resultListener) {
        return unregister(resultListener);
    }

    @Override
    public boolean isStarted() {
        return GpsProvider.getInstance().isStarted();
    }

    @Override
    public boolean isValid() {
        return GpsProvider.getInstance().isValid();
    }

    @Override
    public int getResultCount() {
        return GpsProvider.getInstance().getResultCount();
    }

    public Subscription<ResultListener> newCallback(ResultListener l, Job executor) {
        return new ScanTaskCallback(l, executor);
    }

    @Override
    public void onObserversChanged() {
        // The enabled flag keeps one subscription to GpsProvider: it is set from addListener's
        // result, so a failed add is retried on the next observer change.
        if (size() > 0 && !enabled) {
            enabled = GpsProvider.getInstance().addListener(this, AppHub.getLooper());
        } else if (size() == 0 && enabled) {
            enabled = false;
            GpsProvider.getInstance().removeListener(this);
        }
    }

    @Override
    public void onResults(List<WifiInfo2> results, boolean isValid) {
        // The validity flag is packed as subEvent 1 or 0 and the list as the extra, which
        // ScanTaskCallback unpacks.
        notifyDetailedEvent(1, isValid ? 1 : 0, 0, results);
    }

}
