/*
 * Sets up the upload tunnels and routes log writes into them, holding all state in static fields.
 * init builds four provider configs from switches stored in the SP_TRACE_CLOUD prefs, registers
 * them as a TunnelGroup with TunnelManager, loads peak-time and random-delay settings, and
 * installs a LogWriter that forwards writes to TunnelManager. updateConfig later persists new
 * switches from cloud json and pushes them into whichever providers exist, so stored values take
 * effect on live tunnels only between init and release. The class takes no locks, and only the
 * prefs handle is volatile.
 */
package com.amap.android.location.module;

import android.util.Log;

import com.amap.android.location.module.upload.LocationCellProvider;
import com.amap.android.location.module.upload.WifiLocationProvider;
import com.amap.android.location.c.FeedbackTimeStore;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.log2.LogWriter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.prefs.Prefs;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.PeakTimes;
import com.amap.location.tunnel.TunnelGroup;
import com.amap.location.tunnel.TunnelManager;
import com.amap.location.tunnel.command.TunnelCommand;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class UpTunnelManager {
    /**
     * Loaded in init and replaced by updateConfig. It may be null, and isPeakTime receives it as
     * it is.
     */
    public static int[][] peakTimes;
    /**
     * When true, each upload is also echoed to logcat.
     */
    private static boolean debug;
    /**
     * Fetched on first use and then reused. Volatile, so other threads see the assigned handle.
     */
    private static volatile Prefs spCache;
    /**
     * Kept together with the provider fields below so updateSwitch can push changed switches into
     * the providers built by init. They are null before init and after release.
     */
    private static LocationCellProvider countConfig;
    private static WifiLocationProvider eventConfig;
    private static WifiLocationProvider reservedConfig;
    private static WifiLocationProvider traceConfig;
    private static WifiLocationProvider blockConfig;
    /**
     * The count and data keys of updateConfig overwrite these, and absent keys keep the current
     * value.
     */
    public static int uploadCount = 21600000;
    public static int dataSizeLimit = 3600000;
    /**
     * Bound given to PeakTimes.randomDelay, persisted under uptunnel_randomtime_key.
     */
    private static int randomTime;
    private static boolean enabled = false;

    private static Prefs getSpStore() {
        if (spCache == null) {
            spCache = AppHub.getStorage().getPrefs("SP_TRACE_CLOUD");
        }
        return spCache;
    }

    public static void init() {
        TunnelGroup tunnelGroup = new TunnelGroup();
        JSONObject countJson = new JSONObject();
        try {
            // The count tunnel uses one stored switch for both wifi and mobile upload, defaulting
            // to on.
            boolean countEnabled = getSpStore().getBoolean("is_key_count_switch", true);
            countJson.put("enableUploadWifi", countEnabled);
            countJson.put("enableUploadMobile", countEnabled);
        } catch (Throwable e) {
            Logger.reportError(e);
        }
        // A JSON error above only leaves keys out, and the provider is still built from whatever
        // was put.
        LocationCellProvider locationCellProvider = new LocationCellProvider(countJson);
        countConfig = locationCellProvider;
        tunnelGroup.header = locationCellProvider;
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("enableUploadWifi", getSpStore().getBoolean("is_key_event_switch", true));
            eventJson.put("enableUploadMobile", false);
            eventJson.put("maxSizeInDB", 1500000);
        } catch (Throwable e) {
            Logger.reportError(e);
        }
        WifiLocationProvider wifiLocationProvider = new WifiLocationProvider(eventJson);
        eventConfig = wifiLocationProvider;
        tunnelGroup.gpsTunnel = wifiLocationProvider;
        JSONObject traceJson = new JSONObject();
        try {
            // Example: with the switch off and the last feedback upload 2 hours ago (7200000 <
            // 86400000), trace stays on. At 25 hours it stays off.
            boolean traceEnabled = getSpStore().getBoolean("is_trace_open", true);
            // Keep trace upload on for a day after the last feedback upload
            if (!traceEnabled && System.currentTimeMillis() - FeedbackTimeStore.getFeedbackTime() < 86400000) {
                traceEnabled = true;
            }
            traceJson.put("enableUploadWifi", traceEnabled);
            traceJson.put("enableUploadMobile", false);
            traceJson.put("maxSizeInDB", 2500000);
            traceJson.put("timeGapOfAutoUpload", 3600000);
            traceJson.put("validityTimeInDB", 432000000);
        } catch (Throwable e) {
            Logger.reportError(e);
        }
        WifiLocationProvider wifiLocationProvider2 = new WifiLocationProvider(traceJson);
        traceConfig = wifiLocationProvider2;
        tunnelGroup.sensorTunnel = wifiLocationProvider2;
        JSONObject blockJson = new JSONObject();
        try {
            // Block upload defaults to off, unlike the count, event and trace switches.
            blockJson.put("enableUploadWifi", getSpStore().getBoolean("is_key_block_switch", false));
            blockJson.put("enableUploadMobile", false);
            blockJson.put("maxSizeInDB", 10000000);
            blockJson.put("bufferSize", 1000);
            blockJson.put("blockCount", 1);
            blockJson.put("storePeriod", 20000);
            blockJson.put("sizeOfPerRequestWifi", 100000);
            blockJson.put("uploadTimeout", 300000);
        } catch (Throwable e) {
            Logger.reportError(e);
        }
        WifiLocationProvider wifiLocationProvider3 = new WifiLocationProvider(blockJson);
        blockConfig = wifiLocationProvider3;
        tunnelGroup.wifiTunnel = wifiLocationProvider3;
        TunnelManager.initTunnel(tunnelGroup);
        peakTimes = PeakTimes.loadPeakTimes("uptunnel_peaktime_key");
        randomTime = PeakTimes.getCount("uptunnel_randomtime_key");
        // Logs only when some peak-time setting exists. Null peak times together with a zero
        // random time skip the log.
        if (!(peakTimes == null && randomTime == 0)) {
            Logger.verbose("nlputw", "uptunnel peaktime:" + Arrays.toString(peakTimes) + ",random" + randomTime);
        }
        AppHub.setLogWriter(new LogWriter() {
            // Last accepted write time per type, on the elapsedRealtime clock. Entries are never
            // removed.
            private HashMap<Integer, Long> lastWriteTimes = new HashMap<>();

            @Override
            public void setLevel(int i) {
                TunnelManager.releaseTunnel(i);
            }

            @Override
            public void write(int i, byte[] bytes) {
                upload(i, bytes);
            }

            @Override
            public void write(int i, byte[] bytes, int minInterval) {
                if (canWrite(i, minInterval)) {
                    upload(i, bytes);
                }
            }

            @Override
            public void writeRaw(int i, byte[] bytes) {
                TunnelManager.sendRawBytes(i, bytes);
            }

            private void upload(int i, byte[] bytes) {
                if (UpTunnelManager.debug) {
                    String valueOf = bytes == null ? String.valueOf(i) : new String(bytes);
                    Log.i("NLP-SDK_" + String.valueOf(i), valueOf);
                }
                // A null payload is replaced by the type number as text, so type 300007 sends the
                // bytes of "300007".
                TunnelManager.sendBytes(i, bytes == null ? String.valueOf(i).getBytes() : bytes);
            }

            @Override
            public void flush() {
            }

            // Drops writes of the same type that come within minInterval of the last one
            private boolean canWrite(int i, int minInterval) {
                // A zero or negative interval turns throttling off and also records no write time.
                if (minInterval <= 0) {
                    return true;
                }
                long now = AppHub.getClock().elapsedRealtime();
                Long last = this.lastWriteTimes.get(i);
                // With minInterval 5000 and the last accepted write at 10000, a write at 14000 is
                // dropped and one at 15000 passes and becomes the new mark. Dropped writes never
                // move the mark.
                if (last != null && now - last.longValue() < ((long) minInterval)) {
                    return false;
                }
                this.lastWriteTimes.put(i, now);
                return true;
            }
        });
        reportEvent("[init]", "[-1]");
    }

    public static void release() {
        // Once the provider references are cleared, updateSwitch still persists switches but
        // reaches no provider until init runs again.
        TunnelManager.destroyTunnel();
        countConfig = null;
        eventConfig = null;
        reservedConfig = null;
        traceConfig = null;
        blockConfig = null;
    }

    public static void reportEvent(String event, String detail) {
        // Each line is epoch millis, event and detail joined by commas, and is also logged at
        // error level.
        String line = System.currentTimeMillis() + "," + event + "," + detail;
        TunnelManager.sendBytes(300007, line.getBytes());
        Logger.error("nlputw", line);
    }

    public static void reportLocatorResult(TaskRequest taskRequest) {
        // Releases one tunnel per result source: 300006 for an invalid request or missing tag,
        // 300002 for new, 300003 for mem, 300005 for file, and 300004 for wifioff and wifioffv3.
        // Any other tag releases nothing.
        if (taskRequest == null || !ScanRequest.isValid(taskRequest)) {
            Logger.error("nlputw", "locator failed as no location");
            TunnelManager.releaseTunnel(300006);
            return;
        }
        String type = taskRequest.getSourceTag();
        if (LocationFormatter.isEmpty(type)) {
            Logger.error("nlputw", "locator failed as no type");
            TunnelManager.releaseTunnel(300006);
        } else if ("new".equals(type)) {
            Logger.error("nlputw", "locator online");
            TunnelManager.releaseTunnel(300002);
        } else if ("mem".equals(type)) {
            Logger.error("nlputw", "locator cache");
            TunnelManager.releaseTunnel(300003);
        } else if (type.equals("file")) {
            Logger.error("nlputw", "locator cell offline");
            TunnelManager.releaseTunnel(300005);
        } else if ("wifioff".equals(type) || "wifioffv3".equals(type)) {
            Logger.error("nlputw", "locator wifi offline");
            TunnelManager.releaseTunnel(300004);
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void updateSwitch(String key, boolean value) {
        // The switch is persisted first, so the value survives even when its provider is not built
        // yet and is read again by the next init. The count provider gets both upload flags and
        // the others get only enableUploadWifi. An unknown key is stored but updates no provider.
        try {
            getSpStore().putBoolean(key, value);
            getSpStore().commit();
            JSONObject json = new JSONObject();
            int index = -1;
            switch (key) {
                case "is_trace_open":
                    index = 2;
                    break;
                case "is_key_event_switch":
                    index = 1;
                    break;
                case "is_key_count_switch":
                    index = 0;
                    break;
                case "is_key_block_switch":
                    index = 3;
                    break;
                default:
                    break;
            }
            if (index == 0) {
                json.put("enableUploadMobile", value);
                json.put("enableUploadWifi", value);
                if (countConfig != null) {
                    countConfig.update(json);
                }
            } else if (index == 1) {
                if (eventConfig != null) {
                    json.put("enableUploadWifi", value);
                    eventConfig.update(json);
                }
            } else if (index == 2) {
                if (traceConfig != null) {
                    json.put("enableUploadWifi", value);
                    traceConfig.update(json);
                }
            } else if (index == 3 && blockConfig != null) {
                json.put("enableUploadWifi", value);
                blockConfig.update(json);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    public static void updateConfig(JSONObject json) {
        // A null json clears the stored peak times and random time but leaves the switches, the
        // counters and the in-memory peakTimes and randomTime unchanged.
        if (json == null) {
            PeakTimes.savePeakTimes("uptunnel_peaktime_key", "");
            PeakTimes.setCount("uptunnel_randomtime_key", 0);
            return;
        }
        try {
            boolean optBoolean = json.optBoolean("lts", false);
            updateSwitch("is_trace_open", optBoolean);
            // Switching trace upload on also sends a tunnel command.
            if (optBoolean) {
                reportConfig(TunnelCommand.buildTunnelCommand(4));
            }
            // Absent lcs and les keys turn those switches on and an absent lbs turns block off, so
            // a json missing a key resets that switch rather than keeping it.
            updateSwitch("is_key_count_switch", json.optBoolean("lcs", true));
            updateSwitch("is_key_event_switch", json.optBoolean("les", true));
            updateSwitch("is_key_block_switch", json.optBoolean("lbs", false));
            randomTime = json.optInt("drt", 0);
            PeakTimes.setCount("uptunnel_randomtime_key", randomTime);
            // The table parsed by savePeakTimes replaces the in-memory one. A missing peaktime key
            // passes the empty string.
            peakTimes = PeakTimes.savePeakTimes("uptunnel_peaktime_key", json.optString("peaktime"));
            uploadCount = json.optInt("count", uploadCount);
            dataSizeLimit = json.optInt("data", dataSizeLimit);
        } catch (Exception e) {
            // An exception stops the remaining steps, so switches already written stay and the
            // later values keep their old state.
            Logger.debugThrowable("nlputw", e);
        }
    }

    private static void reportConfig(JSONObject json) {
        TunnelManager.sendJson(json);
    }

    public static void uploadIfDue() {
        // Runs at most once per 86400000 ms of stored feedback time, because it records the
        // current time after firing. That stored time also keeps trace upload on at the next init
        // within a day.
        if (System.currentTimeMillis() - FeedbackTimeStore.getFeedbackTime() >= 86400000) {
            TunnelManager.releaseTunnel(300019);
            FeedbackTimeStore.setFeedbackTime(System.currentTimeMillis());
            reportConfig(TunnelCommand.buildTunnelCommand(4));
            Logger.verbose("nlputw", "用户反馈-开始上传");
        }
    }

    public static long getRandomTime() {
        return PeakTimes.randomDelay(randomTime);
    }

    public static boolean isPeakTime() {
        // Uses the AppHub clock, while the feedback-time checks use System.currentTimeMillis.
        return PeakTimes.isPeakTime(AppHub.getClock().currentTimeMillis(), peakTimes);
    }
}
