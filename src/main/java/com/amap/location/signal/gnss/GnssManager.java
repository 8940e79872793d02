/*
 * Merges the needs of every ScanTask subscriber into one shared gnssCallback, registered with the
 * scan module proxy as an active task for the "gps" source and as a passive task otherwise. On
 * each subscriber change it takes the smallest timestamp and ratio and the OR of isRunning, copies
 * them onto gnssCallback, and registers again when the minimums change or the manager was
 * disabled. Location, status and provider callbacks from the proxy go out as numbered events that
 * GnssListener decodes. For the gps source, cloud config can add a listener that asks for updates
 * again after the location setting returns, and a retrier that restarts updates when locations
 * stop arriving.
 */
package com.amap.location.signal.gnss;

import com.amap.location.signal.provider.WifiProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.dispatch.EventListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.CloudConfig;

import org.json.JSONObject;

public class GnssManager extends ObserverRegistry<ScanTask> {
    /**
     * Prefixed with sourceName in the constructor, so the gps manager logs under "gpslocmgr".
     */
    private String tag = "locmgr";

    /**
     * Current merged thresholds; MAX_VALUE means no registration is in effect, so the first
     * observer always differs and triggers registration.
     */
    private long minTime = Long.MAX_VALUE;
    private double minDistance = Double.MAX_VALUE;

    private String sourceName;
    private LocationModeListener resetListener;
    private GnssRetrier retryTimer;
    private StringBuffer logBuffer = new StringBuffer();

    public GnssManager(String sourceName) {
        this.sourceName = sourceName;
        this.tag = this.sourceName + tag;
        if ("gps".equals(this.sourceName)) {
            try {
                // Config is read only once, at construction, and only for gps; a missing key or a
                // false or non-positive value leaves that helper null and its feature off.
                JSONObject config = CloudConfig.getBasicConfig();
                if (config != null) {
                    if (config.has("gnssReset")) {
                        boolean gnssReset = config.optBoolean("gnssReset", false);
                        if (gnssReset) {
                            resetListener = new LocationModeListener();
                        }
                    }
                    if (config.has("gllt")) {
                        // Read as an int and used as the retrier's interval; 0 or a negative value
                        // leaves retryTimer null.
                        long gllt = config.optInt("gllt", 0);
                        if (gllt > 0) {
                            retryTimer = new GnssRetrier(gllt);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }
    }

    @Override
    public Subscription<ScanTask> createObserver(ScanTask callback,
                                                 Job handler) {
        return new GnssListener(callback, handler);
    }

    /**
     * Synchronized so the minimum fields, enabled and the proxy registration change together under
     * one lock.
     */
    @Override
    public synchronized void onObserversChanged() {
        logRequestInfo();
        if (size() > 0) {
            // A disabled manager that has observers must register even if the minimums are
            // unchanged.
            boolean change = !enabled;

            double newDistance = Double.MAX_VALUE;
            long newTime = Long.MAX_VALUE;
            boolean needRun = false;
            // Example: subscribers (timestamp 1000, ratio 5, not running) and (5000, 0, running)
            // give minTime 1000, minDistance 0 and needRun true.
            for (ScanTask task : getObservers()) {
                newTime = Math.min(newTime, task.getTimestamp());
                newDistance = Math.min(newDistance, task.getRatio());
                needRun |= task.isRunning();
            }
            if ((minTime != newTime) || (minDistance != newDistance)) {
                minTime = newTime;
                minDistance = newDistance;
                change = true;
            }
            // Written on every call, so a change only in isRunning updates gnssCallback without
            // registering it again.
            gnssCallback.setRunning(needRun);
            gnssCallback.setRatio(minDistance);
            gnssCallback.setTimestamp(minTime);
            if (change) {
                // The old registration is removed first, so the new thresholds reach the proxy
                // through a fresh add.
                if (enabled) {
                    removeGnssListener();
                }
                if ("gps".equals(sourceName)) {
                    enabled = WifiProvider.getInstance().addScanTask(gnssCallback, AppHub
                            .getLooper());
                } else {
                    enabled = WifiProvider.getInstance().addPassiveScanTask(gnssCallback, AppHub
                            .getLooper());
                }
                // Helpers are attached only after a successful add; LocationModeListener.register
                // returns early if it is already registered.
                if (resetListener != null && enabled) {
                    resetListener.register();
                }
                if (retryTimer != null && enabled) {
                    CommandRouter.addListener(retryTimer);
                }

                // On failure the minimums are reset, so the next observer change sees a difference
                // and tries again.
                if (!enabled) {
                    minTime = Long.MAX_VALUE;
                    minDistance = Double.MAX_VALUE;
                }
            }

        } else if (size() == 0) {
            // The last observer is gone, so the thresholds are reset and the proxy registration
            // and both helpers are detached.
            if (enabled) {
                enabled = false;

                minTime = Long.MAX_VALUE;
                minDistance = Double.MAX_VALUE;
                removeGnssListener();
                if (resetListener != null) {
                    resetListener.unregister();
                }
                if (retryTimer != null) {
                    CommandRouter.removeListener(retryTimer);
                }
            }
        }
        // Called at the end of every observer change, whether or not anything was added or
        // removed.
        WifiProvider.getInstance().stop();
    }

    /**
     * The single callback registered with the scan module proxy. Each event is fanned out as a code that
     * GnssListener decodes: 1 location, 2 provider status, 3 provider enabled, 4 provider disabled.
     */
    private ScanTask gnssCallback = new ScanTask("GnssLocationManager") {
        @Override
        public void handle(ScanRequest location) {
            // Code 1; the retrier is told after the fan-out so it records the time of the latest
            // location.
            notifyEvent(1,
                    location);
            if (retryTimer != null) {
                retryTimer.markLocationReceived();
            }
        }

        @Override
        public void processWithPriority(String provider, int status) {
            // The status goes in arg1 and the provider name in data, as GnssListener's code 2
            // expects.
            notifyDetailedEvent(2,
                    status, 0, provider);
        }

        @Override
        public void process(String provider) {
            notifyEvent(3, provider);
        }

        @Override
        public void cancel(String provider) {
            notifyEvent(4, provider);
        }
    };

    private void removeGnssListener() {
        // Must mirror the active or passive choice made when registering.
        if ("gps".equals(sourceName)) {
            WifiProvider.getInstance().removeScanTask(gnssCallback);
        } else {
            WifiProvider.getInstance().removePassiveScanTask(gnssCallback);
        }
    }

    /**
     * Re-requests GPS updates once the location setting is switched back on.
     */
    private class LocationModeListener implements UploadRecord {
        /**
         * The helper's own registration flag, separate from GnssManager.this.enabled.
         */
        private boolean enabled;
        private boolean modeChanged = false;

        public void register() {
            if (enabled) {
                return;
            }
            // If the location setting is already off at registration, the first event seen with it
            // on triggers a new request.
            modeChanged = !AppHub.getEnvironment().getLocationSettings().isEnabled();
            AppHub.getEnvironment().getEventBus().register(this, AppHub.getLooper());
            enabled = true;
        }

        public void unregister() {
            if (!enabled) {
                return;
            }
            modeChanged = false;
            AppHub.getEnvironment().getEventBus().unregister(this);
            enabled = false;
        }

        @Override
        public long getTimestamp() {
            return 1L;
        }

        @Override
        public void append2(long type, JSONObject object) {
            if (type != 1L) {
                return;
            }

            // Events are ignored while the manager holds no registration.
            if (!GnssManager.this.enabled) {
                return;
            }

            // The setting is off: remember it so the new request happens once it is switched back
            // on.
            if (!AppHub.getEnvironment().getLocationSettings().isEnabled()) {
                modeChanged = true;
                return;
            }

            if (!modeChanged) {
                return;
            }

            // Removing and then adding gnssCallback makes the proxy restart it; only the active
            // gps task is restarted this way.
            if ("gps".equals(sourceName)) {
                WifiProvider.getInstance().removeScanTask(gnssCallback);
                WifiProvider.getInstance().addScanTask(gnssCallback, AppHub.getLooper());
            }
            Logger.verbose(tag, "location mode change request: " + "gps".equals(sourceName));
        }

    }

    /**
     * Restarts GPS updates when no location has arrived within the configured interval.
     */
    private class GnssRetrier implements EventListener {
        private long intervalMillis = 0L;
        /**
         * Times from AppHub's clock; both stay 0 until the first retry or location.
         */
        private long lastRetryTime = 0L;
        private long lastLocateTime = 0L;

        public GnssRetrier(long gllt) {
            this.intervalMillis = gllt;
        }

        public void markLocationReceived() {
            lastLocateTime = AppHub.getClock().now();
            // A location within 2000 of the last retry calls LogHolder.setLevel with a different
            // code from the one used at retry time.
            if (lastLocateTime - lastRetryTime < 2000L) {
                LogHolder.setLevel(100770);
            }
        }

        @Override
        public void onEvent(int type) {
            switch (type) {
                case 1:
                    // The gap is checked only while CommandRouter.isAppStatus() is true.
                    if (!CommandRouter.isAppStatus()) {
                        break;
                    }
                    long now = AppHub.getClock().now();
                    // Example: interval 30000, last location at 100000, event at 131000: 31000 >=
                    // 30000, so the task is removed and added again. Before any location
                    // lastLocateTime is 0, so the first check restarts once now reaches the
                    // interval.
                    if (now - lastLocateTime >= intervalMillis) {
                        WifiProvider.getInstance().removeScanTask(gnssCallback);
                        WifiProvider.getInstance().addScanTask(gnssCallback, AppHub.getLooper());
                        LogHolder.setLevel(100769);
                        lastRetryTime = AppHub.getClock().now();
                        Logger.verbose(tag, "gnss lose retryStart");
                    }
                    break;
            }
        }

        @Override
        public long getMask() {
            // Returns 1, matching the only event type handled in onEvent.
            return 1L;
        }
    }

    private void logRequestInfo() {
        try {
            // The buffer is a reused field, cleared first; because this runs before recomputing,
            // it logs the previous minimums and enabled state.
            logBuffer.setLength(0);
            logBuffer.append(sourceName).append(" req info ").append(minTime).append(",").append(minDistance)
                    .append(",").append(enabled).append(",").append(size()).append("[");
            for (ScanTask task : getObservers()) {
                if (task != null) {
                    logBuffer.append(task.getLabel()).append(",").append(task.toString()).append(",")
                            .append(task.getTimestamp())
                            .append(",").append(task.getRatio()).append(",")
                            .append(task.isRunning()).append("*");
                }
            }
            logBuffer.append("]");
            Logger.verbose(tag, logBuffer.toString());
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }
}
