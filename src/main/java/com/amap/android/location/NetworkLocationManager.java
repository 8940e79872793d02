/*
 * Singleton front end for network location that turns calls into NlpManagerProxy requests and
 * receives every answer through one shared callback. A blocking request clears lastLocation, arms
 * a one-count CountDownLatch, submits locationCallback and waits up to a clamped timeout. The
 * callback converts the result, tags it with the OK code, releases the latch and also notifies any
 * listener set by requestLocationUpdates. Fingerprint requests first validate and convert an
 * AmapFPS into an FpsRecord and return a Location carrying a negative result code when a check
 * fails. A provider-change receiver and lazy refreshState calls keep providerEnabled in step with
 * the location config.
 */
package com.amap.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.android.location.module.UpTunnelManager;
import com.amap.android.location.proxy.NlpManagerProxy;
import com.amap.android.location.c.AmapFpsUtils;
import com.amap.android.location.c.LocationConstants;
import com.amap.android.location.c.LocationHelper;
import com.amap.location.stats.LocationSelector;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task2.TaskConfig;
import com.autonavi.minimap.adiu.crypto.TextEncoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 网络定位管理类。
 * 调用NetworkLocationManager.getLocation(AmapFPS oFPS, long timeout)，由用户传入指纹结构体；
 * 调用NetworkLocationManager.requestLocationUpdates(long interval, LocationListener listener)，设置更新间隔，通过回调监听获取位置；
 */
public class NetworkLocationManager {
    /**
     * Used whenever a requested timeout is outside (0, 60000] ms; for example, 0 or 90000 becomes
     * 10000.
     */
    public static final long GET_LOCATION_TIMEOUT_DEFALT = 10000;

    /**
     * 结果状态code，表示成功
     */
    public static final int LOCATION_RESULT_CODE_OK = 0;
    /**
     * 结果状态code，表示失败
     */
    public static final int LOCATION_RESULT_CODE_FAIL = -1;
    /**
     * 结果状态code，表示指纹信息错误
     */
    public static final int LOCATION_RESULT_CODE_FPS_ERROR = -2;
    /**
     * 结果状态code，表示指纹信息转化错误。
     */
    public static final int LOCATION_RESULT_CODE_FPS_TRANSFORM_ERROR = -3;
    /**
     * 结果状态code，表示定位功能不可用
     */
    public static final int LOCATION_RESULT_CODE_LOCATION_PROVIDER_DISABLE = -4;

    /**
     * 结果状态code，表示指纹无效
     */
    public static final int LOCATION_RESULT_CODE_FPS_INVALID = -5;

    /**
     * 定位结果状态说明。
     */
    private String statusMessage = "";

    /**
     * 通知上报key
     */
    private String lastLocationKey;
    /**
     * 通知上报时间
     */
    private long lastLocationTime;

    /**
     * 获取定位实例对象。
     */
    public static synchronized NetworkLocationManager getInstance(Context context, AmapConfig config) {
        // Later calls return the first instance and ignore their arguments.
        if (instance == null) {
            instance = new NetworkLocationManager(context, config);
        }
        return instance;
    }

    // 获取位置实例
    private static NetworkLocationManager instance;

    /**
     * 获取在线定位。
     * @param timeoutInMilliseconds 超时时间。
     * @return Location成功时，返回Location不为null。
     * @deprecated
     */
    @Deprecated
    public synchronized Location getLocation(long timeoutInMilliseconds) {
        // Passes no accuracy floor and returns null on timeout, unlike getCurrentLocation(long),
        // which wraps null into a failure Location.
        return requestLocation(timeoutInMilliseconds, 0);
    }

    // 根据配置初始化
    private NetworkLocationManager(Context context, AmapConfig config) {
        if (context == null) {
            throw new RuntimeException("NetworkLocationManager getInstance context is null");
        }

        if (config == null) {
            throw new RuntimeException("NetworkLocationManager param config is null");
        }

        // Kept after validation because setUUID checks it.
        productName = config.productName;
        if (TextUtils.isEmpty(productName) || (!productName.equalsIgnoreCase(AmapConfig.PRODUCT_HONOR)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_HUAWEI)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_MI)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_SAMSUNG)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_VIVO)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_OPPO))) {
            throw new RuntimeException("NetworkLocationManager param productName is error!");
        }

        appContext = context.getApplicationContext();
        NlpManagerProxy.getInstance().init(appContext, config);

        // If registration fails, providerEnabled is re-read only while initialized is false, that
        // is, until refreshState first succeeds.
        try {
        	// 注册定位开关变化的事件
            context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        } catch (Exception e) {
        }

        // If reading the config throws here, initialized stays false and each request retries the
        // read.
        refreshState();
    }

    private String productName;
    private Context appContext;
    /**
     * True until the first engine-collected request and again after destroy; it is passed to the
     * proxy with those requests.
     */
    private boolean firstRequest = true;
    /**
     * Starts as true, so requests go ahead when the config has not been read successfully.
     */
    private boolean providerEnabled = true;
    private Location lastLocation;
    private LocationListener locationListener;
    /**
     * Replaced by each blocking request; the callback counts down whichever latch is current.
     */
    private CountDownLatch locationLatch;
    private boolean initialized = false;

    
    /**
     * 主动请求数据
     * @param aTimeout 超时时间。
     * @param aMinAccuracy 精度。
     * @return Location
     */
    private Location requestLocation(long aTimeout, int aMinAccuracy) {
        if (!initialized) {
            refreshState();
        }
        // With location off, returns at once with code -4 instead of waiting.
        if (!providerEnabled) {
            Location loc = new Location(LocationManager.NETWORK_PROVIDER);
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_LOCATION_PROVIDER_DISABLE, "");
            return loc;
        }

        long timeout = aTimeout;
        // 如果timeout大于60S或不大于0，给默认值10S
        if (timeout > 60000 || timeout <= 0) {
            timeout = GET_LOCATION_TIMEOUT_DEFALT;
        }

        // Cleared so an earlier result cannot pass for this one; statusMessage stays "time out"
        // unless a callback runs.
        lastLocation = null;
        statusMessage = "time out";
        locationLatch = new CountDownLatch(1);
        // Submitted only after the new latch exists, so even an immediate callback finds a latch
        // to release.
        NlpManagerProxy.getInstance().requestLocation(0, locationCallback, firstRequest, aMinAccuracy);
        try {
            // Returns on the first non-null result or at the timeout; the await result and
            // interruptions are ignored, and lastLocation tells the two cases apart.
            locationLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the callback is withdrawn even if the wait throws.
            NlpManagerProxy.getInstance().removeRequest(locationCallback);
        }

        // Set after any engine-collected request, including one that timed out.
        firstRequest = false;

        // Null on timeout.
        return lastLocation;
    }

    /**
     * 提供给上层注册可被回调的监听器对象.
     * @param minTime 最小更新时间, 发起位置获取的频率。
     * @param listener 位置更新 监听器。
     */
    public synchronized void requestLocationUpdates(long minTime, LocationListener listener) {
        // The listener is stored before the request, so the first callback can already reach it;
        // it is kept even when location is off and nothing is requested.
        locationListener = listener;
        if (!initialized) {
            refreshState();
        }

        if (providerEnabled) {
            // minTime is narrowed to int before being sent.
            NlpManagerProxy.getInstance().requestLocation((int) minTime, locationCallback, firstRequest, 0);
        }

        firstRequest = false;
    }

    /**
     * 提供给上层，用来移除注册了的监听器对象实例
     * @param listener 位置更新 监听器。
     */
    public synchronized void removeUpdates(LocationListener listener) {
        // Ignores its argument and clears whichever listener is set.
        locationListener = null;
        NlpManagerProxy.getInstance().removeRequest(locationCallback);
    }

    /**
     * 停止位置的获取，并释放资源。
     */
    public synchronized void destroy() {
        firstRequest = true;

        NlpManagerProxy.getInstance().stopLocating();
    }

    /**
     * 获取一次位置。
     * @param fps 位置指纹AmapFPS对象。
     * @param timeout 超时时间间隔。
     * @return Location对象。
     * @deprecated
     */
    @Deprecated
    public synchronized Location getLocation(AmapFPS fps, long timeout) {
        return requestFpsLocation(fps, timeout, 0);
    }

    private Location requestFpsLocation(AmapFPS fps, long aTimeout, int aMinAccuracy) {
        // Created up front to carry a failure code; the checks run in order -4, -2, -3, -5 before
        // any request is sent.
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        if (!initialized) {
            refreshState();
        }
        if (!providerEnabled) {
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_LOCATION_PROVIDER_DISABLE, "");
            return loc;
        }

        // check fps info
        if (!AmapFpsUtils.hasSufficientSignals(fps)) {
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_FPS_ERROR, "");
            return loc;
        }
        FpsRecord rec = AmapFpsUtils.transformFps(fps);
        if (rec == null) {
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_FPS_TRANSFORM_ERROR, "");
            return loc;
        }

        // 判断指纹是否有效
        if (!LocationSelector.hasEnoughData(rec)) {
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_FPS_INVALID, "");
            return loc;
        }

        long timeout = aTimeout;
        if (timeout > 60000 || timeout <= 0) {
            timeout = GET_LOCATION_TIMEOUT_DEFALT;
        }

        lastLocation = null;
        statusMessage = "time out";
        locationLatch = new CountDownLatch(1);
        // Sends the converted record with the accuracy floor; firstRequest is neither passed nor
        // changed on this path.
        NlpManagerProxy.getInstance().requestLocationWithCallback(rec, locationCallback, aMinAccuracy);
        try {
            locationLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }

        // After a timeout, carries code -1 and statusMessage, which is still "time out" unless a
        // callback ran without producing a location.
        if (lastLocation == null) {
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_FAIL, statusMessage);
            return loc;
        }
        return lastLocation;
    }

    /**
     * 获取一次位置。
     * @param oFPS 位置指纹AmapFPS对象。
     * @param timeOut 超时时间间隔。
     * @param locTime 唯一性key。
     * @return Location对象。
     * @deprecated
     */
    @Deprecated
    public synchronized Location getLocation(AmapFPS oFPS, long timeOut, String locTime) {
        boolean enter = false;
        // Uses the same time-and-key throttle as GeocodeManager, keyed by lastLocationKey and
        // lastLocationTime.
        if (!TextUtils.isEmpty(locTime) && !locTime.equals(lastLocationKey)) {
            enter = true;
        }

        long currentTime = System.currentTimeMillis();
        if (LocationConstants.defaultTimeout >= 0) {
            // 超过间隔或key变化时记录本次调用
            if (currentTime - lastLocationTime > LocationConstants.defaultTimeout || enter) {
                LogHolder.write(300008, (new StringBuilder()).append(System.currentTimeMillis()).append(",").append(locTime).toString().getBytes());
                lastLocationKey = locTime;
                lastLocationTime = currentTime;
            }
        }

        // The nested synchronized call re-enters the monitor this thread already holds and uses
        // accuracy 0.
        return getLocation(oFPS, timeOut);
    }

    /**
     * 更新离线定位开关。
     */
    public synchronized void updateOffLocEnable(boolean offLocEnable) {
        // Ignored while location is off, so the proxy's setEnabled is not called then.
        if (providerEnabled) {
            NlpManagerProxy.getInstance().setEnabled(offLocEnable);
        }
    }

    /**
     * 获取adiu
     */
    public String getAdiu() {
        // Built from "@1_" plus HeaderConfig's brand and passed through TextEncoder.
        return TextEncoder.encode("@1_" + HeaderConfig.getBrand());
    }

    /**
     * 设置外联UUID。
     * @param uuid 外联UUID。
     */
    public void setUUID(String uuid) {
        // Stored only for the two product values tested here; for the others the UUID is dropped,
        // and getUUID returns whatever HeaderConfig already holds.
        if ("huaweisdk".equalsIgnoreCase(productName) || "honorsdk".equalsIgnoreCase(productName)) {
            HeaderConfig.setExtraInfo(uuid);
        }
    }

    /**
     * 获取外联UUID。
     * @return 返回外联UUID。
     */
    public String getUUID() {
        return HeaderConfig.getExtraInfo();
    }

    /**
     * 获取当前sdk版本号
     */
    public static String getVersion() {
        return "3.0.19";
    }

    /**
     * 根据传入的位置指纹获取高精度位置。
     * @param fps AmapFPS对象。
     * @param timeInMilliseconds 超时时间。
     * @return Location对象。
     */
    public synchronized Location getCurrentLocation(AmapFPS fps, long timeInMilliseconds) {
        return requestFpsLocation(fps, timeInMilliseconds, 0);
    }

    /**
     * 根据传入的位置指纹获取低精度位置。
     * @param fps AmapFPS对象。
     * @param timeInMilliseconds 超时时间。
     * @param acc 精度，最小为1000。
     * @return Location对象。
     */
    public synchronized Location getCoarseLocation(AmapFPS fps, long timeInMilliseconds, int acc) {
        // Floors acc at 1000: 500 becomes 1000 and 3000 stays 3000.
        return requestFpsLocation(fps, timeInMilliseconds, Math.max(acc, 1000));
    }

    /**
     * 根据传入的位置指纹获取低精度位置。
     * @param fps AmapFPS对象。
     * @param timeInMilliseconds 超时时间。
     * @return Location对象。
     */
    public synchronized Location getCoarseLocation(AmapFPS fps, long timeInMilliseconds) {
        return requestFpsLocation(fps, timeInMilliseconds, 1000);
    }

    /**
     * 由定位引擎自行采集，获取高精度位置。
     * @param timeInMilliseconds 超时时间。
     * @return Location对象。
     * <p> 当结果为null时，返回Network定位类型并带有失败码的Location。
     */
    public synchronized Location getCurrentLocation(long timeInMilliseconds) {
        // 由引擎进行采集
        Location loc = requestLocation(timeInMilliseconds, 0);
        // Wraps a timeout into a network-provider Location with code -1 and the last status
        // message.
        if (loc == null) {
            // 默认用Network的定位类型
            loc = new Location(LocationManager.NETWORK_PROVIDER);
            AmapFpsUtils.setResultInfo(loc, LOCATION_RESULT_CODE_FAIL, statusMessage);
        }
        return loc;
    }

    /**
     * 由定位引擎自行采集，获取低精度位置。
     * @param timeInMilliseconds 超时时间。
     * @param acc 精度，最小为1000。
     * @return Location对象，可能为null。
     */
    public synchronized Location getCoarseLocation(long timeInMilliseconds, int acc) {
        // 由引擎进行采集
        return requestLocation(timeInMilliseconds, Math.max(acc, 1000));
    }

    /**
     * 由定位引擎自行采集，获取低精度位置。
     * @param timeInMilliseconds 超时时间。
     * @return Location对象，可能为null。
     */
    public synchronized Location getCoarseLocation(long timeInMilliseconds) {
        // 由引擎进行采集
        return requestLocation(timeInMilliseconds, 1000);
    }

    /**
     * Shared by blocking, fingerprint and listener requests, so each result reaches whichever of
     * them is waiting or registered.
     */
    private TaskConfig locationCallback = new TaskConfig(1) {
        @Override
        public void execute(TaskRequest rec, FpsRecord fps) {
            // report
            UpTunnelManager.reportLocatorResult(rec);

            // Reverse-geocode behaviour follows the LocationConstants flags at the moment each
            // result arrives.
            Location loc = LocationHelper.toLocation(rec, LocationConstants.needReverseGeo, // CHECKSTYLE IGNORE
                    LocationConstants.reverseGeoToAddress); // CHECKSTYLE IGNORE

            /* 反馈每一次位置的结果 */
            NlpManagerProxy.getInstance().deliverSignal(rec);

            // Updated before the null check on loc, so a result that fails conversion still
            // changes the message reported after a timeout.
            if (fps != null) {
                statusMessage = fps.sensorValues.encode(false);
            } else {
                statusMessage = "";
            }
            // Only a non-null location counts as success; it releases the current latch, even when
            // it comes from a periodic request, and is passed to the listener.
            if (loc != null) {
                lastLocation = loc;
                AmapFpsUtils.setResultInfo(lastLocation, LOCATION_RESULT_CODE_OK, statusMessage);
                // The latch is null until the first blocking request has run.
                if (locationLatch != null) {
                    locationLatch.countDown();
                }
                // Null after removeUpdates, so later results reach only blocking waits.
                if (locationListener != null) {
                    locationListener.onLocationChanged(loc);
                }
            }
        }
    };

    // 定位开关变化时刷新状态
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        public void onReceive(Context _context, Intent aIntent) {
            // Marked before the refresh, so even if the refresh throws, the lazy refreshes in
            // request methods stop after the first broadcast.
            initialized = true;
            refreshState();
        }
    };

    /**
     * 根据配置启动或停止定位。
     */
    private void refreshState() {
        try {
            // Assigned before start or stop, so requests already see the new switch state if
            // either call throws.
            providerEnabled = AppHub.getInstance().getLocationConfig().isLocationEnabled();
            if (providerEnabled)
                NlpManagerProxy.getInstance().startLocating();
            else
                NlpManagerProxy.getInstance().stopLocating();

            // Reached only when the read and the start or stop call succeed.
            initialized = true;
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    /**
     * 调用此函数通知数据上报
     */
    public void feedback() {
        // Delegates to UpTunnelManager.uploadIfDue.
        UpTunnelManager.uploadIfDue();
    }

    public boolean onSendExtraCommand(String command, Bundle bundle) {
        // Every extra command, whatever its name, goes to handleSubwayEvent, and its boolean
        // result is returned unchanged.
        return NlpManagerProxy.getInstance().handleSubwayEvent(command, bundle);
    }
}
