/*
 * Passes sensor records from SensorSource to one UploadRecord, whose getTimestamp value is used
 * here as a bit mask of the events it wants. The event's own mask travels split across arg1 and
 * arg2.
 */
package com.amap.icecream.gather.signal.sensor;

import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.DataCodec;

import org.json.JSONObject;

public class SensorCallback extends Subscription<UploadRecord> {
    public SensorCallback(UploadRecord target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 1:
                long mask = DataCodec.combineInts(arg1, arg2);
                JSONObject msg = null;
                if (data != null) {
                    msg = (JSONObject) data;
                }
                // Deliver only when every bit of the event mask was requested
                if ((getTarget().getTimestamp() & mask) == mask) {
                    getTarget().append2(mask, msg);
                }
                break;
        }
    }
}
