/*
 * Starts, stops and reconfigures one CollectionManager, with every public method synchronized on
 * the controller. start accepts a config only while stopped. updateConfig applies JSON to that
 * same config object and rebuilds the manager when the track or realtime switch changes.
 */
package com.amap.location.collect;

import org.json.JSONObject;

public class CollectionController {

    private CollectionConfig config;
    private CollectionManager manager;
    private boolean started;

    public synchronized void start(CollectionConfig config) {
        if (started || config == null) {
            return;
        }
        started = true;
        this.config = config;
        manager = new CollectionManager(this.config);
        manager.start();
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Shutdown goes through requestCollect, which calls hasFlag(1) on the manager's handler,
        // or marks the call pending if the handler does not exist yet.
        manager.requestCollect();
        started = false;
    }

    public synchronized void updateConfig(JSONObject jsonConfig) {
        if (!started) {
            return;
        }
        // The switches are captured before parsing so the comparison after applyConfig can detect
        // a change.
        boolean trackOn = config.getTrackConfig().getEnabled();
        boolean rpOn = config.getReportConfig().getRealtime();

        ConfigParser.applyConfig(jsonConfig, config);

        // enable changed
        if (config.getTrackConfig().getEnabled() != trackOn ||
                config.getReportConfig().getRealtime() != rpOn) {
            restart();
        }
    }

    private synchronized void restart() {
        if (!started) {
            return;
        }
        manager.requestCollect();
        // The new manager gets the same config object, so the settings just applied carry over.
        manager = new CollectionManager(config);
        manager.start();
    }

    public static String getVersion() {
        return "";
    }
}
