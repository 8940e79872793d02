/*
 * Shares one event-listener registration with the scan module proxy among all ScanEventListener
 * subscribers. It adds the registration when the first observer appears and removes it after the
 * last one leaves. Each timestamp and string it receives goes out to the subscribers as event code
 * 1.
 */
package com.amap.location.signal.nmea;

import com.amap.location.signal.provider.WifiProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

/**
 * Registers itself with the scan module proxy while any observer exists; event code 1 must match
 * NmeaListener.
 */
public class NmeaProvider extends ObserverRegistry<ScanEventListener>
        implements ScanEventListener {
    private String tag = "nmeamgr";

    @Override
    public Subscription<ScanEventListener> createObserver(ScanEventListener callback,
                                                          Job handler) {
        return new NmeaListener(callback, handler);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0) {
            if (!enabled) {
                // A false return leaves enabled false, so the next observer change tries again.
                enabled =
                        WifiProvider.getInstance()
                                .addEventListener(this, AppHub.getLooper());
            }
        } else if (size() == 0) {
            if (enabled) {
                // Cleared before removal; with the enabled check, a repeated empty notification
                // does nothing.
                enabled = false;
                WifiProvider.getInstance()
                        .removeEventListener(this);
            }
        }
    }

    @Override
    public void onEvent(long timestamp, String data) {
        // timestamp travels as two ints through the observer event
        int[] splits = DataCodec.splitLong(timestamp);
        // splits[0] and splits[1] must stay in this order so that NmeaListener's combineInts
        // rebuilds the same value.
        notifyDetailedEvent(1, splits[0], splits[1], data);
    }
}
