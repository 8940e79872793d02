/*
 * Keeps the offline location store filled by downloading positions from a server. Wi-Fi events
 * from WifiMonitor are posted to OfflineHandler on the given looper, where each scan adds weighted
 * sightings of one BSSID to pendingWifiStats, and flushWifiStats persists these as strategies
 * about every five minutes. Two one-shot RTC alarms, armed by scheduleAlarms and re-armed after
 * each run, make AlarmReceiver start background threads. One thread downloads positions for the
 * stored BSSIDs and then deletes the strategies it served; the other posts the last cached
 * location once a week to fetch nearby data. Both downloads parse the reply in saveOfflineJson,
 * which encrypts each position through LocationCache and saves the batch, and both need a
 * Wi-Fi-type active network, setting a retry flag that the next Wi-Fi connect message acts on when
 * none is present.
 */
package com.xiaomi.location.offline2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.xiaomi.location.common.bluetooth.CellMonitor;
import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.db.LocationOfflineStrategy;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.HttpsUtils;
import com.xiaomi.location.common.util.NetworkUtils;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.UsageStatistics;
import com.xiaomi.location.client.LocationCacheWrapper;
import com.xiaomi.location.offline.OfflineDataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线Provider
 */
public class OfflineLocationProvider {

    private static final String TAG = "LocationOfflineProvider";

    /**
     * Alarm action for the periodic Wi-Fi download, which onReceive checks against the
     * configurable interval.
     */
    private static final String ACTION_TIME_DOWNLOAD = "miui.action.metoknlp.TIME_DOWNLOAD";

    /**
     * Alarm action for the weekly offline data download.
     */
    private static final String ACTION_TIME_DOWNLOAD_OFFLINE = "miui.action.metoknlp.TIME_DOWNLOAD_OFFLINE";

    /**
     * Base URL for both server requests, combined with a different path for each by
     * HttpsUtils.buildRequestUrl.
     */
    private static final String decodedBase = Coder.base64Decode(
        "aHR0cHM6Ly9nZW9mZW5jZS5zeXMubWl1aS5jb20=");

    /**
     * Created lazily on the first getInstance call; later calls return the same object and ignore
     * their arguments.
     */
    private static OfflineLocationProvider instance;

    /**
     * 等待同步策略时，先临时放置
     * <p>
     * key: bssid, 密文
     */
    private Map<String, LocationOfflineStrategy> pendingWifiStats = new HashMap<>();

    /**
     * handler
     */
    private OfflineHandler handler;

    /**
     * 上下文
     */
    private Context context;

    /**
     * WIfi扫描监听
     */
    private WifiScanListener wifiScanListener;

    /**
     * 最新WIFI
     */
    private WifiInfo2 latestWifi;

    /**
     * lock
     */
    private final Object lock = new Object();

    /**
     * Broadcast intents for the two alarms; scheduleAlarms cancels and re-sets them, so start5
     * must run before it.
     */
    private PendingIntent timeDownloadIntent;
    private PendingIntent offlineDownloadIntent;

    /**
     * Time of the last flushWifiStats; handleWifiScanDone flushes at once when more than five
     * minutes have passed since then.
     */
    private long lastSaveTime;
    /**
     * Time of the last started Wi-Fi download, and below it the interval in force at that alarm;
     * downloadIntervalMillis starts at 0, so the first alarm after start always downloads.
     */
    private long lastDownloadTime;
    private long downloadIntervalMillis;
    /**
     * Held only in memory and starting at 0, so the first offline alarm after the process starts
     * always downloads.
     */
    private long lastOfflineDownloadTime;

    /**
     * Set when a download couldn't run or failed; the next Wi-Fi connect message then starts that
     * download again on a new thread.
     */
    private boolean wifiRetryPending;
    private boolean offlineRetryPending;

    private OfflineLocationProvider(Context ctx, Looper looper) {
        handler = new OfflineHandler(looper);
        context = ctx;

        // Starting the save clock at construction means a scan within the first five minutes only
        // queues a delayed flush.
        lastSaveTime = System.currentTimeMillis();

        wifiScanListener = new WifiScanListener();
    }

    public static OfflineLocationProvider getInstance(Context context, Looper looper) {
        if (instance == null) {
            instance = new OfflineLocationProvider(context, looper);
        }

        return instance;
    }

    /**
     * 启动
     */
    public void start5() {
        // 监听WIFI连接和扫描
        WifiMonitor.getInstance().addListener(wifiScanListener);

        // 注册alarm receiver
        Intent alarmIntent = new Intent(ACTION_TIME_DOWNLOAD);
        int flags = DeviceUtils.addPendingIntentFlag(0, true);

        // Both PendingIntents use request code 0; their different actions keep them distinct, so
        // cancelling one leaves the other in place.
        timeDownloadIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
        BroadcastReceiver receiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter(ACTION_TIME_DOWNLOAD);
        context.registerReceiver(receiver, filter);

        Intent alarmOfflineIntent = new Intent(ACTION_TIME_DOWNLOAD_OFFLINE);
        offlineDownloadIntent = PendingIntent.getBroadcast(context, 0, alarmOfflineIntent,
                DeviceUtils.addPendingIntentFlag(0, true));
        BroadcastReceiver receiverOffline = new AlarmReceiver();
        IntentFilter filterOffline = new IntentFilter(ACTION_TIME_DOWNLOAD_OFFLINE);
        context.registerReceiver(receiverOffline, filterOffline);

        // 启动alarm
        scheduleAlarms();
    }

    /**
     * Converts the configured hours to milliseconds, e.g. 24 gives 86,400,000 ms; while no next
     * device time is stored (0), it uses one hour instead.
     */
    private long getDownloadIntervalMillis() {
        int intervalHour = NlpConfig.getInstance().getOfflineDownloadIntervalHours();
        long intervalMillis = intervalHour * 3600 * 1000;
        if (NlpConfig.getInstance().getDeviceTime() == 0) {
            intervalMillis = DateUtils.HOUR_IN_MILLIS;
        }
        return intervalMillis;
    }

    private void scheduleAlarms() {
        // With offline location off, nothing is cancelled or set, so alarms set earlier stay in
        // place.
        if (!NlpConfig.getInstance().isOfflineLocation()) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before setting keeps a single pending alarm per intent even when
        // scheduleAlarms runs repeatedly.
        am.cancel(timeDownloadIntent);

        long intervalMillis = 10 * DateUtils.SECOND_IN_MILLIS;

        long currentTime = System.currentTimeMillis();
        long nextTime = NlpConfig.getInstance().getDeviceTime();
        // Uses the stored next download time when it lies in the future, otherwise fires 10 s from
        // now; onReceive stores now plus the interval before starting the download, so the re-arm
        // after a run lands one interval later.
        if (nextTime == 0 || (currentTime >= nextTime)) {
            nextTime = currentTime + intervalMillis;
        }

        am.set(AlarmManager.RTC, nextTime, timeDownloadIntent);

        am.cancel(offlineDownloadIntent);

        long intervalOfflineMillis = 15 * DateUtils.SECOND_IN_MILLIS;
        // An unset or already past offline time fires 15 s from now.
        long nextOfflineTime = NlpConfig.getInstance().getDeviceOfflineTime();
        if (nextOfflineTime == 0 || (currentTime >= nextOfflineTime)) {
            nextOfflineTime = currentTime + intervalOfflineMillis;
        }
        am.set(AlarmManager.RTC, nextOfflineTime, offlineDownloadIntent);
    }

    /**
     * 定位更新
     */
    private void downloadWifiLocations() {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context, connMgr);
        // Only a Wi-Fi-type active network counts; otherwise wifiRetryPending makes the next Wi-Fi
        // connect message run this method again.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            wifiRetryPending = true;
            Logger.warn(TAG, "update failed, wait retry");
            LocationCacheWrapper.getInstance().clearCache();
            return;
        }

        wifiRetryPending = false;
        StringBuilder closedKeys = new StringBuilder();

        List<LocationOfflineStrategy> strategies;
        // Holding lock keeps handleWifiScanDone from adding counts between the flush and the
        // query, so the query includes the sightings just flushed.
        synchronized (lock) {
            // 合并统计
            flushWifiStats();

            // 统计wifi数量
            trimCache();

            // 查询缓存中超过一定次数的bssid
            strategies = OfflineDataHelper.getInstance().queryStrategies(context, 1, 100);
        }

        // 如果缓存中没有bssid，则获取最近连接的WIFIbssid
        if (strategies.size() == 0) {
            // The strategies list stays empty in this case, so the loop below does nothing and no
            // strategy is deleted.
            downloadLatestWifi();
        }

        int reqCount = 0;
        int okCount = 0;

        for (LocationOfflineStrategy strategy : strategies) {

            // Sent as the radius field of each request.
            int adjustRate = 20;
            // 每50次请求，等待一次
            if (reqCount >= 50) {
                // reqCount climbs to 50 over the first 50 strategies; the 51st then sleeps 300 ms
                // and resets it, so the pauses come before the 51st, 102nd and so on.
                reqCount = 0;
                try {
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                }
            } else {
                ++reqCount;
            }

            String encryptBssid = strategy.getCacheId();
            String decryptBssid;
            try {
                // Strategies store the BSSID encrypted; one that can't be decrypted or decrypts to
                // nothing is skipped and stays stored.
                decryptBssid = Coder.decryptWithKey("YOUR_CACHE_KEY", encryptBssid);
            } catch (Exception e) {
                continue;
            }

            if (decryptBssid == null || decryptBssid.isEmpty()) {
                continue;
            }

            // 下载云端离线定位
            // 没有数据，重试5次
            String data = requestWifiLocation(decryptBssid, adjustRate);
            // Only "" (no network connection) is retried, with up to five more requests and so six
            // in all; after five empty retries retry equals 5 and the run stops with
            // wifiRetryPending set, while a success on a later attempt breaks out with retry below
            // 5.
            if ("".equals(data)) {
                int retry = 0;
                do {
                    data = requestWifiLocation(decryptBssid, adjustRate);

                    if (!"".equals(data)) {
                        break;
                    }
                    // 如果访问网络出错了，则重试
                } while (++retry != 5);

                if (retry == 5) {
                    wifiRetryPending = true;
                    Logger.error(TAG, "request wifis from server error!");
                    break;
                }
            }

            // 处理离线定位
            if (saveOfflineJson(data)) {
                // Only strategies whose reply was saved are added to closedKeys and later deleted.
                wifiRetryPending = false;
                // Builds a list like a,b, whose trailing comma is removed below before deletion.
                closedKeys.append(encryptBssid).append(",");
                ++okCount;
            } else {
                // 出现问题，则后面的不继续保存
                wifiRetryPending = true;
                // A null or unparsable reply makes saveOfflineJson return false, which ends the
                // loop and leaves the remaining strategies stored for the next run.
                Logger.error(TAG, "get wifi location has error,success num = " + okCount);
                break;
            }
        }

        // 清理临时缓存
        LocationCacheWrapper.getInstance().clearCache();

        // 清理缓存或者使用次数
        synchronized (lock) {
            // Deletes the served strategies in a single call that takes the comma-joined encrypted
            // ids, and does so under lock like the earlier flush and query.
            if (closedKeys.length() > 1) {
                char ch = closedKeys.charAt(closedKeys.length() - 1);
                if (ch == ',') {
                    closedKeys.deleteCharAt(closedKeys.length() - 1);
                    OfflineDataHelper.getInstance().deleteStrategies(context, closedKeys.toString());
                }
            }
        }
    }

    /**
     * 下载最新连接过的WIFI
     */
    private void downloadLatestWifi() {
        // Fallback for when no strategy is stored: it fetches data for the first entry of
        // WifiMonitor's list, ignores the save result and leaves both retry flags untouched.
        try {
            // 获取最新连接的WIFI，在下载
            List<WifiInfo2> list = WifiMonitor.getInstance().getWifiList(1, true);
            if (list == null || list.isEmpty() || list.get(0) == null) {
                return;
            }
            WifiInfo2 cache = list.get(0);

            String bssid = cache.bssid;
            if (bssid != null) {
                String data = requestWifiLocation(bssid, 20);
                saveOfflineJson(data);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "download cache wifi error:" + ex);
        }
    }

    /**
     * 更新离线数据
     */
    private void downloadOfflineData(Context context) {
        // Uses the field context for the system service; the context parameter only feeds the
        // request headers, and both callers pass the field.
        ConnectivityManager connMgr = (ConnectivityManager) this.context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(this.context, connMgr);
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            offlineRetryPending = true;
            Logger.warn(TAG, "down offline failed, wait retry");
            return;
        }

        offlineRetryPending = false;
        // Needs a location already held by LocationCacheWrapper; without one nothing is sent and
        // offlineRetryPending stays false.
        Location loc = LocationCacheWrapper.getInstance().getCachedLocation();
        if (loc != null) {
            try {
                JSONObject postJson = new JSONObject();

                JSONArray locJson = new JSONArray();
                // Coordinates go longitude first, the same order saveOfflineJson reads back from
                // each loc array.
                locJson.put(loc.getLongitude());
                locJson.put(loc.getLatitude());
                postJson.put("loc", locJson);

                String filter = "1-0-0";
                postJson.put("filter", filter);

                String encodeResultText = HttpsUtils.encryptText(postJson.toString());
                if (encodeResultText == null || encodeResultText.isEmpty()) {
                    return;
                }
                String getUrl = HttpsUtils.buildRequestUrl(decodedBase,
                        HttpsUtils.getLocDataPath(), encodeResultText);
                if (getUrl == null) {
                    return;
                }
                String resultJson = HttpsUtils.postAndDecode(getUrl,
                        encodeResultText, HttpsUtils.buildHeaders(context));
                // A reply that can't be saved leaves offlineRetryPending set for the next Wi-Fi
                // connect; encryption or URL failures return earlier and don't set it.
                offlineRetryPending = !saveOfflineJson(resultJson);
            } catch (Exception ex) {
                Logger.error(TAG, "offline data generate post data json error:" + ex);
            }
        }
    }

    /**
     * 通知provider 保存 json 到数据库
     */
    private boolean saveOfflineJson(String locations) {
        /**
         * 解析并保存到缓存表中
         */
        Map<String, byte[]> saveCache = new HashMap<>();
        try {
            // Parses cells and wifis into one map and then saves them in a single saveEntries
            // call; any exception, such as a cell without key or loc, discards the whole batch and
            // returns false.
            JSONObject json = new JSONObject(locations);

            Logger.debug(TAG, "save loc to offline:" + json.toString());
            if (json.has("cells")) {
                JSONArray cells = json.getJSONArray("cells");
                // Only the first 100 cells are used; each loc array is read as [longitude,
                // latitude], and a missing acc leaves -1.
                int count = Math.min(cells.length(), 100);
                for (int i = 0; i < count; i++) {
                    JSONObject cellJson = cells.getJSONObject(i);
                    String key = cellJson.getString("key");
                    JSONArray locJson = cellJson.getJSONArray("loc");
                    double lon = locJson.getDouble(0);
                    double lat = locJson.getDouble(1);
                    double acc = -1;
                    try {
                        acc = cellJson.getDouble("acc");
                    } catch (Exception ex) {
                        // ignore
                    }

                    Location loc = new Location("NETWORK");
                    loc.setLongitude(lon);
                    loc.setLatitude(lat);
                    loc.setAccuracy((float) acc);

                    LocationCache.CacheKey cacheKey = LocationCache.CacheKey.fromRawKey(key);
                    byte[] encrypted = LocationCache.encodeLocation(cacheKey, loc);
                    // Entries with the same hashed key overwrite each other, so the last one in
                    // the reply wins.
                    saveCache.put(cacheKey.key, encrypted);
                }
            }

            if (json.has("wifis")) {
                JSONArray wifis = json.getJSONArray("wifis");
                int count = Math.min(wifis.length(), 100);
                for (int i = 0; i < count; i++) {
                    JSONObject wifiJson = wifis.getJSONObject(i);
                    // optString gives "" for a missing bssid, so such an entry is stored under the
                    // hash of "WIFI" alone; a missing loc array makes optJSONArray return null,
                    // and the read below then fails the whole batch.
                    String key = wifiJson.optString("bssid");
                    wifiJson.optInt("frequency", -1);
                    JSONArray locJson = wifiJson.optJSONArray("loc");
                    double lon = locJson.getDouble(0);
                    double lat = locJson.getDouble(1);
                    double acc = -1;
                    try {
                        acc = wifiJson.getDouble("acc");
                    } catch (Exception ex) {
                        // ignore
                    }

                    Location loc = new Location("NETWORK");
                    loc.setLongitude(lon);
                    loc.setLatitude(lat);
                    loc.setAccuracy((float) acc);

                    // saved under the key form that CacheKey.fromWifi looks up
                    LocationCache.CacheKey cacheKey = LocationCache.CacheKey.fromRawKey("WIFI" + key);
                    byte[] encrypted = LocationCache.encodeLocation(cacheKey, loc);
                    saveCache.put(cacheKey.key, encrypted);
                }
            }

            OfflineDataHelper.getInstance().saveEntries(context, saveCache);
        } catch (Exception ex) {
            Logger.error(TAG, "save location cache error:" + ex);
            return false;
        }
        return true;
    }

    /**
     * 请求服务器wifi和base离线数据
     */
    private String requestWifiLocation(String bssid, int adjustRate) {
        JSONObject postJson = null;
        // Returns "" when neither Wi-Fi nor mobile is connected, which is the case
        // downloadWifiLocations retries; JSON, encryption or URL failures return null instead.
        if (!ConnectivityMonitor.getInstance().isWifiConnected()
                && !ConnectivityMonitor.getInstance().isMobileConnected()) {
            Logger.debug(TAG, "can't connect to network");
            return "";
        }

        try {
            postJson = new JSONObject();

            // 基站
            JSONArray cells = new JSONArray();
            CellTower cellTower = CellMonitor.getInstance().getCurrentCell();
            if (cellTower != null) {
                // currentCells holds the current cell's key when one is known and otherwise stays
                // an empty array.
                cells.put(cellTower.getCellKey());
            }
            postJson.put("currentCells", cells);

            // wifi
            postJson.put("bssid", bssid);

            // 范围
            if (adjustRate > 0) {
                // Non-positive rates fall back to a radius of 100; both callers pass 20.
                postJson.put("radius", adjustRate);
            } else {
                postJson.put("radius", 100);
            }

            JSONObject spareJson = new JSONObject();
            spareJson.put("level", "all");
            spareJson.put("detail", "all");
            postJson.put("spare", spareJson);
        } catch (Exception ex) {
            Logger.error(TAG, "generate post data json error" + ex);
            return null;
        }

        // 加密
        String encodeResultText = HttpsUtils.encryptText(postJson.toString());
        if (encodeResultText == null || encodeResultText.isEmpty()) {
            return null;
        }
        String getUrl = HttpsUtils.buildRequestUrl(decodedBase,
                HttpsUtils.getLocCellsPath(), encodeResultText);
        if (getUrl == null) {
            return null;
        }

        // The same encrypted text goes into the URL built above and into the POST body.
        String resultJson = HttpsUtils.postAndDecode(getUrl, encodeResultText,
                HttpsUtils.buildHeaders(context));
        return resultJson;
    }

    /**
     * handle
     */
    private class OfflineHandler extends Handler {

        public OfflineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while offline location is off, including the Wi-Fi connect
            // that drives retries; a dropped message 4 is not sent again, so periodic flushing
            // pauses as well.
            if (!NlpConfig.getInstance().isOfflineLocation()) {
                return;
            }

            // Message codes: 0 Wi-Fi connected with its WifiInfo2, 1 disconnected, 2 scan done, 3
            // ignored, 4 flush pending statistics.
            switch (msg.what) {
                case 0:
                    // WIFI接入
                    latestWifi = (WifiInfo2) msg.obj;

                    // Downloads run on new threads because they do blocking network work and
                    // sleep, which would stall this looper.
                    if (wifiRetryPending) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadWifiLocations();
                            }
                        }).start();
                    }

                    if (offlineRetryPending) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadOfflineData(context);
                            }
                        }).start();
                    }

                    break;
                case 1:
                    // WIFI断开
                    latestWifi = null;
                    break;
                case 2:
                    handleWifiScanDone();
                    break;
                case 3:
                    break;
                case 4:
                    flushWifiStats();
                    break;
                default:
                    Logger.warn(TAG, "wrong message type: " + msg.what);
                    break;
            }
        }
    }

    /**
     * WIFI 扫描监听
     */
    private class WifiScanListener implements WifiMonitor.WifiListener {

        @Override
        public void onConnected(WifiInfo2 wifiInfo) {
            // Posting to the handler keeps the updates of latestWifi and pendingWifiStats on the
            // looper thread.
            handler.obtainMessage(0, wifiInfo).sendToTarget();
        }

        @Override
        public void onDisconnected(WifiInfo2 disconnectedWifi) {
            handler.obtainMessage(1, disconnectedWifi).sendToTarget();
        }

        @Override
        public void onScanDone(List<WifiInfo2> wifiList, int event) {
            // Events 1 and 2 count as failed scans and are dropped; the scan list is not passed
            // on, because handleWifiScanDone reads latestWifi or WifiMonitor's list itself.
            boolean isScanError = (event == 1 || event == 2);
            if (isScanError) {
                return;
            }

            handler.sendEmptyMessage(2);
        }
    }

    private class AlarmReceiver extends BroadcastReceiver implements Runnable {
        /**
         * Each receiver instance is registered for one action, so its downloadType stays the same
         * across alarms; it is set before the thread starts so that run picks the matching
         * download.
         */
        private int downloadType;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NlpConfig.getInstance().isOfflineLocation()) {
                return;
            }

            String action = intent.getAction();
            long currentTime = System.currentTimeMillis();
            if (action.equals(ACTION_TIME_DOWNLOAD)) {
                long intervalMillis = getDownloadIntervalMillis();

                // Compares against the interval saved at the previous alarm: with 6 h, an alarm at
                // T downloads and stores T + 6 h, and an alarm at T + 1 h is skipped; the interval
                // is read from config again on every alarm.
                if (Math.abs(currentTime - lastDownloadTime) >= downloadIntervalMillis) {
                    lastDownloadTime = currentTime;
                    NlpConfig.getInstance().setDeviceTime(currentTime + intervalMillis);

                    // 更新离线数据
                    Logger.debug(TAG, "start download");
                    downloadType = 0;
                    new Thread(this).start();
                }

                downloadIntervalMillis = intervalMillis;
            } else if (action.equals(ACTION_TIME_DOWNLOAD_OFFLINE)) {
                // Allows at most one offline download per week since the last one; the next alarm
                // time is stored a week ahead before the thread starts.
                if (Math.abs(currentTime - lastOfflineDownloadTime)
                        >= DateUtils.WEEK_IN_MILLIS) {
                    lastOfflineDownloadTime = currentTime;
                    NlpConfig.getInstance().setDeviceOfflineTime(currentTime
                            + DateUtils.WEEK_IN_MILLIS);

                    // 更新网络定位数据
                    Logger.debug(TAG, "start download offline");
                    downloadType = 1;
                    new Thread(this).start();
                }
            }
        }

        @Override
        public void run() {
            if (downloadType == 0) {
                downloadWifiLocations();
            } else if (downloadType == 1) {
                downloadOfflineData(context);
            }
            // Runs after the download finishes and reads the next times stored by onReceive, so
            // both alarms are re-armed for the following interval.
            scheduleAlarms();
        }
    }

    /**
     * 合并数据
     */
    private void flushWifiStats() {
        synchronized (lock) {
            // Hands the pending sightings to OfflineDataHelper and then empties the map, so each
            // sighting is passed on once.
            OfflineDataHelper.getInstance().saveStrategies(context, pendingWifiStats, 10);
            lastSaveTime = System.currentTimeMillis();

            pendingWifiStats.clear();

            // The message is obtained before removeMessages, which only clears queued ones, so the
            // new message survives; sending it 300,000 ms later keeps flushing every five minutes
            // while the handler runs.
            Message locationMsg = handler.obtainMessage(4);
            handler.removeMessages(4);
            handler.sendMessageDelayed(locationMsg, 5 * 60 * 1000);
        }
    }

    /**
     * 合并数据，并且更新次数
     */
    private void handleWifiScanDone() {
        long currentTime = System.currentTimeMillis();
        try {
            // 被关注wifi
            String bssid;
            // 权重，被关注权重是缓存候选权重的5倍
            int adderBssid = 1;
            // A connected network weighs 5 per scan, otherwise the first entry of WifiMonitor's
            // list weighs 1; three scans while connected add 15 to that BSSID.
            if (latestWifi != null && !"".equals(latestWifi.bssid)) {
                // 将扫描到的特定关注的wifi值增加一定的倍数
                bssid = latestWifi.bssid;
                adderBssid = 5;
            } else {
                List<WifiInfo2> list = WifiMonitor.getInstance().
                        getWifiList(1, true);
                if (list.isEmpty() || list.get(0) == null) {
                    return;
                }

                bssid = list.get(0).bssid;
            }

            synchronized (lock) {
                String encryptBssid;
                try {
                    // Stats are keyed by the encrypted BSSID, matching the cache ids that
                    // downloadWifiLocations decrypts; a failed or null encryption drops this scan.
                    encryptBssid = Coder.encryptWithKey("YOUR_CACHE_KEY", bssid);
                } catch (Exception e) {
                    return;
                }

                if (encryptBssid == null) {
                    return;
                }

                // An existing pending record gains the weight, while a new one starts at the
                // weight with the scan time.
                if (pendingWifiStats.containsKey(encryptBssid)) {
                    LocationOfflineStrategy strategy = pendingWifiStats.get(encryptBssid);
                    strategy.setCount(strategy.getCount() + adderBssid);
                    pendingWifiStats.put(encryptBssid, strategy);
                } else {
                    LocationOfflineStrategy wifiStat = new LocationOfflineStrategy(
                            0L, encryptBssid, adderBssid, currentTime, 1);
                    pendingWifiStats.put(encryptBssid, wifiStat);
                }

                // More than 300,000 ms since the last save flushes now; otherwise a delayed flush
                // is queued only if none is pending, so repeated scans don't stack flush messages.
                if (Math.abs(currentTime - lastSaveTime) > 5 * 60 * 1000) {
                    handler.removeMessages(4);
                    flushWifiStats();
                } else {
                    if (!handler.hasMessages(4)) {
                        Message locationMsg = handler.obtainMessage(4);
                        handler.sendMessageDelayed(locationMsg, 5 * 60 * 1000);
                    }
                }
            }

        } catch (Exception ex) {
            Logger.error(TAG, "handleWifiScanDone" + ex);
        }
    }

    private void trimCache() {
        // Only counts stored strategies and reports the number to usage statistics; nothing is
        // removed, and a negative count is not reported.
        int c = OfflineDataHelper.getInstance().countStrategies(context, 1);
        if (c >= 0) {
            UsageStatistics.getInstance(context).addWifiCount(c);
        }
    }
}
