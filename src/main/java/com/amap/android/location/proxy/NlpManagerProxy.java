/*
 * Process-wide singleton that sets up the location engine and sends outside calls onto one worker
 * thread named "NlpThread". init picks a LocationConfig implementation from the product name and
 * fills global constants. initWithConfig then runs SdkInitializer, starts the worker thread,
 * builds the geocoder and NlpController, and replays queued work. The start, stop, request and
 * signal methods all go through post, which keeps runnables in pendingTasks until workHandler
 * exists, so they may be called before init and run in call order afterwards. Geocoding and
 * handleSubwayEvent run on the caller's thread instead and report through a returned string or
 * boolean.
 */
package com.amap.android.location.proxy;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.android.location.AmapConfig;
import com.amap.android.location.config.DefaultNlpConfig;
import com.amap.android.location.config.HonorNlpConfig;
import com.amap.android.location.config.HuaweiNlpConfig;
import com.amap.android.location.config.MiuiNlpConfig;
import com.amap.android.location.config.OppoNlpConfig;
import com.amap.android.location.config.SamsungNlpConfig;
import com.amap.android.location.config.VivoNlpConfig;
import com.amap.android.location.module.CloudConfig;
import com.amap.android.location.module.CollectionManager;
import com.amap.android.location.module.GatherManager;
import com.amap.android.location.module.IodManager;
import com.amap.android.location.module.NlpConfigFactory;
import com.amap.android.location.module.NlpController;
import com.amap.android.location.module.UpTunnelManager;
import com.amap.location.deviceupload.AdiuManager;
import com.amap.location.command.CommandManager;
import com.amap.location.geo.GeoClient;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.util.ManufacturerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NlpManagerProxy {

    private static final String TAG = "nlpmgrproxy";

    private Context context;
    private Handler mainHandler;
    private HandlerThread handlerThread;
    /**
     * Null until initWithConfig gets a live looper; post uses null as the signal to queue rather
     * than send.
     */
    private volatile Handler workHandler;

    private NlpController module;

    private GeoClient geocoder;

    /**
     * Set only at the end of a complete initWithConfig; it gates init, geocoding and
     * handleSubwayEvent.
     */
    private static boolean initialized = false;
    /**
     * Written by the start and stop runnables on the worker thread.
     */
    private static boolean started = false;

    /**
     * Guarded by its own monitor; holds runnables posted before workHandler existed, in arrival
     * order.
     */
    private List<Runnable> pendingTasks = new ArrayList<Runnable>();

    private LocationConfig config;

    /**
     * Double-checked locking: volatile makes the constructed object visible to threads that skip
     * the lock.
     */
    private static volatile NlpManagerProxy instance;
    private static Object lock = new Object();

    private NlpManagerProxy() {

    }

    public static NlpManagerProxy getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NlpManagerProxy();
                }
            }
        }
        return instance;
    }

    /**
     * 该函数只做sdkcontext的初始化，不启动服务。
     */
    public synchronized void init(Context context, AmapConfig amapConfig) {
        // Skipped once initWithConfig has finished. If that call returned early because the looper
        // was null, initialized stays false, so a later init tries again.
        if (!initialized) {
            LocationConfig locationConfig = null;
            // Product names match case-insensitively, so "MiSDK" selects MiuiNlpConfig. Any other
            // name gets DefaultNlpConfig, and a null productName throws NullPointerException.
            if (amapConfig.productName.equalsIgnoreCase("huaweisdk")) {
                locationConfig = new HuaweiNlpConfig();
            } else if (amapConfig.productName.equalsIgnoreCase("misdk")) {
                locationConfig = new MiuiNlpConfig();
            } else if (amapConfig.productName.equalsIgnoreCase("samsungsdk")) {
                locationConfig = new SamsungNlpConfig();
            } else if (amapConfig.productName.equalsIgnoreCase("opposdk")) {
                locationConfig = new OppoNlpConfig();
            } else if (amapConfig.productName.equalsIgnoreCase("honorsdk")) {
                locationConfig = new HonorNlpConfig();
            } else if (amapConfig.productName.equalsIgnoreCase("vivosdk")) {
                locationConfig = new VivoNlpConfig();
            } else {
                locationConfig = new DefaultNlpConfig();
            }

            // These constants must be set before initWithConfig, because SdkInitializer.initialize
            // copies version, maxEntries and fallbackFlag into HeaderConfig and debugEnabled into
            // AppHub.
            com.amap.android.location.c.LocationConstants.debugEnabled = false;
            com.amap.android.location.c.LocationConstants.version = "3.0.19";
            com.amap.android.location.c.LocationConstants.maxEntries = 1;
            com.amap.android.location.c.LocationConstants.fallbackFlag = 7;
            com.amap.android.location.c.LocationConstants.needReverseGeo = amapConfig.needReverseGeo;
            com.amap.android.location.c.LocationConstants.reverseGeoToAddress = amapConfig.reverseGeoToAddress;
            locationConfig.setMaxSyncWaitTime(amapConfig.maxSyncWaitTime);
            locationConfig.setMaxReverseRetryTimes(amapConfig.maxReverseRetryTimes);
            
            initWithConfig(context, locationConfig);
        }
    }

    /**
     * 该函数只做sdkcontext的初始化，不启动服务。
     */
    public synchronized void initWithConfig(@NonNull Context context, @NonNull LocationConfig config) {
        // 初始化appcontext context的类型是ApplicationContext
        this.context = context.getApplicationContext();
        // The context and config are replaced on every call, even when the guard below returns
        // early.
        this.config = config;

        // Runs its body only once per process, because SdkInitializer keeps its own static flag.
        SdkInitializer.initialize(this.context, config);

        // 主线程Handler
        mainHandler = new Handler(Looper.getMainLooper());

        // Both checks are needed. After a dead-looper return, handlerThread is set but workHandler
        // is null, so a retry builds a new thread.
        if (handlerThread != null && workHandler != null) {
            // 已经初始化过不需要再初始化
            return;
        }

        // 创建nlp工作线程
        handlerThread = new HandlerThread("NlpThread");
        handlerThread.start();
        // HandlerThread.getLooper blocks until the thread has prepared its looper, and returns
        // null if the thread is not alive.
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Logger.info(TAG, "thread is not alive");
            return;
        }
        // From here on, post sends directly instead of queueing.
        workHandler = new Handler(looper);

        SdkInitializer.initializeLooper(looper);

        // 初始化反地理编码类
        this.geocoder = new GeoClient(NlpConfigFactory.createOfflineConfig(config));

        // 初始化模块类
        module = new NlpController();
        // The module must exist before the flush below, since every queued runnable calls module.
        module.start(NlpConfigFactory.createProviderConfig(config), config.isDebugMode());

        // Posts from other threads wait on this instance's monitor while initWithConfig runs, so
        // queued tasks reach the worker before any later one.
        synchronized (pendingTasks) {
            if (pendingTasks.size() > 0) {
                for (Runnable runnable : pendingTasks) {
                    workHandler.post(runnable);
                }
                pendingTasks.clear();
            }
        }

        LogHolder.setLevel(300011);
        // Set last, so reverseGeocode and geocode see true only once the geocoder and module
        // exist.
        initialized = true;
    }

    ////// 启动模块的方法，供外部API调用
    public synchronized void startLocating() {
        // Everything runs on the worker thread after any earlier queued work, so a requestLocation
        // posted earlier can reach the module before activate.
        post(new Runnable() {
            @Override
            public void run() {
                UpTunnelManager.init();

                module.activate();
                
                // A failed put is only printed; AdiuManager still starts with whatever fields were
                // set.
                JSONObject param = new JSONObject();
                try {
                    param.put("channel", "nlp");
                    param.put("div", "3.0.19");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdiuManager.getInstance().start(param);

                CollectionManager.start();
                // The Wi-Fi flag drives both peak-time collection and the up-tunnel, while the GPS
                // flag drives random-time collection.
                CollectionManager.setPeakTimeEnabled(config.isEnableWifi());
                UpTunnelManager.setEnabled(config.isEnableWifi());
                CollectionManager.setRandomTimeEnabled(config.isEnableGps());

                CloudConfig.init();
                AgingManager.getInstance().resume();
                IodManager.getInstance().start();

                LogHolder.setLevel(300012);

                started = true;
            }

        });
    }

    ////// 停止模块的方法，供外部API调用
    public synchronized void stopLocating() {

        // Runs on the worker thread, behind any start or request still queued.
        post(new Runnable() {
            @Override
            public void run() {
                UpTunnelManager.release();

                CloudConfig.shutdown();
                CollectionManager.stop();
                AdiuManager.getInstance().stop();
                AgingManager.getInstance().pause();
                IodManager.getInstance().stop();

                // Removes the internal no-op listener that handleSubwayEvent sends requests with,
                // before the module is deactivated.
                module.removeRequest(listener);
                module.deactivate();

                GatherManager.stop();

                started = false;

                LogHolder.setLevel(300013);
            }
        });
    }

    /**
     * 将runnable插入到Queue中
     */
    private synchronized void post(Runnable runnable) {
        synchronized (pendingTasks) {
            if (workHandler == null) {
                pendingTasks.add(runnable);
            } else {
                workHandler.post(runnable);
            }
        }
    }

    ///// 发起定位请求
    public synchronized void requestLocation(final int type, final TaskConfig taskConfig, final boolean isSetListener, final int cacheType) {
        // The arguments are captured as finals and passed unchanged to module.sendRequest on the
        // worker thread.
        post(new Runnable() {
            @Override
            public void run() {
                LogHolder.setLevel(300014);
                module.sendRequest(type, taskConfig, isSetListener, cacheType);
            }
        });
    }

    public synchronized void removeRequest(final TaskConfig taskConfig) {
        post(new Runnable() {
            @Override
            public void run() {
                LogHolder.setLevel(300016);
                module.removeRequest(taskConfig);
            }
        });
    }

    ///// 添加定位请求
    public synchronized void requestLocationWithCallback(final FpsRecord fpr, final TaskConfig taskConfig, final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                LogHolder.setLevel(300015);
                module.dispatch(fpr, taskConfig, type);
            }
        });
    }

    ////反地理编码的方法
    public String reverseGeocode(final double latitude, final double longitude, final int len, final Locale locale, final List<Address> result, final String serviceName) {
        // Runs synchronously on the caller's thread. It returns "not init" before setup, the
        // exception message on failure, and null otherwise. For example, (0, 0) returns null at
        // once and leaves result unchanged, and an exception with a null message also yields null.
        String error = null;
        if (!initialized || geocoder == null) {
            error = "not init";
            return error;
        }

        if ((latitude == 0) && (longitude == 0)) {
            return null;
        }

        try {
            LogHolder.setLevel(300018);
            List<Address> addresses = geocoder.getFromLocation(locale, latitude, longitude, len, serviceName);
            // result must be non-null whenever the geocoder returns a list; matches are appended,
            // not replacing existing entries.
            if (addresses != null) {
                result.addAll(addresses);
            }
        } catch (Exception e) {
            LogHolder.setLevel(300021);
            error = e.getMessage();
        }
        return error;
    }

    ///// 地理编码的方法
    public String geocode(final String name, final double lowerLeftLa, final double lowerLeftLo, final double upperRightLa, final double upperRightLo, final int len, final Locale locale, final List<Address> result) {
        // Same return contract as reverseGeocode, but with no check for zero coordinates.
        String error = null;
        if (!initialized || geocoder == null) {
            error = "not init";
            return error;
        }

        List<Address> addresses = null;
        try {
            LogHolder.setLevel(300017);
            addresses = geocoder.getFromLocationName(locale, name, len, lowerLeftLa, lowerLeftLo, upperRightLa, upperRightLo);
            if (addresses != null) {
                result.addAll(addresses);
            }
        } catch (Exception e) {
            LogHolder.setLevel(300020);
            error = e.getMessage();
        }

        return error;
    }

    /**
     * Null until initWithConfig has created the controller.
     */
    public NlpController getModule() {
        return module;
    }

    /**
     * Hands the request to CommandManager on the worker thread, so signals sent before init are
     * replayed after it.
     */
    public synchronized void deliverSignal(final TaskRequest fpsRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                CommandManager.getInstance().dispatch(fpsRequest);
            }
        });
    }

    /**
     * Toggles the module's real-time mode on the worker thread.
     */
    public synchronized void setEnabled(final boolean enabled) {
        post(new Runnable() {
            @Override
            public void run() {
                module.setRealTimeEnabled(enabled);
            }
        });
    }

    /**
     * Runs on the caller's thread and calls the module directly, not through post. It returns true
     * only when a request was sent, which needs setup done, a non-null bundle, an Oppo device,
     * type "TRANSACTION_DETECTED" and non-empty DATE, TIME and TERMINAL.
     */
    public boolean handleSubwayEvent(String type, Bundle bundle) {

        if (!initialized || bundle == null || module == null) {
            return false;
        }

        if (!ManufacturerUtil.isOppo()) {
            return false;
        }


        if (!"TRANSACTION_DETECTED".equals(type)) {
            Logger.debug(TAG, "subway error var1:" + type);
            return false;
        }
        try {
            StringBuffer builder = new StringBuffer();
            String date = bundle.getString("DATE");
            String time = bundle.getString("TIME");
            String terminal = bundle.getString("TERMINAL");
            // Bundle.getInt returns 0 when the key is missing, so TOOL and STATUS are never
            // rejected.
            int tool = bundle.getInt("TOOL");
            int status = bundle.getInt("STATUS");

            if (TextUtils.isEmpty(terminal) || TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
                Logger.debug(TAG, "subway error:" + date + "," + time + "," + terminal + "," + tool + "," + "," + status);
                return false;
            }

            // Builds a comma-joined record with a trailing comma. For example, DATE "d", TIME "t",
            // TERMINAL "x", TOOL 1 and STATUS 0 give "d,t,x,1,0,".
            builder.append(date).append(",").append(time).append(",").append(terminal).append(",").append(tool).append(",").append(status).append(",");
            Map<String, String> params = new HashMap<String, String>();
            params.put("subway", builder.toString());
            module.sendRequestWithParams(listener, params);

            return true;
        } catch (Exception e) {
            Logger.debugThrowable(TAG, e);
        }
        return false;
    }

    /**
     * The empty execute drops any result delivered to this listener. As a field initializer it is
     * already set when the private constructor body runs.
     */
    private TaskConfig listener = new TaskConfig(16) {
        @Override
        public void execute(TaskRequest request, FpsRecord fpr) {

        }
    };

}
