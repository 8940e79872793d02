/*
 * Relays beacon results from BeaconDelegate to any number of ResultListener observers, attaching
 * itself to the delegate when the first observer arrives and detaching when the last one leaves.
 * Each onResults call is broadcast as event type 1, which GatherResultTask unpacks for its
 * listener. Status queries pass straight through to the delegate, except isFinished, which is
 * throttled by SignalState.lastUpdateTime.
 */
package com.amap.icecream.gather.signal.scan2;

import com.amap.icecream.gather.signal.SignalState;
import com.amap.icecream.gather.signal.delegates.BeaconDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class SignalGatherTask extends ObserverRegistry implements ResultListener, ResultSource {
    private long lastRunTime;

    @Override
    public Subscription createObserver(Object target, Job job) {
        return newTask((ResultListener) target, job);
    }

    @Override
    public boolean isStarted() {
        return BeaconDelegate.getInstance().isStarted();
    }

    @Override
    public boolean isValid() {
        return BeaconDelegate.getInstance().isValid();
    }

    @Override
    public List<WifiInfo2> getResults() {
        return BeaconDelegate.getInstance().getResults();
    }

    @Override
    public WifiInfo2 getLastResult() {
        return BeaconDelegate.getInstance().getLastResult();
    }

    @Override
    public boolean isFinished() {
        // Example: with lastUpdateTime 2000 and the last passing call at 10000, a call at 11000
        // returns false without asking the delegate, while a call at 12500 records 12500 and
        // returns the delegate's answer.
        if (SignalState.lastUpdateTime > 0L &&
                (AppHub.getClock().now() - this.lastRunTime < SignalState.lastUpdateTime)) {
            return false;
        }
        this.lastRunTime = AppHub.getClock().now();
        return BeaconDelegate.getInstance().isFinished();
    }

    @Override
    public boolean addListener(ResultListener listener, Job job) {
        return register(listener, job);
    }

    /**
     * The job-less overload removes the listener.
     */
    @Override
    public boolean addListener(ResultListener listener) {
        return unregister(listener);
    }

    @Override
    public void onResults(List<WifiInfo2> results, boolean isUpdated) {
        // isUpdated travels as arg1 of 1 or 0, the form GatherResultTask decodes.
        notifyDetailedEvent(1, isUpdated ? 1 : 0, 0, results);
    }

    public Subscription<ResultListener> newTask(ResultListener
                                                        target, Job job) {
        return new GatherResultTask(target, job);
    }

    @Override
    public void onObserversChanged() {
        // enabled takes the delegate's return value, so a failed attach leaves it false and the
        // next change in observers tries again.
        if (size() > 0 && !enabled) {
            enabled = BeaconDelegate.getInstance().addListener(this,
                    AppHub.getDefaultJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            BeaconDelegate.getInstance().addListener(this);
        }
    }
}
