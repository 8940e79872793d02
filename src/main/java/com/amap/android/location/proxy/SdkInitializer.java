/*
 * One-time wiring of shared SDK services in two phases, each under the class monitor and its own
 * static flag so repeat calls do nothing. initialize is called by NlpManagerProxy.initWithConfig
 * before the worker thread exists. It records the context, storage directories and request-header
 * fields, and registers device, native, preference, database and signal components with AppHub.
 * initializeLooper runs once the worker looper is ready. It registers the message looper and
 * network client, and starts the aging and IOD managers that need that looper.
 */
package com.amap.android.location.proxy;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.amap.android.location.c.LocationConstants;
import com.amap.android.location.c.WorkSourceCompat;
import com.amap.android.location.module.CollectionManager;
import com.amap.android.location.module.IodManager;
import com.amap.android.location.module.NlpInitializer;
import com.amap.android.location.module.NlpNetworkClient;
import com.amap.android.location.module.UpTunnelManager;
import com.amap.location.device.AppContext;
import com.amap.location.device.DeviceInfo;
import com.amap.location.device.database.DbHelperFactory;
import com.amap.location.device.info.DeviceInfoProvider;
import com.amap.location.thread.LooperFactory;
import com.amap.location.thread.MessageLooper;
import com.amap.location.prefs.SharedPrefsFactory;
import com.amap.location.security.NativeCoreAdapter;
import com.amap.location.signal.SignalComponentProvider;
import com.amap.location.signal.SignalConfig;
import com.amap.location.signal.impl.bluetooth.ProviderFactory;
import com.amap.location.support.AppHub;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.ManufacturerUtil;

public class SdkInitializer {

    private static boolean initialized = false;
    private static boolean looperInitialized = false;

    public synchronized static void initialize(@NonNull Context context, @NonNull LocationConfig config) {

        if (!initialized) {

            LocationConstants.state = WorkSourceCompat.getAppType(context, context.getPackageName());


            CommandRouter.setNavEnabled(true);

            AppContext.setContext(context);


            AppHub.init(context);

            AppHub.debugEnabled = LocationConstants.debugEnabled;

            AppHub.register(new LooperFactory());

            // The "sdcard/" fallbacks remain if a call throws. getExternalFilesDir can return
            // null, so filesDir may be real while cacheDir keeps the fallback.
            String filesDir = "sdcard/";
            String cacheDir = "sdcard/";
            try {
                filesDir = context.getFilesDir().getAbsolutePath();
                cacheDir = context.getExternalFilesDir(null).getAbsolutePath();
            } catch (Exception e) {
                Logger.reportError(e);
            }

            AppHub.setDirs(filesDir, cacheDir);

            // header
            HeaderConfig.setImei(context.getPackageName());
            // These header fields come from LocationConstants, which NlpManagerProxy.init sets
            // just before. When initWithConfig is called directly, they take whatever values the
            // constants already hold.
            HeaderConfig.setProductId(LocationConstants.version);
            HeaderConfig.setMac(LocationConstants.version);
            HeaderConfig.setBssid("" + LocationConstants.maxEntries);
            HeaderConfig.setSdkType(LocationConstants.fallbackFlag);
            HeaderConfig.setSsid(CollectionManager.getVersion());

            HeaderConfig.setPackageName(context.getPackageName());

            // A sdk type of -1 is replaced by 2.
            if (HeaderConfig.getSdkType() == -1) {
                HeaderConfig.setSdkType((byte) 0x2);
            }

            HeaderConfig.setAndroidId("ffffffffffffffffffffffff");
            HeaderConfig.setAppKey(config.getKey());
            HeaderConfig.setProductVersion(config.getPackageSignature());


            AppHub.register(new DeviceInfoProvider());

            DeviceInfo.DeviceInfoConfig deviceInfoConfig = new DeviceInfo.DeviceInfoConfig();
            // The match ignores case and surrounding spaces, so a manufacturer of " Xiaomi" sets
            // onceOnly to true.
            deviceInfoConfig.onceOnly = "XIAOMI".equals(Build.MANUFACTURER.toUpperCase().trim());
            deviceInfoConfig.enabled = config.isOverseas();
            HeaderConfig.setAdapter(new DeviceInfo(deviceInfoConfig));

            AppHub.register(new NativeCoreAdapter(AppContext.getContext()));

            AppHub.register(new SharedPrefsFactory());
            AppHub.register(new DbHelperFactory());

            if (HeaderConfig.getSdkLevel() >= 28 && (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHonor())) {
                // Android 9 及以上的华为、荣耀设备使用12s间隔
                SignalConfig.scanIntervalMillis = 12000L;
            }

            AppHub.register(new ProviderFactory());

            AppHub.register(new SignalComponentProvider());

            NlpInitializer.init();

        }

        // Set outside the if block, so it is also rewritten on calls that did nothing.
        initialized = true;
    }

    public synchronized static void initializeLooper(Looper looper) {
        if (looperInitialized) {
            return;
        }

        MessageLooper messageLooper = new MessageLooper(looper);
        AppHub.register(messageLooper);
        // The same MessageLooper is both registered as a module and made the module hub's
        // listener.
        AppHub.getModuleHub().setListener(messageLooper);

        AppHub.register(new NlpNetworkClient());

        // startLocating calls UpTunnelManager.init again on the worker thread.
        UpTunnelManager.init();

        AgingManager.getInstance().start();
        // IodManager is initialised here with the looper, while NlpManagerProxy.startLocating
        // later calls its start.
        IodManager.getInstance().init(messageLooper);

        looperInitialized = true;

        Logger.verbose("sdkinit", "nlp-sdk init-when-create end");
    }

}
