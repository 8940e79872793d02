/*
 * Wraps a TimedSensorListener so it receives matching type-1 events no more often than the
 * interval its getTimestamp returns, measured with the app clock.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.Job;

import java.util.List;

public class ThrottledListenerWrapper extends Subscription<TimedSensorListener> {

    /**
     * Starts at 0, so the first matching event passes whenever the clock reading already exceeds
     * the interval.
     */
    private long lastReportTime = 0L;

    public ThrottledListenerWrapper(TimedSensorListener target, Job handler) {
        super(target, handler);
    }

    @Override
    public void onEvent(int type, int flags, int extra, Object payload) {
        if (type == 1 && (flags & getTarget().getCount()) == flags) {
            long now = AppHub.getClock().getTimestamp();
            // Deliver at most once per interval of the target
            if (now - lastReportTime > getTarget().getTimestamp()) {
                List<BluetoothDevice2> data = payload instanceof List ? (List<BluetoothDevice2>) payload : null;
                getTarget().onSensorData(flags, data);
                lastReportTime = now;
            }
        }
    }
}
