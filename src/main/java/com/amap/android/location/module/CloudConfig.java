/*
 * Receives cloud command configuration and pushes each section of its JSON into the location
 * modules. init starts the command manager and, on its first call only, registers a listener whose
 * updates flow into applyConfig. applyConfig stores the raw string, parses it once and then hands
 * sections in a fixed order to the NLP controller, gather, collection, tracker, aging, offline,
 * iod and geo components. The nested OfflineConfig turns the "l" section into a ConfigSource
 * installed into ConfigHolder, and it records switches and peak times while it is being
 * constructed.
 */
package com.amap.android.location.module;

import com.amap.android.location.c.LocationConstants;
import com.amap.android.location.proxy.NlpManagerProxy;
import com.amap.location.command.CommandConfig;
import com.amap.location.command.CommandManager;
import com.amap.location.command.listener.CommandListener;
import com.amap.location.fps.LocationTracker;
import com.amap.location.cache.ConfigHolder;
import com.amap.location.cache.ConfigSource;
import com.amap.location.geo.GeoClient;
import com.amap.location.offline2.OfflineEndpoint;
import com.amap.location.support.AppHub;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.PeakTimes;

import org.json.JSONObject;

public class CloudConfig {
    /**
     * Guards listener registration so repeated init calls do not add a second listener; shutdown
     * does not reset it, so init after shutdown restarts the manager without registering again.
     */
    private static boolean registered;

    public static void init() {
        try {
            // start runs on every init call, even when the listener is already registered; any
            // exception from start or register is logged and swallowed.
            CommandManager.getInstance().start();
            if (registered) {
                return;
            }
            registered = true;
            CommandManager.getInstance().register(new CommandListener() {
                @Override
                public void onCommandUpdated(CommandConfig mConfig) {
                    final String jsonString = mConfig.getRawJson();
                    if (LocationConstants.debugEnabled) {
                        Logger.error("CloudManager", "onCloudCommandUpdated jsonString:" + jsonString);
                    }
                    // Every update is applied in full, so sections missing from this JSON reset or
                    // stop their modules as applyConfig describes.
                    applyConfig(jsonString);
                }
                @Override
                public void onLoadLocalFailed() {
                    Logger.verbose("CloudManager", "onCloudLoadLocalFailed..");
                }
            });
        } catch (Exception e) {
            Logger.info("CloudManager", "CloudConfig init error " + e.getMessage());
        }
    }
    /**
     * Null or empty input returns before anything is stored. The raw string is saved under
     * "sp_basic_cloud" before parsing, so it is kept even if parsing then throws. Any exception
     * aborts the remaining steps and is only logged, leaving the modules already handled with new
     * values and the later ones with old values.
     */
    public static void applyConfig(String jsonString) {
        if (LocationFormatter.isEmpty(jsonString)) {
            return;
        }
        try {
            com.amap.location.support.util.CloudConfig.setConfig("sp_basic_cloud", jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // controller is null until the NLP module exists; while it is null, both "nlhttps" and
            // the "sdkLocationStrategy" section are skipped.
            NlpController controller = NlpManagerProxy.getInstance().getModule();

            if (controller != null) {
                // The "nlhttps" value, default true, ends up in the controller's
                // LocationInfo.enableWifi through setCacheEnabled.
                controller.setCacheEnabled(jsonObject.optBoolean("nlhttps", true));
            }

            // These four static switches default to true when their keys are absent, so each
            // update without them turns them back on.
            com.amap.location.command.net.CommandRequest.useHttps = jsonObject.optBoolean("cloudhttps", true);
            com.amap.location.offline2.OfflineConfig.useHttps = jsonObject.optBoolean("offlinehttps", true);
            com.amap.location.tunnel.TunnelManager.enabled = jsonObject.optBoolean("uptunnelhttps", true);
            com.amap.location.collect.CollectionConfig.enabled = jsonObject.optBoolean("collectionhttps", true);

            // A missing "gather" object stops gathering; a present one restarts it only when its
            // "ver" differs or gathering is stopped.
            JSONObject nodGather = jsonObject.optJSONObject("gather");
            if (nodGather != null) {
                GatherManager.start(nodGather);
            } else {
                GatherManager.stop();
            }

            JSONObject nodeNlp = jsonObject.optJSONObject("sdkLocationStrategy");
            if (nodeNlp != null && controller != null) {
                controller.applyConfig(nodeNlp);
            }

            // The whole root object, not a sub-object, goes to the collection manager, which
            // ignores it unless collection has been started; without "c" the collection peak times
            // are cleared and the random count is set to 0.
            if (jsonObject.has("c")) {
                CollectionManager.applyConfig(jsonObject);
            } else {
                PeakTimes.savePeakTimes("collection_peaktime_key", "");
                PeakTimes.setCount("collection_randomtime_key", 0);
            }

            JSONObject nodeLocation = jsonObject.optJSONObject("nlp");
            if (nodeLocation != null) {
                // upt defaults to 20000 when "nlp" exists without it; when "nlp" is absent,
                // defaultTimeout keeps its previous value.
                LocationConstants.defaultTimeout = nodeLocation.optLong("upt", 20000);
            }

            // Called even when "uptunnel" is missing, in which case the tunnel manager receives
            // null.
            UpTunnelManager.updateConfig(jsonObject.optJSONObject("uptunnel"));

            // Same reset pattern as "c": without an "nl" key the nl peak times are cleared and the
            // random count is zeroed.
            if (jsonObject.has("nl")) {
                LocationTracker.applyConfig(jsonObject.optJSONObject("nl"));
            } else {
                PeakTimes.savePeakTimes("nl_peaktime_key", "");
                PeakTimes.setCount("nl_randomtime_key", 0);
            }

            JSONObject nodeAging = jsonObject.has("age") ? jsonObject.optJSONObject("age") : null;
            AgingManager.getInstance().updateConfig(nodeAging);

            JSONObject nodeOffilne = jsonObject.optJSONObject("l");
            // A new OfflineConfig is installed on every update; with no "l" object it carries the
            // field defaults and clears the offline peak times.
            ConfigHolder.setSource(new OfflineConfig(nodeOffilne));

            AppHub.getCloudConfigReceiver().updateConfig(jsonObject);

            // newapicol is false unless present and true, and the switch is written on every
            // update.
            boolean back = false;
            if (jsonObject.has("newapicol")) {
                back = jsonObject.optBoolean("newapicol", false);
            }
            com.amap.location.support.util.CloudConfig.setSwitch("sp_new_col_switch", back);

            JSONObject newOffilne = jsonObject.optJSONObject("minioffline");
            com.amap.location.offline.OfflineConfig.updateFromJson(newOffilne);

            // cacheEnable defaults to true when absent.
            com.amap.location.support.util.CloudConfig.setSwitch("sp_cache_switch", jsonObject.optBoolean("cacheEnable", true));

            JSONObject nodeIod = jsonObject.optJSONObject("iod");
            // A null "iod" section leaves IodManager unchanged.
            IodManager.getInstance().applyConfig(nodeIod);

            JSONObject nodeGeo = jsonObject.optJSONObject("geo");
            if (nodeGeo != null) {
                GeoClient.applyConfig(nodeGeo);
            }

        } catch (Exception e) {
            Logger.info("CloudManager", e + "," + jsonString);
        }
    }
    /**
     * Stops the command manager only; the registered flag stays set.
     */
    public static void shutdown() {
        CommandManager.getInstance().stop();
    }

    /**
     * Snapshot of the offline section built once per update. Construction has side effects: it
     * writes the offline switch, peak times, random count and possibly OfflineEndpoint.url. The
     * getters return the parsed fields unchanged; for example, getMaxCount returns the "lott"
     * value (default 6) and getMinCount returns the "lomwn" value (default 8).
     */
    private static class OfflineConfig implements ConfigSource {
        private static String configName = "nlconfig";
        private boolean offlineSwitch = true;
        private long offlineCheckTime = 0;
        private boolean offlineAuto = false;
        private int offlineTimeout = 6;
        private int offlineMaxWifiNum = 8;
        private int offlineRetryTime = 10;
        private int offlineNoWifiRetryTime = 5;
        private int offlineMaxPoints = 100;
        private boolean offlineNetworkFilter = false;
        private int offlineUploadQuota = 3;
        private float decayFactor = 0.95F;
        private int scanFilterEpoch = 100;
        private float searchRadius = 1000;
        private int cageTime = 60;
        private int wageTime = 16;
        private int offlineRandomTime = 0;
        /**
         * Stays null unless "locpl" is non-empty; "a,b" becomes {"a", "b"}.
         */
        private String[] offlinePlaces;

        OfflineConfig(JSONObject json) {
            if (json != null) {
                // loe falls back to the field default true, and the result is persisted straight
                // away.
                offlineSwitch = json.optBoolean("loe", offlineSwitch);
                com.amap.location.support.util.CloudConfig.setSwitch("sp_offline_switch", offlineSwitch);

                offlineCheckTime = json.optLong("loct", 0);
                offlineAuto = json.optBoolean("loca", false);
                offlineTimeout = json.optInt("lott", 6);
                offlineMaxWifiNum = json.optInt("lomwn", 8);

                try {
                    String places = json.optString("locpl", "");
                    if (!LocationFormatter.isEmpty(places)) {
                        offlinePlaces = places.split(",");
                    }
                } catch (Exception e) {
                    Logger.reportError(e);
                }

                offlineRetryTime = json.optInt("lomrt", 10);
                offlineNoWifiRetryTime = json.optInt("lomnwrt", 5);
                offlineMaxPoints = json.optInt("lomnpr", 100);
                offlineNetworkFilter = json.optBoolean("lonfd", false);
                offlineUploadQuota = json.optInt("louq", 3);

                scanFilterEpoch = json.optInt("sfe", scanFilterEpoch);
                try {
                    // sdecay and sradius are read as strings and parsed; a missing key or
                    // unparsable text keeps 0.95 and 1000.
                    decayFactor = Float.parseFloat(json.getString("sdecay"));
                } catch (Exception e) {}
                try {
                    searchRadius = Float.parseFloat(json.getString("sradius"));
                } catch (Exception e) {}
                cageTime = json.optInt("cage", cageTime);
                wageTime = json.optInt("wage", wageTime);

                offlineRandomTime = json.optInt("odrt", offlineRandomTime);
                // Random count and peak times are written every time; a missing "opeaktime" stores
                // an empty string.
                PeakTimes.setCount("offline_randomtime_key", offlineRandomTime);
                PeakTimes.savePeakTimes("offline_peaktime_key", json.optString("opeaktime", ""));
                // Without offline_url the current static url is kept.
                OfflineEndpoint.url = json.optString("offline_url", OfflineEndpoint.url);
            } else {
                // With no "l" object, the offline peak times are cleared, the random count is
                // zeroed and the switch is written as its default true.
                PeakTimes.savePeakTimes("offline_peaktime_key", "");
                PeakTimes.setCount("offline_randomtime_key", 0);
                com.amap.location.support.util.CloudConfig.setSwitch("sp_offline_switch", offlineSwitch);
            }
        }

        @Override
        public boolean isEnabled() {
            return offlineSwitch;
        }
        @Override
        public boolean isDebug() {
            return false;
        }
        @Override
        public long getTimeout() {
            return offlineCheckTime;
        }
        @Override
        public boolean isCollecting() {
            return offlineAuto;
        }
        @Override
        public int getMaxCount() {
            return offlineTimeout;
        }
        @Override
        public int getMinCount() {
            return offlineMaxWifiNum;
        }
        @Override
        public int getRetryCount() {
            return offlineRetryTime;
        }
        @Override
        public int getBatchSize() {
            return offlineNoWifiRetryTime;
        }
        @Override
        public int getMaxSize() {
            return offlineMaxPoints;
        }
        @Override
        public boolean isUploadEnabled() {
            return offlineNetworkFilter;
        }
        @Override
        public int getCacheLimit() {
            return offlineUploadQuota;
        }
        @Override
        public float getRatio() {
            return decayFactor;
        }
        @Override
        public int getLimit() {
            return scanFilterEpoch;
        }
        @Override
        public float getThreshold() {
            return searchRadius;
        }
        @Override
        public int getInterval() {
            return cageTime;
        }
        @Override
        public int getPeriod() {
            return wageTime;
        }
    }
}
