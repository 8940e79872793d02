/*
 * Forwards event type 1 to one TimedSensorListener when the listener's mask covers the event's
 * flags and more than its interval has passed since the last delivery. Each subscription keeps its
 * own delivery time.
 */
package com.amap.icecream.gather.signal.bluetooth;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.TimedSensorListener;

import java.util.List;

// Passes on at most one event per interval of the wrapped listener.
public class ThrottledListenerWrapper extends Subscription<TimedSensorListener> {
    private long lastDelivered = 0;

    public ThrottledListenerWrapper(TimedSensorListener timedSensorListener, Job handler) {
        super(timedSensorListener, handler);
    }

    @Override
    public void onEvent(int i, int i2, int i3, Object obj) {
        if (i == 1 && (getTarget().getCount() & i2) == i2) {
            long now = AppHub.getClock().now();
            // The comparison is strictly greater. With an interval of 1000, deliveries at 5000 and
            // 6001 pass while 5800 and 6000 are dropped, and dropped events do not move
            // lastDelivered.
            if (now - this.lastDelivered > getTarget().getInterval()) {
                TimedSensorListener target = getTarget();
                List list = obj instanceof List ? (List<BluetoothDevice2>) obj : null;
                target.onSensorData(i2, list);
                this.lastDelivered = now;
            }
        }
    }
}
