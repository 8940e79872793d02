/*
 * Relays NMEA sentences from GpsDelegate to its registered ScanEventListener observers. It
 * registers itself with the delegate when observers appear and unregisters when none are left.
 * Each sentence is raised as code 1 for NmeaCallback.
 */
package com.amap.icecream.gather.signal.nmea;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

public class NmeaSource extends ObserverRegistry<ScanEventListener> implements ScanEventListener {

    private String sourceTag = "nmeamgr";

    @Override
    public Subscription<ScanEventListener> createObserver(ScanEventListener observer, Job executor) {
        return new NmeaCallback(observer, executor);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0 && !enabled) {
            // enabled holds the delegate's result, so a failed add is tried again on the next
            // observer change.
            enabled = GpsDelegate.getInstance().addScanEventListener(this, AppHub.getDefaultJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            GpsDelegate.getInstance().removeScanEventListener(this);
        }
    }

    @Override
    public void onEvent(long timestamp, String nmea) {
        // Split the timestamp into two ints to pass it through the event arguments
        int[] datas = DataCodec.splitLong(timestamp);
        notifyDetailedEvent(1, datas[0], datas[1], nmea);
    }

}
