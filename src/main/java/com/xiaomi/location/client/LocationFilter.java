/*
 * Smooths a stream of fixes by comparing each new one with the last accepted fix and returning the
 * new fix, the previous fix, or null to suppress it. lastLocation, lastTime (elapsed realtime of
 * the last acceptance) and lowAccuracySince persist across calls, and filter is synchronized so
 * calls on one instance run one at a time.
 */
package com.xiaomi.location.client;

import android.location.Location;
import android.os.SystemClock;

import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.nlp.NlpConfig;

public class LocationFilter {
    private Location lastLocation = null;
    private long lastTime = 0;
    private long lowAccuracySince = 0;
    public synchronized Location filter(Location loc) {
        // An invalid baseline or an invalid new fix is accepted as is and becomes the new
        // baseline, with no distance or accuracy checks.
        if(!LocationValidator.isValidLocation(lastLocation, NlpConfig.getInstance().getCoordSystem())) {
            lastTime = SystemClock.elapsedRealtime();
            lastLocation = loc;
            return lastLocation;
        }
        if(!LocationValidator.isValidLocation(loc, NlpConfig.getInstance().getCoordSystem())) {
            lastTime = SystemClock.elapsedRealtime();
            lastLocation = loc;
            return lastLocation;
        }

        float dist = loc.distanceTo(lastLocation);
        float lastAccuracy = lastLocation.getAccuracy();
        float curAccuracy = loc.getAccuracy();
        float accuracyChange = curAccuracy - lastAccuracy;
        long now = SystemClock.elapsedRealtime();
        long timeInterval = now - lastTime;

        // A drop from good (<=73 m) to poor (>=220 m), or poor after poor, is suppressed with null
        // until 30 s have passed since the first such fix, and then accepted once.
        if((lastAccuracy <= 73f && curAccuracy >= 220f)
                || (lastAccuracy >= 220f && curAccuracy >= 220f)) {
            if(lowAccuracySince == 0) {
                Logger.debug("LocFilter", "low accuracy location");
                lowAccuracySince = now;
            } else {
                if(now - lowAccuracySince > 30000) {
                    Logger.debug("LocFilter", "low accuracy location report");
                    lastTime = now;
                    lastLocation = loc;
                    lowAccuracySince = 0;
                    return lastLocation;
                }
            }
            return null;
        } else if(curAccuracy < 110f && lastAccuracy >= 220f) {
            lastTime = now;
            lastLocation = loc;
            lowAccuracySince = 0;
            return lastLocation;
        } else if(curAccuracy < 220f) {
            lowAccuracySince = 0;
        }

        // Small moves keep the old fix unless accuracy improved by more than 220 m and at least
        // halved: 300 m to 50 m gives a change of -250 and ratio 6, so the new fix is taken.
        if(dist < 10.0f && dist > 0.1) {
            Logger.debug("LocFilter", "small shake:" + dist + " meters");
            if(accuracyChange >= -220f) {
                return lastLocation;
            }
            if(curAccuracy != 0.0
                    && lastAccuracy / curAccuracy >= 2.0f) {
                lastTime = now;
                lastLocation = loc;
                return lastLocation;
            }
            return lastLocation;
        } else if(dist >= 300) {
            // 1. if we haven't get location for 30 seconds, report it.
            // 2. otherwise ignore it
            if(timeInterval < 30 * 1000) {
                Logger.debug("LocFilter", "big shake ,dist:" + dist);
                return lastLocation;
            }
            lastTime = now;
            lastLocation = loc;
            return lastLocation;
        } else {
            // move slow enough or no position for long
            long tick = now - lastTime;
            // Speed in km/h from whole seconds: 100 m over 5000 ms gives 100 * 3.6 / 5 = 72,
            // accepted. Under 1000 ms, tick / 1000 is 0, the double division yields infinity, the
            // cast gives Integer.MAX_VALUE and the fix is treated as too fast.
            int speed = Integer.MAX_VALUE;
            if(tick > 0) {
                speed = (int) (dist * 3.6 / (tick / 1000));
            }
            if(speed >= 130) {
                Logger.debug("LocFilter", "move too fast, speed:" + speed);
                return lastLocation;
            }
            lastTime = now;
            lastLocation = loc;
            return lastLocation;
        }
    }
}
