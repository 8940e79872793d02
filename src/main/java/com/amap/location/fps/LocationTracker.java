package com.amap.location.fps;

import com.amap.location.cache2.LocationHistoryCache;
import com.amap.location.client.RequestDataBuilder;
import com.amap.location.locres.LocationInfo2;
import com.amap.location.locres.LocationScanner;
import com.amap.location.offline2.OfflineLocationManager;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.task.Job;
import com.amap.location.support.task2.Callback;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.util.PeakTimes;
import com.amap.location.support.wifi.WifiInfo2;
import com.autonavi.a.a.a.c.b.protocol.ProtocolCodec;
import com.autonavi.a.a.a.f.a.base.types.Position;
import com.autonavi.codec.converter.ResponseConverter;
import com.autonavi.location.sdk.core.request.model.config.SdkConfig;
import com.autonavi.response.ResponseData;
import com.autonavi.wifi.version.ResultStatus;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The online locator: owns the LocationScheduler and is its scanner. Each round's fingerprint goes
 * RequestDataBuilder → ProtocolCodec → the gateway → ResponseConverter; when the server gives no
 * position the memory cache (the last online fix for the same access points), else the offline
 * engine answers. Requests come in through
 * the Callback that NlpController registers.
 */
public class LocationTracker implements Callback, LocationScanner {
    /** The locate path, relative to the server URL setting. */
    static final String URL = "/amap/location/locate";

    private LocationInfo info;
    private final LocationScheduler scheduler;
    private TaskRequest lastResult;
    /** The memory cache: the last online fix and the access points it was located from. */
    private TaskRequest cached;
    private Set<Long> cachedMacs = new HashSet<Long>();

    public LocationTracker(LocationInfo info) {
        this.info = info;
        scheduler = new LocationScheduler(info);
        updateInfo(info);
    }

    /** The cloud "nl" node: its peak times and random count, kept as CloudConfig clears them without it. */
    public static void applyConfig(JSONObject nl) {
        if (nl != null) {
            PeakTimes.savePeakTimes("nl_peaktime_key", nl.optString("peaktime", ""));
            PeakTimes.setCount("nl_randomtime_key", nl.optInt("randomtime", 0));
        }
    }

    public void start() {
        scheduler.start();
    }

    public void stop() {
        scheduler.stop();
    }

    public void updateInfo(LocationInfo info) {
        this.info = info;
        if (info.holder == null) {
            info.holder = new LocationInfo.Holder();
        }
        info.holder.scanner = this;
        scheduler.setParams(info);
    }

    /** One fingerprint located at once; the task is answered with the result (null when none). */
    public void dispatch(FpsRecord record, TaskConfig task, int retryType) {
        task.execute(locate(record), record);
    }

    @Override
    public void scan(LocationInfo2 state, FpsRecord record) {
        scheduler.collect(state, locate(record), record);
    }

    @Override
    public void onStart(TaskConfig task) {
        scheduler.removeRequest(task);
    }

    @Override
    public void onSuccess(TaskConfig task, Job job, Map<String, String> extra) {
        scheduler.addRequest(task, false, job);
    }

    @Override
    public void onFailure(TaskConfig task, boolean progress, Job job) {
        scheduler.addRequest(task, progress, job);
    }

    private TaskRequest locate(FpsRecord record) {
        OfflineLocationManager offline = OfflineLocationManager.getInstance();
        Set<Long> macs = new HashSet<Long>();
        for (WifiInfo2 wifi : record.wifiList) {
            macs.add(wifi.mac);
        }
        TaskRequest result = locateOnline(record);
        if (result != null) {
            offline.recordLocation(record, result, null);
            cached = result;
            cachedMacs = macs;
        } else if (cached != null && !macs.isEmpty() && cachedMacs.equals(macs)) {
            result = new TaskRequest("network");
            result.set(cached);
            result.setSourceTag("mem");
        } else if (offline.isAvailable()) {
            result = offline.locate(record, false, lastResult);
        }
        if (result != null && result.isValid()) {
            lastResult = result;
            LocationHistoryCache.getInstance().addRecord(result);
        }
        return result;
    }

    private TaskRequest locateOnline(FpsRecord record) {
        try {
            SdkConfig config = new SdkConfig();
            RequestDataBuilder.build(config, record, null, null, info.packageName, info.deviceId, info.appKey,
                    false, false, true, 0, 0);
            GatewayRequest request = new GatewayRequest();
            request.fillHeaders();
            request.url = SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "") + URL;
            request.body = ProtocolCodec.getInstance().encodeRequest(ProtocolCodec.getInstance().buildRequest(config)).getBody();
            GatewayResponse response = AppHub.getGateway().requestSync(request);
            if (response == null || response.statusCode != 200 || response.bodyBytes == null) {
                return null;
            }
            com.autonavi.location.service.protocol.positioning.model.response.ResponseData raw =
                    new com.autonavi.location.service.protocol.positioning.model.response.ResponseData();
            raw.setContent(response.bodyBytes);
            ResponseData data = ResponseConverter.getInstance().convertResponse(ResponseConverter.getInstance().decode(raw));
            if (data.getResultCode() != ResultStatus.SUCCESS || data.getWifiList() == null || data.getWifiList().isEmpty()) {
                return null;
            }
            Position position = data.getWifiList().get(0);
            TaskRequest result = new TaskRequest("network");
            result.setLatitude(position.getLat());
            result.setLongitude(position.getLon());
            result.setAccuracy(position.getRadius());
            result.setTime(System.currentTimeMillis());
            result.setElapsedRealtimeNanos(AppHub.getClock().elapsedRealtime() * 1000000L);
            result.setAddress(data.getAddress());
            result.setSourceTag("new");
            return result.isValid() ? result : null;
        } catch (Exception e) {
            Logger.reportError(e);
            return null;
        }
    }
}
