/*
 * Wraps one of three network location providers (tencent, amap or baidu, as named by NlpConfig)
 * behind a process-wide singleton that serves single location fixes and forward and reverse
 * geocoding. start() registers a screen receiver and waits for the device to be provisioned,
 * retrying through message 1001 on a dedicated handler thread. It then builds the configured
 * provider, falling back to the last name that built, and creates the two timeout timers on that
 * same thread. request() and the geocoders pick whichever provider field is non-null, in tencent,
 * amap, baidu order. nlpReady gates both until start succeeds; stop() clears it along with every
 * provider field, and onConfigChanged() runs stop() then start() when the configured name changes.
 */
package com.xiaomi.location.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.amap.android.location.AmapConfig;
import com.amap.android.location.GeocodeManager;
import com.amap.android.location.NetworkLocationManager;
import com.baidu.BaiduPrivacyTools;
import com.baidu.geocoder.BaiduGeocodeProvider;
import com.baidu.location.LocationClient;
import com.tencent.geolocation.nlp.GeocoderParams;
import com.tencent.geolocation.nlp.TencentNLPManager;
import com.xiaomi.location.nlp.UsageStatistics;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.provider.ProviderCodes;
import com.xiaomi.location.common.util.TimeoutTimer;
import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.common.util.PhoneUtils;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.status.InvalidValues;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.log.BugReportLogger;
import com.xiaomi.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Proxy class for LocationManager
 * <p>
 * <p>
 * tencent: 4 amap:5 baidu:6
 */
public final class LocationManagerProxy {

    private static final String TAG = "LocationManagerProxy";
    /**
     * Set only by the "tencent" branch of initProvider; when non-null, request and both geocoders
     * use it ahead of the other providers.
     */
    private TencentNLPManager tencentManager;

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile LocationManagerProxy instance;
    private static final Object lock = new Object();
    /**
     * Created once in the constructor; its looper runs TimeoutHandler and both TimeoutTimers, so
     * provisioning retries and both alarms all run on this one thread.
     */
    private HandlerThread timeoutThread;
    private long switchTime = 0;
    private Context context;
    /**
     * Partial wake lock, taken with a 3000 ms timeout before each request.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Decides whether start() schedules a provisioning retry; updated only by screenReceiver,
     * which ignores events once the provider is ready.
     */
    private boolean screenOn;
    /**
     * Gate for request, geocode and startUpdates: true only after start() has built a provider,
     * false again after stop().
     */
    private boolean nlpReady;
    /**
     * Latch: once DeviceUtils reports the device provisioned, start() stops asking, and stop()
     * does not reset it.
     */
    private boolean provisionChecked = false;
    private boolean receiverRegistered = false;
    /**
     * Name of the provider last applied, compared by onConfigChanged against the config to detect
     * a switch.
     */
    private String currentNlp;

    public LocationClient baiduClient;
    /**
     * Client ids taken during initProvider and reported by getSdkParam; stop() leaves them set.
     */
    private String tencentMiid = null;
    private String amapAdiu = null;
    private String baiduCuid = null;
    private NetworkLocationManager amapLocationManager;
    /**
     * Points at the result list of the most recent geocode call.
     */
    private List<Address> addresses = null;
    private AmapConfig amapConfig;
    private GeocodeManager geocodeManager;
    private BaiduGeocodeProvider baiduGeocoder;
    // private cache
    private volatile long lastFixTime = 0;
    /**
     * locationTimer runs locationAlarm and nameTimer runs nameAlarm, both on timeoutThread's
     * looper; start() creates them and stop() stops them and drops them.
     */
    private TimeoutTimer locationTimer, nameTimer;
    private Handler timeoutHandler;
    private volatile PendingState pendingState = null;

    private LocationManagerProxy(Context context) {
        // poolSize, taskQueue and rejectHandler are field initializers, which Java runs before
        // this body, so they are already set here: 10 threads, a 128-slot queue, and
        // DiscardPolicy, which drops a refused task without an exception.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, taskQueue, rejectHandler);
        completionService = new ExecutorCompletionService<>(executor);
        this.context = context;
        // Seeding currentNlp from the config means the first onConfigChanged rebuilds only if the
        // name has really changed since construction.
        currentNlp = NlpConfig.getInstance().getNlpName();
        Logger.debug(TAG, "init nlp: code=" + ProviderCodes.getProviderId(currentNlp));
        if (this.timeoutThread == null) {
            this.timeoutThread = new HandlerThread("timeoutLooper");
            timeoutThread.start();
            // The initial screen state is sampled here; after this only screenReceiver updates it.
            screenOn = PhoneUtils.isScreenOn(this.context);
            this.timeoutHandler = new TimeoutHandler(timeoutThread.getLooper());
        }
        // acquireWakeLock recreates the lock only if this one is null.
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }

    /**
     * Double-checked locking on lock; the application context is stored so the singleton does not
     * hold a shorter-lived context, and the context passed on later calls is ignored.
     */
    public static LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationManagerProxy(context
                            .getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Tears down the receiver, the tencent and baidu clients and both timers; the finally block
     * clears every provider reference and nlpReady even if a step throws, so request() and geocode
     * return early until start() runs again.
     */
    public void stop() {
        try {
            Logger.debug(TAG, "stop nlp enter");
            if (receiverRegistered) {
                context.unregisterReceiver(screenReceiver);
                // Reset so the next start() registers the receiver again.
                receiverRegistered = false;
            }
            if (null != tencentManager) {
                Logger.debug(TAG, "stop code=" + "4");
                this.tencentManager.onDestroy();
            }
            if (null != amapLocationManager) {
                Logger.debug(TAG, "stop code=" + "5");
            }
            if (null != baiduClient) {
                Logger.debug(TAG, "stop code=" + "6");
                this.baiduClient.destroy();
            }

            if (locationTimer != null) {
                locationTimer.stop();
            }

            if (nameTimer != null) {
                nameTimer.stop();
            }

        } catch (Exception e) {
            Logger.error(TAG, "error stop :", e);
        } finally {
            tencentManager = null;
            amapLocationManager = null;
            geocodeManager = null;
            amapConfig = null;
            baiduClient = null;
            baiduGeocoder = null;
            nlpReady = false;
            locationTimer = null;
            nameTimer = null;
        }
    }

    /**
     * Builds the provider named by nlp and, only on success, records that name as the last good
     * one for start()'s fallback. An unknown name returns false, and any Throwable returns false
     * without recording the name. The baidu branch leaves switchSucceed true, so for baidu success
     * means only that nothing was thrown.
     */
    private boolean initProvider(Context context, String nlp) {
        boolean switchSucceed = true;
        try {
            if ("tencent".equals(nlp)) {
                TencentNLPManager.setLogDebug(false);
                // A fresh random id on every build, so getSdkParam shows a new tencent id after
                // each rebuild.
                tencentMiid = UUID.randomUUID().toString();
                TencentNLPManager.setMiID(tencentMiid);
                tencentManager = TencentNLPManager.getInstance(context, true);
                Logger.debug(TAG, "initProvider code=" + "4");
                BugReportLogger.getInstance().log(1, "initProvider code=" + "4");
                switchSucceed = null != tencentManager;
            } else if ("amap".equals(nlp)) {
                amapConfig = new AmapConfig();
                amapConfig.productName = "misdk";
                amapLocationManager = NetworkLocationManager.getInstance(
                        context, amapConfig);
                geocodeManager = GeocodeManager.getInstance(context,
                        amapConfig);
                Logger.debug(TAG, "initProvider code=" + "5");
                amapAdiu = amapLocationManager.getAdiu();
                BugReportLogger.getInstance().log(1, "initProvider code=" + "5");
                // amap counts as built only if both the location manager and the geocoder came
                // back non-null.
                switchSucceed = null != amapLocationManager && null != geocodeManager;
            } else if ("baidu".equals(nlp)) {
                BaiduPrivacyTools.setAgreePrivacy(true);
                // The cast throws ClassCastException if the application context is not an
                // Application; the catch below turns that into false.
                this.baiduClient = new LocationClient((Application) context.getApplicationContext());
                if (baiduClient != null) {
                    baiduClient.setLogEnable(true);
                }
                baiduCuid = baiduClient.getCuid();
                baiduGeocoder = new BaiduGeocodeProvider(context);

                Logger.debug(TAG, "initProvider code=" + "6");
                BugReportLogger.getInstance().log(1, "initProvider code=" + "6");
            } else {
                switchSucceed = false;
            }
        } catch (Throwable e) {
            Logger.error(TAG, "error init nlp" + e);
            return false;
        }

        if (switchSucceed) {
            NlpConfig.getInstance().setLastNlpName(nlp);
        }
        return switchSucceed;
    }

    /**
     * The 3000 ms timeout lets the lock release itself, so callers need no matching release.
     */
    public void acquireWakeLock() {
        if (context == null) {
            return;
        }
        Logger.info(TAG, "acquire wifi lock");
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        }
        if (wakeLock != null) {
            wakeLock.acquire(3000);
        }
    }

    private boolean isWakeLockHeld() {
        if (wakeLock != null) {
            return wakeLock.isHeld();
        }
        return false;
    }

    /**
     * Safe to call repeatedly: the receiver is registered once and the timers are created once, so
     * each provisioning retry only redoes the provider build.
     */
    public void start() {
        BugReportLogger.getInstance().log(1, "LocationManagerProxystart");
        if (!receiverRegistered) {
            // init screen receiver
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            // RECEIVER_NOT_EXPORTED exists from API 33; older releases use the two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(screenReceiver, screenFilter);
            }
            receiverRegistered = true;
        }

        if (!provisionChecked) {
            provisionChecked = DeviceUtils.isProvisioned(context);
        }

        // Not provisioned yet: any pending retry is dropped first so at most one message 1001 is
        // queued; a new one is queued 5 s out only while the screen is on, and a screen-on
        // broadcast queues an immediate one. If timeoutHandler were null, start() would go on and
        // build the provider.
        if (!provisionChecked) {
            if (this.timeoutHandler != null) {
                if (this.timeoutHandler.hasMessages(1001)) {
                    this.timeoutHandler.removeMessages(1001);
                }

                if (screenOn) {
                    // retry after 5 seconds
                    this.timeoutHandler.sendEmptyMessageDelayed(1001, 5000);
                }
                Logger.error(TAG, "provisioned false");
                return;
            }
        }

        String nlp = NlpConfig.getInstance().getNlpName();
        boolean switchSucceed = initProvider(context, nlp);
        BugReportLogger.getInstance().log(1, "LocationManagerProxystart switchSucceed" + switchSucceed);

        // Fallback example: config says "amap", its build throws, so the last name recorded by a
        // previous success, say "tencent", is tried instead.
        if (!switchSucceed) {
            // set nlp to the last one
            nlp = NlpConfig.getInstance().getLastNlpName();
            Logger.error(TAG, "init failed, set nlp to the last one :code=" + ProviderCodes.getProviderId(nlp));
            switchSucceed = initProvider(context, nlp);
            if (!switchSucceed) {
                Logger.error(TAG, "init failed !!!");
            }
        } else {
            Logger.info(TAG, "init proxy " + ProviderCodes.getProviderId(currentNlpCode()));
        }

        // nlpReady reflects the final build attempt, so a failed fallback leaves request() and
        // geocode returning early.
        nlpReady = switchSucceed;

        if (this.timeoutThread != null) {
            // The null checks keep repeated start() calls from creating more timers; stop() nulls
            // them so the next start() makes new ones.
            if (locationTimer == null) {
                locationTimer = new TimeoutTimer(this.timeoutThread.getLooper(), locationAlarm);
                if (locationTimer != null) {
                    locationTimer.start();
                }
            }

            if (nameTimer == null) {
                nameTimer = new TimeoutTimer(this.timeoutThread.getLooper(), nameAlarm);
                if (nameTimer != null) {
                    nameTimer.start();
                }
            }
        }

        // getInstance(context) returns this same singleton.
        BugReportLogger.getInstance().log(2, getInstance(context).getSdkParam());
    }

    /**
     * The engine's start: starts the tree once. start() builds the tree anew each time, so a
     * started tree is kept.
     */
    public void startUpdates() {
        // Also covers a start() that returned early while the device was not provisioned; each
        // call tries again.
        if (!nlpReady) {
            start();
        }
    }

    /**
     * The engine's stop, after a removed request or a single fix: the tree stays up for the next
     * request (stop() tears it down); a pending location alarm is cancelled.
     */
    public void stopUpdates() {
        if (locationTimer != null) {
            locationTimer.cancel();
        }
    }

    /**
     * Reads the configured name, not the running provider, so it can differ from what request()
     * uses until onConfigChanged rebuilds; an unknown name gives "".
     */
    public static String currentNlpCode() {
        String nlp = NlpConfig.getInstance().getNlpName();
        if ("tencent".equals(nlp)) {
            return "t";
        }

        if ("amap".equals(nlp)) {
            return "a";
        }

        if ("baidu".equals(nlp)) {
            return "b";
        }

        return "";
    }

    /**
     * Blocks the caller for one fix from the first non-null provider and returns it, or null when
     * not ready or on failure. timeout is in seconds for amap and baidu (10 becomes 10000 ms) and
     * is passed unchanged to tencent. invalidValues.value gets the provider's result code, -1000
     * when no provider is set, or -1001 when the call throws.
     */
    public Location request(int timeout, int accuracy, LocationInfo info,
                            InvalidValues invalidValues) {
        if (!nlpReady) {
            return null;
        }

        // Held before the blocking provider call so the CPU stays awake for up to 3 s of it.
        if (!isWakeLockHeld()) {
            acquireWakeLock();
        }

        String result = "";

        Location result2 = null;

        BugReportLogger.getInstance().log(2, getSdkParam());

        try {
            if (null != tencentManager) {
                result = "t";
                // tencent and baidu fill this Location in place and report status through their
                // return value.
                result2 = new Location(LocationManager.NETWORK_PROVIDER);
                Logger.debug(TAG, "request called to code=" + "4");
                long beginTime = SystemClock.elapsedRealtime();
                int ret = tencentManager.requestSingleLocationUpdates(result2, timeout);
                logFix(4, beginTime, ret, "");

                // For tencent only a return of 0 keeps the fix.
                if (ret != 0) {
                    Logger.error(TAG,
                            "request single location updates : ret " + ret);
                    UsageStatistics.getInstance(context).countProviderFailure("t", ret, "");
                    result2 = null;
                }

                invalidValues.value = String.valueOf(ret);

            } else if (null != amapLocationManager) {
                Logger.debug(TAG, "request called to code=" + "5");
                result = "a";
                long beginTime = SystemClock.elapsedRealtime();
                result2 = amapLocationManager.getCurrentLocation(timeout * 1000);
                // -1000 and "NA" stay as the reported code and text when amap returns no Location
                // or its extras lack those keys.
                int resultCode = -1000;
                String resultInfo = "NA";
                if (result2 != null) {
                    Bundle bundle = result2.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("amap_location_resultCode")) {
                            resultCode = bundle.getInt("amap_location_resultCode");
                        }

                        if (bundle.containsKey("amap_location_result_info")) {
                            resultInfo = bundle.getString("amap_location_result_info");
                        }
                    }
                }
                logFix(5, beginTime, resultCode, resultInfo);

                if (result2 != null) {
                    BugReportLogger.getInstance().log(2, result2.toString());
                }

                // Validity is judged against the configured coordinate system; an invalid fix
                // counts as an amap failure.
                if (!LocationValidator.isValidLocation(result2, NlpConfig.getInstance().getCoordSystem())) {
                    UsageStatistics.getInstance(context).countProviderFailure("a", resultCode, resultInfo);
                }
                invalidValues.value = String.valueOf(resultCode);

            } else if (null != baiduClient) {
                result = "b";
                result2 = new Location(LocationManager.NETWORK_PROVIDER);
                Logger.debug(TAG, "request called to code=" + "6");
                long beginTime = SystemClock.elapsedRealtime();
                int ret = baiduClient.requestLocInSynchronized(result2,
                        timeout * 1000);
                logFix(6, beginTime, ret, "");

                // Only codes 161 and 66 keep the baidu fix; any other code nulls it.
                if (ret != 161 && ret != 66) {
                    Logger.error(TAG,
                            "request single location updates : ret " + ret);
                    UsageStatistics.getInstance(context).countProviderFailure("b", ret, "");
                    result2 = null;
                }

                invalidValues.value = String.valueOf(ret);

            } else {
                Logger.error(TAG, "request single location updates to null");
                invalidValues.value = String.valueOf(-1000);
            }
        } catch (Exception e) {
            // result holds the letter of the provider being called, or "" if none was reached.
            Logger.error(TAG,
                    "error request single location updates error "
                            + ProviderCodes.getProviderId(result) + " e:", e);
            invalidValues.value = String.valueOf(-1001);
        }

        UsageStatistics.getInstance(context).countProviderSuccess(result);
        return result2;
    }

    /**
     * Logs the elapsed fix time, and also to the system log when slow: begin 1000 ms and now 6200
     * ms gives 5200, which is at least 5000 and so takes that branch.
     */
    private void logFix(int provider, long beginTime, int resultCode, String resultInfo) {
        int fixTime = (int) (SystemClock.elapsedRealtime() - beginTime);
        Logger.debug(TAG, "request called to code=" + provider + " fix time "
                + fixTime + " ms, result code " + resultCode + " , resultInfo " + resultInfo);

        if (fixTime >= 5000) {
            Log.e(TAG, "get nlp fail. result code: " + resultCode + " , resultInfo: " + resultInfo);
        }

        BugReportLogger.getInstance().log(1, "request called to code=" + provider + " fix time "
                + fixTime + " ms, result code " + resultCode + " , resultInfo " + resultInfo);
    }

    /**
     * Run by locationTimer on timeoutThread; cancels locationFuture with interrupt when
     * locationFinished equals locationStarted.
     */
    private Runnable locationAlarm = new Runnable() {
        @Override
        public void run() {
            try {
                if (locationFinished == locationStarted) {
                    if (locationFuture != null) {
                        locationFuture.cancel(true);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "location alarm:" + e.toString());
            }
        }
    };

    /**
     * Shared pool that runs each geocode task; completionService wraps it.
     */
    private ThreadPoolExecutor executor;

    int poolSize = 10;

    private BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(128);

    private RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * geocode polls this after each call to take the finished future off its completion queue.
     */
    private CompletionService<Integer> completionService;

    private Future<Integer> locationFuture = null;

    /**
     * The geocode task now running, or the last one; written by geocode and read by nameAlarm on
     * timeoutThread.
     */
    private Future<Integer> nameFuture = null;

    /**
     * nameStarted and nameFinished change only inside the synchronized geocode, so they differ by
     * one only while a geocode call waits.
     */
    private int locationStarted = 0;
    private int locationFinished = 0;
    private int nameStarted = 0;
    private int nameFinished = 0;

    /**
     * Only a changed name triggers a rebuild: "tencent" in currentNlp and "amap" in the config run
     * stop() then start(), and start() may still return early if the device is not provisioned.
     */
    public void onConfigChanged() {
        String nlp = NlpConfig.getInstance().getNlpName();
        Logger.debug(TAG, "current nlp:" + ProviderCodes.getProviderId(currentNlp) + "  config nlp:" + ProviderCodes.getProviderId(nlp));
        if (!nlp.equals(currentNlp)) {
            currentNlp = nlp;
            //need destroy and switch the NLP provider
            if (instance != null) {
                stop();
                start();
            }
        }
    }

    /**
     * Reverse geocoding through the active tree's geocoder. Null on success with the found
     * addresses added to addrs, else an error text.
     */
    public String getFromLocation(final double latitude, final double longitude, final int maxResults,
                                  final Locale locale, List<Address> addrs) {
        // The lambda runs on a pool thread and writes into geocode's own list, not into addrs;
        // provider order matches request().
        return geocode(found -> {
            if (tencentManager != null) {
                return tencentManager.getFromLocation(latitude, longitude, maxResults, new GeocoderParams(locale), found);
            } else if (geocodeManager != null) {
                return geocodeManager.reverseGeocode(latitude, longitude, maxResults, locale, found);
            } else if (baiduGeocoder != null) {
                return baiduGeocoder.getFromLocation(latitude, longitude, locale, found);
            }
            return "no geocoder";
        }, addrs);
    }

    /**
     * Forward geocoding of a place name, within the given bounds where the tree takes them.
     */
    public String getFromLocationName(final String locationName, final double lowerLeftLatitude,
                                      final double lowerLeftLongitude, final double upperRightLatitude,
                                      final double upperRightLongitude, final int maxResults,
                                      final Locale locale, List<Address> addrs) {
        // The baidu path passes neither the bounds nor maxResults to its geocoder.
        return geocode(found -> {
            if (tencentManager != null) {
                return tencentManager.onGetFromLocationName(locationName, lowerLeftLatitude, lowerLeftLongitude,
                        upperRightLatitude, upperRightLongitude, maxResults, new GeocoderParams(locale), found);
            } else if (geocodeManager != null) {
                return geocodeManager.geocode(locationName, lowerLeftLatitude, lowerLeftLongitude,
                        upperRightLatitude, upperRightLongitude, maxResults, locale, found);
            } else if (baiduGeocoder != null) {
                return baiduGeocoder.getFromLocationName(locationName, locale, found);
            }
            return "no geocoder";
        }, addrs);
    }

    /**
     * Runs one geocode call on the executor, one at a time. The name timer (armed with its delay
     * at each call) runs nameAlarm, which cancels the call if it has not finished.
     */
    private synchronized String geocode(final Function<List<Address>, String> geocoder, List<Address> addrs) {
        // Returns an error text, never null, when not ready, so callers can tell it from success.
        if (!nlpReady || nameTimer == null) {
            return "location provider not ready";
        }
        // A one-slot array lets the lambda hand its error text back, since a lambda cannot assign
        // a local.
        final String[] error = new String[1];
        // A private list keeps addrs untouched unless the call finishes: on failure or cancel
        // nothing is copied.
        final List<Address> found = new ArrayList<>();
        addresses = found;
        // Counted before submit so nameAlarm sees started ahead of finished for the whole run.
        nameStarted++;
        nameFuture = completionService.submit(() -> {
            error[0] = geocoder.apply(found);
            return found.size();
        });
        nameTimer.start();
        try {
            // Waits with no time limit; a nameAlarm cancel ends the wait with
            // CancellationException, which becomes the "geocode failed" text.
            nameFuture.get();
        } catch (Exception e) {
            return "geocode failed: " + e;
        } finally {
            // Balancing the counters first means a late alarm finds them equal and cancels
            // nothing; the poll keeps completed futures from piling up in the completion queue.
            nameFinished++;
            nameTimer.cancel();
            completionService.poll();
        }
        // error[0] is whatever the provider returned: null counts as success, and any text is
        // passed to the caller even with addresses copied.
        addrs.addAll(found);
        return error[0];
    }

    /**
     * Missing ids print as "null"; the ids stay set after stop().
     */
    public String getSdkParam() {
        return "SDKParam[ " +
                " tencent miid : " + (tencentMiid == null ? "null" : tencentMiid) +
                " amap adiu : " + (amapAdiu == null ? "null" : amapAdiu) +
                " baidu cuid : " + (baiduCuid == null ? "null" : baiduCuid) +
                " ]";
    }

    /**
     * Cancels the name task with interrupt while it runs.
     */
    private Runnable nameAlarm = new Runnable() {
        @Override
        public void run() {
            try {
                // A call still running has started once more than it has finished.
                if (nameFinished != nameStarted) {
                    if (nameFuture != null) {
                        // cancel(true) interrupts the pool thread running the geocode; geocode's
                        // get then throws and it returns its failure text.
                        nameFuture.cancel(true);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "location name alarm:" + e.toString());
            }
        }
    };

    /**
     * Drives provisioning retries only while the provider is not ready: screen off drops any
     * queued retry, screen on replaces it with an immediate one.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // Once ready, events are ignored, so screenOn keeps its last value.
            if (nlpReady) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                if (!nlpReady && timeoutHandler != null) {
                    // remove all timeout message
                    if (timeoutHandler.hasMessages(1001)) {
                        timeoutHandler.removeMessages(1001);
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                if (!nlpReady && timeoutHandler != null) {
                    // remove all timeout message
                    if (timeoutHandler.hasMessages(1001)) {
                        timeoutHandler.removeMessages(1001);
                    }
                    timeoutHandler.sendEmptyMessage(1001);
                }
            }
        }
    };

    /**
     * Runs start() on timeoutThread when message 1001 arrives, so retried starts run on that
     * thread rather than on the caller's.
     */
    private class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                start();
            }
        }
    }

    class PendingState {

    }
}
