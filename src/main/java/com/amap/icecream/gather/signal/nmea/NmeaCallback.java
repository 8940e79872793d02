/*
 * Hands NMEA sentences raised by NmeaSource to one ScanEventListener. It rebuilds the long
 * timestamp from the two int arguments that NmeaSource split it into; other codes are ignored.
 */
package com.amap.icecream.gather.signal.nmea;

import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

public class NmeaCallback extends Subscription<ScanEventListener> {

    public NmeaCallback(ScanEventListener target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 1:
                // Rebuild the timestamp from the two int arguments
                long timestamp = DataCodec.combineInts(arg1, arg2);
                // A null sentence drops the event.
                if (data == null) {
                    break;
                }
                getTarget().onEvent(timestamp, (String) data);
                break;
        }
    }

}
