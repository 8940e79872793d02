/*
 * Groups the three collection providers so that they start and stop together. start hands all
 * three the same handler, so their callbacks share one thread, and stop shuts them down in the
 * same order.
 */
package com.tencent.nlp_base;

import android.os.Handler;

import com.tencent.nlp_base.collection.CollectionCellProvider;
import com.tencent.nlp_base.collection.CollectionPassiveGpsProvider;
import com.tencent.nlp_base.collection.CollectionWifiProvider;

/**
 * Runs the collection providers (cell, Wi-Fi, passive GPS) on the handler's thread; they post
 * what they collect to the context's event bus.
 */
public final class TencentDataCollector {
    /** Version header of the collecting-only mode. */
    public static String extraVersion;

    private final CollectionCellProvider cellProvider;
    private final CollectionWifiProvider wifiProvider;
    private final CollectionPassiveGpsProvider gpsProvider;

    /**
     * Only builds the providers; nothing is registered or collected until start.
     */
    public TencentDataCollector(AppContext context) {
        cellProvider = new CollectionCellProvider(context);
        wifiProvider = new CollectionWifiProvider(context);
        gpsProvider = new CollectionPassiveGpsProvider(context);
    }

    /**
     * Cell first, then Wi-Fi, then passive GPS. All three schedule on the one handler passed in.
     */
    public void start(Handler handler) {
        cellProvider.startUp(handler);
        wifiProvider.start(handler);
        gpsProvider.startUp(handler);
    }

    public void stop() {
        cellProvider.shutDown();
        wifiProvider.stop();
        gpsProvider.shutDown();
    }
}
