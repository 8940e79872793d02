/*
 * Snapshots the app uid's cumulative sent and received byte counters, and subtracts two snapshots
 * to give the traffic between them.
 */
package com.xiaomi.location.common.util;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Bytes this app's uid has sent and received, for the debug cost of a request.
 */
public class TrafficInfoUtils {
    public static class TrafficInfo {
        public long txBytes;
        public long rxBytes;

        public TrafficInfo(long txBytes, long rxBytes) {
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
        }
    }

    public static TrafficInfo getTrafficInfo(Context context) {
        int uid = context.getApplicationInfo().uid;
        return new TrafficInfo(TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid));
    }

    /**
     * Take start before the work and end after it; the counters cover the whole uid, so anything
     * else the uid sends in between is counted too.
     */
    public static TrafficInfo diffTraffic(TrafficInfo start, TrafficInfo end) {
        return new TrafficInfo(end.txBytes - start.txBytes, end.rxBytes - start.rxBytes);
    }
}
