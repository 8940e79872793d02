/*
 * Starts one collection plugin after parsing the config and, when the battery option is on,
 * checking the charge level, then forwards start and stop to that plugin. A started flag keeps
 * repeat calls from reaching the plugin.
 */
package com.amap.icecream.gather;

import android.content.Context;
import android.os.BatteryManager;

import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;

import org.json.JSONObject;

/**
 * Parses the JSON config and drives a single collect.GatherController.
 */
public class GatherController {

    private GatherPlugin plugin = null;

    private boolean started = false;

    public GatherController() {
        plugin = new com.amap.icecream.gather.collect.GatherController();
    }

    public void start(JSONObject config) {
        if (!started) {
            // The parse result is held until after the battery check, so a config that fails to
            // parse still passes the battery branch before taking the failure path below.
            boolean ret = GatherConfig.parseConfig(config);

            if (GatherConfig.batteryEnabled) {
                try {
                    Context c = (Context) AppHub.getContext();
                    BatteryManager batteryManager = (BatteryManager) c.getSystemService(Context.BATTERY_SERVICE);
                    int p = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // Capacity is a percentage, so any reading of 49 or lower abandons start; for
                    // example, 42 calls stop() and returns with started left false.
                    if (p < 50) {
                        stop();
                        return;
                    }
                } catch (Exception e) {
                    Logger.reportError(e);
                }
            }
            if (ret && plugin != null) {
                plugin.start();
            } else {
                Logger.verbose(GatherConfig.getGatherName(), "start fail:" + ret);
                stop();
            }
        }
        // Reached on every path except the early battery return, so a later start() skips parsing
        // until stop() clears the flag.
        started = true;
    }

    public void stop() {
        if (started) {
            if (plugin != null) {
                plugin.stop();
            }
        }
        started = false;
    }
}
