/*
 * Acts both as an UploadController that UploadRecords subscribe to and as one UploadRecord
 * subscribed to SensorDelegate. The OR of all subscriber masks becomes currentMask, which
 * getTimestamp reports. Records from the delegate arrive in append2 and are raised as code 1, with
 * the mask split into two ints, so SensorCallback can filter them per subscriber. Status queries
 * go straight to SensorDelegate.
 */
package com.amap.icecream.gather.signal.sensor;

import com.amap.icecream.gather.signal.delegates.SensorDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

import org.json.JSONObject;

public class SensorSource extends ObserverRegistry implements UploadController, UploadRecord {

    /**
     * previousMask is the union from the last observer change, used to spot a change in the
     * requested events.
     */
    private long previousMask = 0L;
    private long currentMask = 0L;

    @Override
    public Subscription createObserver(Object observer, Job executor) {
        // The registry is raw, so the observer is cast; an object that is not an UploadRecord
        // throws ClassCastException here.
        return createTask((UploadRecord) observer, executor);
    }

    public Subscription<UploadRecord> createTask(UploadRecord observer, Job executor) {
        return new SensorCallback(observer, executor);
    }

    @Override
    public void onObserversChanged() {
        currentMask = combinedMask();
        // Subscribing again while enabled happens when the union changes, for example from 0b0011
        // to 0b0111. A union with bit 63 set is negative and matches neither branch.
        if (currentMask > 0L && (!enabled || currentMask != previousMask)) {
            // Try register
            enabled = SensorDelegate.getInstance().subscribe(this, AppHub.getDefaultJob());
        } else if (currentMask == 0L) {
            // Try unregister
            enabled = false;
            // Runs whenever the union is 0, whether or not a subscription exists.
            SensorDelegate.getInstance().unsubscribe(this);
        }
        previousMask = currentMask;
    }

    private long combinedMask() {
        long mask = 0;
        for (Object task : getObservers()) {
            // Example: masks 0b0011 and 0b0100 give 0b0111.
            mask |= ((UploadRecord) task).getTimestamp();
        }
        return mask;
    }

    @Override
    public boolean subscribe(UploadRecord specialRecord, Job executor) {
        // subscribe and unsubscribe only add or remove a subscriber in this registry.
        return register(specialRecord, executor);
    }

    @Override
    public boolean unsubscribe(UploadRecord specialRecord) {
        return unregister(specialRecord);
    }

    @Override
    public boolean isPaused() {
        return SensorDelegate.getInstance().isPaused();
    }

    @Override
    public boolean isUploading() {
        return SensorDelegate.getInstance().isUploading();
    }

    @Override
    public boolean isConnected() {
        return SensorDelegate.getInstance().isConnected();
    }

    @Override
    public boolean isReady() {
        return SensorDelegate.getInstance().isReady();
    }

    @Override
    public boolean isBusy() {
        return SensorDelegate.getInstance().isBusy();
    }

    @Override
    public boolean isEnabled() {
        return SensorDelegate.getInstance().isEnabled();
    }

    @Override
    public void append2(long appender, JSONObject data) {
        int[] datas = DataCodec.splitLong(appender);
        notifyDetailedEvent(1, datas[0], datas[1], data);
    }

    @Override
    public long getTimestamp() {
        return currentMask;
    }

}
