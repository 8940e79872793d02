/*
 * Marks the latest valid GPS point as drift when it disagrees with the previous valid point by
 * more than twice its accuracy. Each point that passes GpsValidator is compared with the stored
 * previous point. state becomes 1 for drift or 0 otherwise, and the manager hears only about
 * changes.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.util.GpsValidator;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;

/**
 * description: GPS定位飘移：不考虑低速时的GPS飘移情况
 *
 * 1.计算理论运动距离和实际运动距离的差值和定位精度的关系
 * s = (v1+v2)/2 x t < | | r1 - r2 | | -- >2a
 * 2.计算预测经纬度与位移后的经纬度和定位精度的关系
 * ra2 > 2 a
 *
 */
public class GnssDriftStrategy extends GatherStrategy {

    /**
     * The last point that passed GpsValidator; invalid points don't replace it, so the time gap is
     * measured from the last valid point.
     */
    private ScanRequest lastLocation;

    public GnssDriftStrategy(Job scheduler, GatherCallback callback) {
        super(scheduler, callback);
    }

    @Override
    public void start() {
        AppHub.getModules().getLocationModule().addPassiveScanTask(gnssListener, handler);
    }

    @Override
    public void stop() {
        AppHub.getModules().getLocationModule().removePassiveScanTask(gnssListener);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    private ScanTask gnssListener = new ScanTask("Gather_GnssFloatingPointStgy") {
        @Override
        public void handle(ScanRequest result) {
            //过滤无效的GPS点
            if (!GpsValidator.isValidGps(result)) {
                return;
            }
            // The first valid point has no predecessor, so it gives 0.
            state = isGnssDrift(result, lastLocation) ? 1 : 0;
            if (lastState != state) {
                callback.onChange();
            }
            lastState = state;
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
     * 判断本次收到的GPS是否为飘移点
     * s = (v1+v2)/2 x t < | | r1 - r2 | | -- >2a 计算理论运动距离和实际运动距离的差值和定位精度的关系
     * ra2 > 2 a 计算预测经纬度与位移后的经纬度和定位精度的关系
     */

    private boolean isGnssDrift(ScanRequest now, ScanRequest pre) {
        if (now != null && pre != null) {
            //速度低于10km/h的点不做判断
            if (now.getSpeed() < 2.7777777777777777) {
                // 2.7777… m/s is 10 km/h, so slower points always give false.
                return false;
            }
            //平均速度
            double avgSpeed = (now.getSpeed() + pre.getSpeed()) / 2.0F;
            //两点时间差（秒）
            double dt = (now.getTime() - pre.getTime()) / 1000.0;
            //理论距离
            double ds = avgSpeed * dt;

            //实际距离，理论和实际的差值> 2a 视为漂移点
            double realDs = pre.distanceTo(now);
            // The newest point's accuracy is the tolerance a; an accuracy above 12 counts as drift
            // by itself in both checks below.
            double a = now.getAccuracy();
            double rad = Math.toRadians(pre.getBearing());

            //s = | | r1 - r2 | | -- >2a 计算理论运动距离和实际运动距离的差值和定位精度的关系
            if (dt < 3.0) {
                // Example: speeds of 8 and 10 give an avgSpeed of 9, and with a dt of 1 the
                // distance ds is 9. If pre.distanceTo(now) is 30 and a is 5, then |9 - 30| = 21 >
                // 10, so the point is drift. A gap of 3 seconds or more skips both checks and
                // returns false.
                if (Math.abs(ds - realDs) > 2.0F * a || a > 12.0) {
                    return true;
                }
            }

            //ra2 > 2a 计算预测经纬度与位移后的经纬度和定位精度的关系
            if (dt < 2.0) {
                // The bearing is measured clockwise from north, so sin gives the east part and cos
                // the north part; a bearing of 90 puts all of ds to the east.
                ScanRequest offset = offsetLocation(pre, Math.sin(rad) * ds, Math.cos(rad) * ds);
                if (now.distanceTo(offset) > 2.0F * a || a > 12.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * sourceLoc -> 上一个GPS点
     * sinOffset -> 预测东向位移（米）
     * cosOffset -> 预测北向位移（米）
     * return 预测下一个GPS点（假设继续按原方向行进）
     */
    private ScanRequest offsetLocation(ScanRequest sourceLoc, double sinOffset,
                                       double cosOffset) {
        // Converts metre offsets to degree offsets by dividing by a latitude-dependent earth
        // radius term plus the point's altitude. The longitude offset is also divided by the
        // cosine of the latitude, so the same east offset spans more degrees near the poles.
        double oriLng = sourceLoc.getLongitude();
        double oriLat = sourceLoc.getLatitude();
        double sinV = Math.sin(Math.toRadians(oriLat));
        double cosV = Math.cos(Math.toRadians(oriLat));
        double r0 = sourceLoc.getAltitude();
        double deltaLng = Math.toDegrees(sinOffset
                / ((0.003352813177897 * sinV * sinV + 1.0) * 6.378137E06 + r0) / cosV);
        double deltaLat = Math
                .toDegrees(cosOffset / ((0.993294373644206 + 0.010058439533691 * sinV * sinV) * 6.378137E06 + r0));
        // Only longitude, latitude and altitude are set; the new point serves only as a distanceTo
        // target.
        ScanRequest newLoc = new ScanRequest("");
        newLoc.setLongitude(oriLng + deltaLng);
        newLoc.setLatitude(oriLat + deltaLat);
        newLoc.setAltitude(sourceLoc.getAltitude());
        return newLoc;
    }
}
