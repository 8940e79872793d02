package com.amap.location.fps;

import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineLocationManager;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.task2.TaskConfig;

/**
 * The realtime-mode tracker: runs the offline engine on the tracker's config and answers each
 * fingerprint from it.
 */
public class GpsTracker {
    private final LocationInfo info;

    public GpsTracker(LocationInfo info) {
        this.info = info;
    }

    public void start() {
        OfflineLocationManager.getInstance().start(info.locator, null);
    }

    public void stop() {
        OfflineLocationManager.getInstance().stop();
    }

    public void updateOfflineConfig(OfflineConfig config) {
        OfflineLocationManager.getInstance().updateConfig(config);
    }

    public void dispatch(FpsRecord record, TaskConfig task, int retryType) {
        task.execute(OfflineLocationManager.getInstance().locate(record, false, null), record);
    }
}
