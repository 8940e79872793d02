/*
 * Turns event 1 from the cell upload registry back into a call on one subscribed record: the two
 * int arguments are rejoined into the long flag mask that CellUploadListener.append2 split, and
 * the optional object is cast to JSON.
 */
package com.amap.location.signal.cell2;

import com.amap.location.support.task.Job;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.util.DataCodec;

import org.json.JSONObject;

public class CellEventHandler extends Subscription<UploadRecord> {

    public CellEventHandler(UploadRecord target, Job queue) {
        super(target, queue);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object obj) {
        // Other event codes are dropped without effect.
        if (event == 1) {
            long flags = DataCodec.combineInts(arg1, arg2);
            JSONObject data = null;
            if (obj != null) {
                // Anything other than a JSONObject here throws ClassCastException.
                data = (JSONObject) obj;
            }
            // deliver only if the target asked for all of these flags
            if ((this.getTarget().getTimestamp() & flags) == flags) {
                this.getTarget().append2(flags, data);
            }
        }
    }
}
