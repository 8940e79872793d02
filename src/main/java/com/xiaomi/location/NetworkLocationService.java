package com.xiaomi.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.provider.LocationProviderBase;
import android.location.provider.ProviderProperties;
import android.location.provider.ProviderRequest;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import com.xiaomi.location.client.LocationCacheWrapper;
import com.xiaomi.location.cloud.CloudManager;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.collect.CollectManager;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.fused.config.PrivacyConfig;
import com.xiaomi.location.fused.privacy.PrivacyManager;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.UsageStatistics;
import com.xiaomi.location.offline2.OfflineLocationProvider;

/**
 * The network location service the platform binds. onCreate runs the start sequence on the main
 * thread; the binder is that of its location provider.
 */
public class NetworkLocationService extends Service {
    private Provider provider;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        LocationSdk.init(context);
        // Despite its name this starts the monitors.
        LocationSdk.getInstance().stopServices();
        NlpConfig.getInstance().init(context, LocationSdk.ProductType.NLP);
        CollectConfig.getInstance().init(context, LocationSdk.ProductType.NLP);
        UsageStatistics.getInstance(context).restoreShutdownCounts();
        CloudManager.getInstance().init(context, LocationSdk.ProductType.NLP);
        PrivacyManager privacyManager = new PrivacyManager(context);
        // Fetched config goes to the parts that read it; the stored one arrives at once.
        CloudManager.getInstance().setListener(config -> {
            NlpConfig.getInstance().applyRemoteConfig(config);
            CollectConfig.getInstance().applyConfig(config);
            CollectManager.getInstance().refresh();
            privacyManager.postPrivacyUpdate(PrivacyConfig.fromConfig(config));
        });
        CollectManager.getInstance().initialize(context);
        privacyManager.registerModeReceiver();
        // The location engine makes these two calls on its own thread; until it is built, the
        // start does, in its order and after the stored config has been applied.
        HandlerThread engineThread = new HandlerThread("LocationEngine");
        engineThread.start();
        LocationCacheWrapper.init(context, engineThread.getLooper());
        OfflineLocationProvider.getInstance(context, engineThread.getLooper()).start5();
        provider = new Provider(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return provider.getBinder();
    }

    static class Provider extends LocationProviderBase {
        Provider(Context context) {
            super(context, "NetworkLocationService", new ProviderProperties.Builder()
                    .setHasNetworkRequirement(true)
                    .setHasCellRequirement(true)
                    .setPowerUsage(ProviderProperties.POWER_USAGE_LOW)
                    .setAccuracy(ProviderProperties.ACCURACY_COARSE)
                    .build());
        }

        @Override
        public void onSetRequest(ProviderRequest request) {
        }

        @Override
        public void onFlush(OnFlushCompleteCallback callback) {
            callback.onFlushComplete();
        }

        @Override
        public void onSendExtraCommand(String command, Bundle extras) {
        }
    }
}
