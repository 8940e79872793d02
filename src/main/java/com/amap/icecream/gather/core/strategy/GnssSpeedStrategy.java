/*
 * Sets state to 1 when a valid GPS point shows a sudden speed change against the previous valid
 * point, or a speed at or above a limit; otherwise it sets state to 0. Points rejected by
 * GpsValidator change nothing, not even the stored previous point.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.util.GpsValidator;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;

/**
 * description: GPS速度判断策略
 * 相邻两点速度差达到跳变阈值，或当前速度达到速度阈值时满足
 */
public class GnssSpeedStrategy extends GatherStrategy {

    private float jumpThreshold;
    private float speedThreshold;

    private ScanRequest lastLocation;

    public GnssSpeedStrategy(Job scheduler, GatherCallback callback,
                             float jumpThreshold, float speedThreshold) {
        super(scheduler, callback);
        this.jumpThreshold = jumpThreshold;
        this.speedThreshold = speedThreshold;
    }

    @Override
    public void start() {
        AppHub.getModules().getLocationModule().addPassiveScanTask(speedListener, handler);
    }

    @Override
    public void stop() {
        AppHub.getModules().getLocationModule().removePassiveScanTask(speedListener);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    private ScanTask speedListener = new ScanTask("Gather_GnssSpeedJumpStgy") {
        @Override
        public void handle(ScanRequest result) {
            //过滤无效的GPS点
            if (!GpsValidator.isValidGps(result)) {
                return;
            }
            if (isSpeedJump(result)) {
                state = 1;
            } else {
                state = 0;
            }
            if (lastState != state) {
                callback.onChange();
            }
            lastState = state;
            // Stored after the check, so the next point is compared with this one.
            lastLocation = result;
        }

        @Override
        public void process(String provider) {
        }

        @Override
        public void processWithPriority(String provider, int status) {
        }

        @Override
        public void cancel(String provider) {
        }
    };

    /**
     * Example: with a jumpThreshold of 5 and a speedThreshold of 30, a previous speed of 10 and a
     * current speed of 16 differ by 6, so the result is true. A previous 10 and a current 12
     * differ by 2, and 12 is below 30, so the result is false. Without a previous point that
     * passes ScanRequest.isValid, only the speed limit applies.
     */
    private boolean isSpeedJump(ScanRequest location) {
        if (ScanRequest.isValid(lastLocation) && ScanRequest.isValid(location)) {
            double deltaSpeed = Math.abs(location.getSpeed() - lastLocation.getSpeed());
            if (deltaSpeed >= jumpThreshold) {
                return true;
            }
        }

        return ScanRequest.isValid(location) && (location.getSpeed() >= speedThreshold);
    }

}
