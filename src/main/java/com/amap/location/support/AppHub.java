/*
 * Static registry: register stores services and getters read them, while the modules, system
 * state, dispatcher, request list and clock are built once with the class. register must run
 * before any getter that needs a service, since those fields start null and the getters return
 * them as they are. Every field is volatile or final, so a service registered on one thread is
 * seen by getters on others. The many getters in each group below are aliases that return one
 * field.
 */
package com.amap.location.support;

import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.support.database.DatabaseProvider;
import com.amap.location.support.log.LogPrinter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log2.LogWriter;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.module.ModuleProvider;
import com.amap.location.support.module.Modules;
import com.amap.location.support.network.Gateway;
import com.amap.location.support.prefs.PrefsFactory;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.system.SystemState;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskFactory;
import com.amap.location.support.task2.Callback;
import com.amap.location.support.task2.Dispatcher;
import com.amap.location.support.task2.LocationRequests;
import com.amap.location.support.timing.Clock;
import com.amap.location.support.util.FileUtil;

import java.util.concurrent.CountDownLatch;

/**
 * The services of the amap tree, registered once at start and looked up everywhere. The callers
 * reach most services under several names; every name of a service returns the same object.
 */
public class AppHub {

    public static volatile boolean logEnabled;
    public static volatile boolean debugEnabled;

    private static volatile Object context;
    private static volatile TaskFactory taskFactory;
    private static volatile INativeAbility nativeAbility;
    private static volatile PrefsFactory prefsFactory;
    private static volatile DatabaseProvider databaseProvider;
    private static volatile ModuleProvider moduleProvider;
    private static volatile ModuleHub moduleHub;
    private static volatile Job job;
    private static volatile Gateway gateway;
    private static volatile Callback requestCallback;

    private static final Modules modules = new Modules();
    private static final SystemState systemState = new SystemState();
    private static final Dispatcher dispatcher = new Dispatcher();
    private static final LocationRequests locationRequests = new LocationRequests();
    /**
     * The clock is fixed at class load and cannot be replaced through register.
     */
    private static final Clock clock = new Clock() {
        @Override
        public long elapsedMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public long uptimeMillis() {
            return SystemClock.elapsedRealtime();
        }

        @Override
        public long getTimeNanos() {
            return SystemClock.elapsedRealtimeNanos();
        }
    };

    /**
     * The main thread's job. It is never quit, so executors made on it keep sending.
     */
    private static final Job mainJob = new Job() {
        // reset does nothing, and getData and getLooper both return the main looper.
        @Override
        public void reset() {
        }

        @Override
        public Object getData() {
            return Looper.getMainLooper();
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public Object getLooper() {
            return Looper.getMainLooper();
        }
    };

    public static void init(Object appContext) {
        // Only stores the context, replacing any earlier one.
        context = appContext;
    }

    /**
     * Registers a service under every role it has. Objects of no known role are ignored.
     */
    public static void register(Object service) {
        // The checks are independent, not else-if: one object that implements several interfaces
        // fills every matching slot, and a later registration of the same role replaces the
        // earlier one.
        if (service instanceof TaskFactory) {
            taskFactory = (TaskFactory) service;
        }
        if (service instanceof INativeAbility) {
            nativeAbility = (INativeAbility) service;
        }
        if (service instanceof PrefsFactory) {
            prefsFactory = (PrefsFactory) service;
        }
        if (service instanceof DatabaseProvider) {
            databaseProvider = (DatabaseProvider) service;
        }
        if (service instanceof ModuleProvider) {
            moduleProvider = (ModuleProvider) service;
        }
        if (service instanceof ModuleHub) {
            moduleHub = (ModuleHub) service;
        }
        if (service instanceof Job) {
            job = (Job) service;
        }
        if (service instanceof Gateway) {
            gateway = (Gateway) service;
        }
    }

    public static void setDirs(String filesDir, String cacheDir) {
        // The directories are handed to FileUtil; nothing is kept here.
        FileUtil.setLogDir(filesDir);
        FileUtil.setCacheDir(cacheDir);
    }

    public static void setLogPrinter(LogPrinter printer) {
        // Replaces Logger's delegate for the whole process.
        Logger.setDelegate(printer);
    }

    public static void setLogWriter(LogWriter writer) {
        LogHolder.setWriter(writer);
    }

    public static void setRequestCallback(Callback callback) {
        requestCallback = callback;
    }

    public static Callback getRequestCallback() {
        return requestCallback;
    }

    public static Object getContext() {
        return context;
    }

    // the registered worker job

    public static Job getJob() {
        return job;
    }

    /**
     * All seven job names return the registered job, which is null until one is registered; only
     * getMainLooper returns the fixed main-thread job.
     */
    public static Job getLooper() {
        return job;
    }

    public static Job getDefaultJob() {
        return job;
    }

    public static Job getLooperHolder() {
        return job;
    }

    public static Job getHandler() {
        return job;
    }

    public static Job getWorkThread() {
        return job;
    }

    public static Job getWorkerThread() {
        return job;
    }

    public static Job getMainLooper() {
        return mainJob;
    }

    /**
     * Starts a new worker thread through the task factory and returns its job once its looper
     * runs.
     */
    public static Job newJob() {
        // A one-element array lets the lambda hand back the job, and the latch makes this call
        // wait until the new thread reports it.
        final Job[] created = new Job[1];
        final CountDownLatch ready = new CountDownLatch(1);
        // Needs a registered task factory; the thread name and 0 are passed through to it.
        taskFactory.newThread("AppHubWorker", 0, started -> {
            created[0] = started;
            ready.countDown();
        }).start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored, and the returned job may be null if the thread
            // has not reported yet.
            Thread.currentThread().interrupt();
        }
        // created[0] is written before countDown, and countDown happens-before the return from
        // await, so the value is visible here.
        return created[0];
    }

    // the task factory

    public static TaskFactory getTaskFactory() {
        return taskFactory;
    }

    /**
     * All eleven factory names return the same registered task factory.
     */
    public static TaskFactory getTaskManager() {
        return taskFactory;
    }

    public static TaskFactory getTaskEngine() {
        return taskFactory;
    }

    public static TaskFactory getTaskCenter() {
        return taskFactory;
    }

    public static TaskFactory getThreadFactory() {
        return taskFactory;
    }

    public static TaskFactory getThreadPool() {
        return taskFactory;
    }

    public static TaskFactory getThreadProvider() {
        return taskFactory;
    }

    public static TaskFactory getExecutorFactory() {
        return taskFactory;
    }

    public static TaskFactory getHandlerFactory() {
        return taskFactory;
    }

    public static TaskFactory getHandlerManager() {
        return taskFactory;
    }

    public static TaskFactory getThreadManager() {
        return taskFactory;
    }

    public static Clock getClock() {
        return clock;
    }

    /**
     * Both clock names return the same fixed Clock.
     */
    public static Clock getTimeProvider() {
        return clock;
    }

    // storage

    public static PrefsFactory getPrefsFactory() {
        return prefsFactory;
    }

    /**
     * The prefs and database providers stay null until an object with that role is registered;
     * every alias returns the same one.
     */
    public static PrefsFactory getPrefsManager() {
        return prefsFactory;
    }

    public static PrefsFactory getPrefsProvider() {
        return prefsFactory;
    }

    public static PrefsFactory getStorage() {
        return prefsFactory;
    }

    public static DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    public static DatabaseProvider getDatabaseManager() {
        return databaseProvider;
    }

    // native

    public static INativeAbility getNativeEngine() {
        return nativeAbility;
    }

    /**
     * All four names return the one registered native ability.
     */
    public static INativeAbility getSecurity() {
        return nativeAbility;
    }

    public static INativeAbility getCrypto() {
        return nativeAbility;
    }

    public static INativeAbility getCipher() {
        return nativeAbility;
    }

    // network

    public static Gateway getGateway() {
        return gateway;
    }

    /**
     * Both network names, and the cloud config receiver, return the same registered gateway.
     */
    public static Gateway getNetwork() {
        return gateway;
    }

    /**
     * The gateway takes the cloud config's throttling settings.
     */
    public static Gateway getCloudConfigReceiver() {
        return gateway;
    }

    // modules

    public static ModuleProvider getModuleProvider() {
        return moduleProvider;
    }

    /**
     * moduleHub comes from register, while modules is created here at class load; they are
     * separate objects.
     */
    public static ModuleHub getModuleHub() {
        return moduleHub;
    }

    /**
     * All four names return the single Modules built at class load.
     */
    public static Modules getModules() {
        return modules;
    }

    public static Modules getScanHub() {
        return modules;
    }

    public static Modules getLocationService() {
        return modules;
    }

    public static Modules getWifiService() {
        return modules;
    }

    // device and network state

    public static SystemState getServices() {
        return systemState;
    }

    /**
     * All eleven names return the single SystemState built at class load.
     */
    public static SystemState getSystemState() {
        return systemState;
    }

    public static SystemState getEnvironment() {
        return systemState;
    }

    public static SystemState getSystem() {
        return systemState;
    }

    public static SystemState getDevice() {
        return systemState;
    }

    public static SystemState getDeviceManager() {
        return systemState;
    }

    public static SystemState getNetworkManager() {
        return systemState;
    }

    public static SystemState getInstance() {
        return systemState;
    }

    public static SystemState getRadioMonitor() {
        return systemState;
    }

    public static SystemState getIdentity() {
        return systemState;
    }

    public static SystemState getConfig() {
        return systemState;
    }

    // location requests

    public static LocationRequests getLocationManager() {
        return locationRequests;
    }

    /**
     * Both names return the one LocationRequests built at class load.
     */
    public static LocationRequests getTaskScheduler() {
        return locationRequests;
    }

    public static Dispatcher getDispatcher() {
        // The dispatcher is built once at class load and never replaced.
        return dispatcher;
    }
}
