/*
 * Starts the network location stack when the platform creates the service and hands the platform a
 * provider to bind. onCreate first starts the SDK, then the config holders, the usage counts and
 * the cloud config. It then wires a listener that passes every cloud config on to NLP, collection,
 * the proxy and privacy. Only after that does it build the provider and set the NLP listener,
 * whose fixes go to that provider. Provider turns platform requests into NLP requests or removals,
 * and dump passes straight to NLP and the usage statistics.
 */
package com.xiaomi.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.provider.LocationProviderBase;
import android.location.provider.ProviderProperties;
import android.location.provider.ProviderRequest;
import android.os.Bundle;
import android.location.Location;
import android.os.IBinder;
import android.os.WorkSource;

import com.xiaomi.location.client.LocationManagerProxy;
import com.xiaomi.location.cloud.CloudManager;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.collect.CollectManager;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.fused.config.PrivacyConfig;
import com.xiaomi.location.fused.privacy.PrivacyManager;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.NlpLocationListener;
import com.xiaomi.location.nlp.NlpManager;
import com.xiaomi.location.nlp.UsageStatistics;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The network location service the platform binds. onCreate runs the start sequence on the main
 * thread; the binder is that of its location provider.
 */
public class NetworkLocationService extends Service {
    /**
     * Set once in onCreate, before the NLP listener that uses it and before onBind, which the
     * service lifecycle always calls after onCreate.
     */
    private Provider provider;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        LocationSdk.init(context);
        LocationSdk.getInstance().startServices();
        NlpConfig.getInstance().init(context, LocationSdk.ProductType.NLP);
        CollectConfig.getInstance().init(context, LocationSdk.ProductType.NLP);
        UsageStatistics.getInstance(context).restoreShutdownCounts();
        CloudManager.getInstance().init(context, LocationSdk.ProductType.NLP);
        // The same PrivacyManager takes the config updates posted from the listener below and
        // registers the mode receiver later in this method.
        PrivacyManager privacyManager = new PrivacyManager(context);
        // Fetched config goes to the parts that read it; the stored one arrives at once.
        CloudManager.getInstance().setListener(config -> {
            NlpConfig.getInstance().applyRemoteConfig(config);
            // CollectConfig is applied before CollectManager.refresh runs, so a refresh that reads
            // it sees the new values rather than the old ones.
            CollectConfig.getInstance().applyConfig(config);
            CollectManager.getInstance().refresh();
            LocationManagerProxy.getInstance(context).onConfigChanged();
            privacyManager.postPrivacyUpdate(PrivacyConfig.fromConfig(config));
        });
        CollectManager.getInstance().initialize(context);
        privacyManager.registerModeReceiver();
        // Built before the NLP listener is set, because onLocation forwards each fix straight to
        // this provider.
        provider = new Provider(context);
        NlpManager.getInstance().init(context);
        NlpManager.getInstance().setListener(new NlpLocationListener() {
            @Override
            public void onLocation(Location location) {
                // Every NLP fix is reported to the platform as this provider's location, without
                // filtering here.
                provider.reportLocation(location);
            }

            @Override
            public void onAvailabilityChanged(boolean available) {
                // isProviderEnabled includes "allowed": fed into setAllowed it would lock the
                // provider off, so allowed stays at its default.
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return provider.getBinder();
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Writes the NLP manager's state and then the usage statistics to the same writer, passing
        // the dump arguments to both.
        NlpManager.getInstance().dump(fd, writer, args);
        UsageStatistics.getInstance(this).dump(fd, writer, args);
    }

    static class Provider extends LocationProviderBase {
        Provider(Context context) {
            // The provider declares that it needs network and cell, uses little power and gives
            // coarse accuracy; these properties stay fixed for its life.
            super(context, "NetworkLocationService", new ProviderProperties.Builder()
                    .setHasNetworkRequirement(true)
                    .setHasCellRequirement(true)
                    .setPowerUsage(ProviderProperties.POWER_USAGE_LOW)
                    .setAccuracy(ProviderProperties.ACCURACY_COARSE)
                    .build());
        }

        @Override
        public void onSetRequest(ProviderRequest request) {
            // An active request starts NLP updates at the requested interval for the packages in
            // the work source. An inactive one removes the current request, so the platform
            // turning the provider off stops NLP.
            if (request.isActive()) {
                NlpManager.getInstance().requestLocationUpdates(request.getIntervalMillis(), false,
                        packages(request.getWorkSource()));
            } else {
                NlpManager.getInstance().removeRequest();
            }
        }

        /**
         * Joins the work source's package names with commas, so packages a and b give "a,b". An
         * empty work source gives an empty string.
         */
        private static String packages(WorkSource workSource) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < workSource.size(); i++) {
                names.append(i > 0 ? "," : "").append(workSource.getPackageName(i));
            }
            return names.toString();
        }

        @Override
        public void onFlush(OnFlushCompleteCallback callback) {
            // Completes at once, because this provider holds no fixes back that a flush would need
            // to deliver.
            callback.onFlushComplete();
        }

        @Override
        public void onSendExtraCommand(String command, Bundle extras) {
        }
    }
}
