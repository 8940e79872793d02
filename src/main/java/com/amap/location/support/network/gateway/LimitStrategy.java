/*
 * Per-URL rate limit built from three server header strings: allowed daily time windows, an expiry
 * in hours and a minimum interval between passes. update parses the strings and persists them
 * under GATEWAY_STRATEGY_ plus the URL key; loadFromStorage restores them, with expiry measured
 * from the stored update time. LocalGateway asks getRemainingMillis whether the strategy is still
 * live, then getBucketWaitMillis and getIntervalWaitMillis how long a request must wait.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LimitStrategy {

    private static final String GATEWAY_STRATEGY_KEY = "GATEWAY_STRATEGY_";
    /**
     * These keys match the response header names LocalGateway reads, and are reused as the JSON
     * field names in storage.
     */
    private static final String LIMIT_T = "LIMIT-T";
    private static final String LIMIT_E = "LIMIT-E";
    private static final String LIMIT_I = "LIMIT-I";
    private static final String UPDATE_TIME = "UPDATE-TIME";

    //限流策略的更新时间
    private long updateTime;

    //限流策略的过期时间
    private long expireTime;

    //限流的时间段
    private final List<int[]> validBuckets;

    //限流的间隔时间 millis
    private int intervalMillis;

    //限流策略的过期时间，单位小时
    public String limitExpireHours;

    //限流的时间段，北京时间
    public String limitTime;

    //限流的间隔时间
    public String limitInterval;

    //限流策略对应的API Url
    public String urlKey;

    //记录上次正常访问的时间
    private long lastPassTime = 0L;

    //格式化的UI时间
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LimitStrategy(String urlKey) {
        this.validBuckets = new CopyOnWriteArrayList<int[]>();
        this.urlKey = urlKey;

        // Starts with empty strings and zero times, so getRemainingMillis is 0 until update or
        // loadFromStorage sets an expiry.
        reset();
    }

    /**
     * lastPassTime is left untouched.
     */
    public void reset() {
        this.limitTime = "";
        this.limitExpireHours = "";
        this.limitInterval = "";
        this.updateTime = 0L;
        this.expireTime = 0L;
        this.intervalMillis = 0;
        this.validBuckets.clear();
    }

    public void update(String limitTime, String limitExpireHours, String limitInterval) {
        this.limitTime = limitTime;
        this.limitExpireHours = limitExpireHours;
        this.limitInterval = limitInterval;
        // Expiry is counted from now, so each server update restarts it.
        this.updateTime = AppHub.getClock().nowMillis();
        parseStrategy();
        saveToStorage();

        if (AppHub.logEnabled) {
            Logger.error("LimitStrategy", this.urlKey + " update:\n" + this.toString());
        }
    }

    public void setLastPassTime(long lastPassTime) {
        this.lastPassTime = lastPassTime;
    }

    public void loadFromStorage() {
        // Resetting first means a missing or unreadable entry leaves an empty, already expired
        // strategy.
        reset();
        String json = GatewaySettings
                .getValue(GATEWAY_STRATEGY_KEY + this.urlKey, "");
        if (LocationFormatter.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            this.limitTime = jsonObject.optString(LIMIT_T, "");
            this.limitExpireHours = jsonObject.optString(LIMIT_E, "");
            this.limitInterval = jsonObject.optString(LIMIT_I, "");
            // The stored update time is kept, so expiry stays relative to the original update
            // rather than to load time.
            this.updateTime = jsonObject.optLong(UPDATE_TIME, 0);
            parseStrategy();
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    public void saveToStorage() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(LIMIT_T, this.limitTime);
            jsonObject.put(LIMIT_E, this.limitExpireHours);
            jsonObject.put(LIMIT_I, this.limitInterval);
            jsonObject.put(UPDATE_TIME, this.updateTime);
            GatewaySettings
                    .putValue(GATEWAY_STRATEGY_KEY + this.urlKey, jsonObject.toString());
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    /**
     * Clears memory and deletes the stored entry, so a later loadFromStorage finds nothing.
     */
    public void destroy() {
        Logger.verbose("LimitStrategy", this.urlKey + " strategy destory");
        reset();
        GatewaySettings.removeValue(GATEWAY_STRATEGY_KEY + this.urlKey);
    }

    /**
     * 获取限流时间
     */
    public long getRemainingMillis() {
        long now = AppHub.getClock().nowMillis();
        //已过期时为0
        return Math.max(this.expireTime - now, 0L);
    }

    /**
     * 距离下一个限流时间段开始的毫秒数，处于时间段内时返回0
     * @param time 当前的时间
     */
    public long getBucketWaitMillis(long time) {
        if (this.validBuckets.isEmpty()) {
            return 0L;
        }

        // Seconds since midnight at a fixed UTC+8 offset: for time 0 it is 28800.
        int sec = (int) ((time / 1000 + 60 * 60 * 8) % (24 * 60 * 60));
        int delta = (24 * 60 * 60);
        for (int[] bucket : validBuckets) {
            if (bucket == null || bucket.length != 2) {
                continue;
            }

            // LocalGateway blocks a request only when this method returns a positive value, so the
            // buckets are windows in which requests may pass.
            if (bucket[0] <= sec && sec <= bucket[1]) {
                return 0;
            }

            // Buckets that already started today count from their start on the next day.
            int wait = bucket[0] - sec;
            // Example: bucket [3600, 7200] at sec 7300 gives 3600 - 7300 + 86400 = 82700, so
            // 82,700,000 ms; at sec 1800 it gives 1800.
            if (wait <= 0) {
                wait += 24 * 60 * 60;
            }
            if (wait < delta) {
                delta = wait;
            }
        }
        // Shortest wait over all buckets, at most one day; int arithmetic fits, since 86400 * 1000
        // is below the int limit.
        return delta * 1000;
    }

    /**
     * 间隔限流还需等待的毫秒数
     */
    public long getIntervalWaitMillis(long now) {
        // Example: interval 30000 ms, last pass at t and now t + 10000 gives 20000 ms; a zero
        // interval, or a long-past last pass, gives 0.
        long delta = this.intervalMillis - (now - this.lastPassTime);
        return this.intervalMillis <= 0 || delta <= 0 ? 0 : delta;
    }

    private void parseStrategy() {
        this.validBuckets.clear();

        //解析时间段
        if (!LocationFormatter.isEmpty(this.limitTime)) {
            try {
                // Format is start-duration pairs in seconds joined by "_": "3600-1800_72000-600"
                // gives [3600, 5400] and [72000, 72600].
                String[] buckets = this.limitTime.split("_");
                for (String bucket : buckets) {
                    String[] points = bucket.split("-");
                    int start = Integer.parseInt(points[0]);
                    int end = start + Integer.parseInt(points[1]);
                    // Buckets that are negative or end past 86400 are skipped; a parse error stops
                    // the loop but keeps the buckets added before it.
                    if (start >= 0 && end >= start && end <= 24 * 60 * 60) {
                        this.validBuckets.add(new int[] { start, end });
                    }
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }

        //解析过期时间
        this.expireTime = 0L;
        if (!LocationFormatter.isEmpty(this.limitExpireHours)) {
            try {
                long hours = Long.parseLong(this.limitExpireHours);
                // Accepts 1 to 720 hours; "2" gives updateTime + 7,200,000. Anything else leaves
                // expireTime 0, so the strategy counts as expired.
                if (hours > 0 && hours <= 24 * 30) {
                    this.expireTime = this.updateTime + hours * 60 * 60 * 1000;
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }

        //解析间隔时间
        this.intervalMillis = 0;
        if (!LocationFormatter.isEmpty(this.limitInterval)) {
            try {
                int seconds = Integer.parseInt(this.limitInterval);
                // Accepts 1 to 86400 seconds; "30" gives 30000 ms, and anything else disables the
                // interval check.
                if (seconds > 0 && seconds <= 24 * 60 * 60) {
                    this.intervalMillis = seconds * 1000;
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mUrlKey:");
        sb.append(this.urlKey);
        sb.append("\n");

        sb.append("valid:");
        sb.append(getRemainingMillis() > 0 ? "true" : "false");
        sb.append("\n");

        sb.append("mUpdateTimeMillis:");
        sb.append(formatTime(this.updateTime));
        sb.append("\n");

        sb.append("mExpirationTimeMillis:");
        sb.append(formatTime(this.expireTime));
        sb.append("\n");

        sb.append("mLimitIntervalMillis:");
        sb.append(this.intervalMillis);
        sb.append("\n");

        sb.append("mLastPassTime:");
        sb.append(this.lastPassTime);
        sb.append("\n");

        sb.append("mValidTimeBuckets:");
        for (int[] bucket : this.validBuckets) {
            sb.append("[");
            sb.append(formatSeconds(bucket[0]));
            sb.append(",");
            sb.append(formatSeconds(bucket[1]));
            sb.append("] ");
        }

        sb.append("\n");
        return sb.toString();
    }

    private String formatSeconds(int seconds) {
        // No zero padding: 3725 gives "1:2:5".
        return (seconds / 3600) + ":" + ((seconds % 3600) / 60) + ":" + (seconds % 60);
    }

    /**
     * Uses the formatter's default time zone, unlike the fixed UTC+8 offset of the buckets.
     */
    String formatTime(long timeMillis) {
        return dateFormat.format(timeMillis);
    }
}
