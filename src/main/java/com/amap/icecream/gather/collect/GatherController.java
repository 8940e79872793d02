/*
 * Plugin lifecycle for gathering. onStart checks the locator and the upload quota, installs the
 * signal providers, and builds a CollectManager whose finish callback stops this plugin. It then
 * drives the manager either through a GatherManager (when a strategy type is set) or by starting
 * it directly, and logs device GNSS or CPU hardware info. onStop shuts down the scanner and then
 * flushes, stops and resets the manager.
 */
package com.amap.icecream.gather.collect;

import android.location.GnssCapabilities;
import android.os.Build;

import com.amap.icecream.gather.GatherPlugin;
import com.amap.icecream.gather.core.GatherManager;
import com.amap.icecream.gather.signal.holders.ProviderRegistry;
import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.signal.SignalComponentProvider;
import com.amap.location.signal.impl.bluetooth.ProviderFactory;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.icecream.gather.util.UploadQuota;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.FileUtil;
import com.amap.location.support.util.LocationFormatter;

import java.io.File;
import java.util.List;

public class GatherController extends GatherPlugin {

    private CollectManager collectManager;
    private GatherManager scanner;

    /**
     * Called by CollectManager when the upload quota is exceeded, and stops the whole plugin.
     */
    private CollectCallback listener2 =
            new CollectCallback() {
                @Override
                public void onFinished() {
                    GatherController.this.stop();
                }
            };

    @Override
    protected void onStart() {
        if (locator == null) {
            Logger.debug("GatherCone", "handler is null");
            return;
        }
        // When the quota is already used up, the plugin stops before any provider or manager is
        // created.
        if (UploadQuota.isOverLimit(GatherConfig.cooldown)) {
            stop();
            return;
        }
        ProviderRegistry.setScanProvider(new SignalComponentProvider());
        ProviderRegistry.setLocationProvider(new ProviderFactory());
        // The scan provider is bound to the locator's current job, the same job that
        // CollectManager and GatherManager receive.
        ProviderRegistry.getScanProvider().setListener(locator.getCurrentJob());
        collectManager = new CollectManager(locator.getCurrentJob(), listener2);
        // A strategy type above 0 hands control of collectManager to GatherManager; otherwise
        // collection starts immediately.
        if (GatherConfig.strategy != null &&  GatherConfig.strategy.type > 0) {
            scanner = new GatherManager(locator.getCurrentJob(), collectManager);
            scanner.start();
        } else {
            collectManager.start();
        }
        collectDeviceInfo();
    }

    @Override
    protected void onStop() {
        if (scanner != null) {
            scanner.stop();
        }
        if (collectManager != null) {
            // Order: flush pauses the collectors, stop stops them and flushes the upload cache,
            // and reset drops them. The stop() inside reset() then does nothing because running is
            // already false.
            collectManager.flush();
            collectManager.stop();
            collectManager.reset();
        }
    }

    private void collectDeviceInfo() {
        try {
            String str = null;
            // On API 28 and above the GNSS hardware model name is the first choice. Lower levels
            // fall through to /proc/cpuinfo.
            if (Build.VERSION.SDK_INT >= 28) {
                str =
                        SystemServiceHelper.getLocationManager()
                                .getGnssHardwareModelName();

                try {
                    if (Build.VERSION.SDK_INT >= 30) {
                        GnssCapabilities gnssCapabilities =
                                SystemServiceHelper.getLocationManager().getGnssCapabilities();
                        int contentSignature = 0;
                        boolean hasAntennaInfo = false;
                        boolean hasMeasurements = false;
                        // API 31 reads three capabilities; on API 30 only the antenna flag is
                        // available, so contentSignature stays 0 and hasMeasurements stays false.
                        // For example, API 31 with antenna info, measurements and describeContents
                        // 0 appends ",31,0,1,1".
                        if (Build.VERSION.SDK_INT >= 31) {
                            contentSignature = gnssCapabilities.describeContents();
                            hasAntennaInfo = gnssCapabilities.hasAntennaInfo();
                            hasMeasurements = gnssCapabilities.hasMeasurements();
                        } else {
                            hasAntennaInfo = gnssCapabilities.hasGnssAntennaInfo();
                        }
                        str += "," + new StringBuffer()
                                .append(Build.VERSION.SDK_INT).append(",")
                                .append(contentSignature).append(",")
                                .append(hasAntennaInfo ? 1 : 0).append(",")
                                .append(hasMeasurements ? 1 : 0).toString();
                    }
                } catch (Exception e) {
                    // A failure while reading capabilities is only logged, so the model name alone
                    // can still be written below.
                    Logger.debugThrowable("GatherCone", e);
                }

                // An empty result falls through to the /proc/cpuinfo lookup.
                if (!LocationFormatter.isEmpty(str)) {
                    LogHolder.writeRaw(100724, str.getBytes());
                    return;
                }
            }

            List<String> list = FileUtil.readLines(new File("/proc/cpuinfo"));
            if (list == null) {
                return;
            }
            // Scans from the end, so the last line containing "Hardware" is the one written.
            for (int i = list.size() - 1; i >= 0; i--) {
                String line = list.get(i);
                if (line.contains("Hardware")) {
                    LogHolder.writeRaw(100724, line.getBytes());
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure during the lookup is reported, and onStart still completes.
            Logger.reportError(e);
        }
    }
}
