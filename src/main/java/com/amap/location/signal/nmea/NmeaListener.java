/*
 * Turns code-1 events from NmeaProvider back into a timestamp and string for one ScanEventListener
 * subscriber; other codes and null data are dropped.
 */
package com.amap.location.signal.nmea;

import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

public class NmeaListener extends Subscription<ScanEventListener> {
    public NmeaListener(ScanEventListener callback, Job handler) {
        super(callback, handler);
    }

    @Override
    public void onEvent(int type, int arg1, int arg2, Object data) {
        switch (type) {
            case 1:
                // arg1 and arg2 are the two halves made by DataCodec.splitLong, joined again here
                // by combineInts.
                long timestamp = DataCodec.combineInts(arg1, arg2);
                if (data != null) {
                    getTarget().onEvent(timestamp, (String) data);
                }
                break;
        }
    }
}
