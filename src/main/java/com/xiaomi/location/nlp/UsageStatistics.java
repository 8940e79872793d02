/*
 * Counts location outcomes in memory, carries the counts across a shutdown or reboot, and serves
 * stored usage records and failed-location rows for upload. Counter updates take lock. A receiver
 * registered in the constructor saves a snapshot to the nlp_record_for_shutdown preferences, and
 * restoreShutdownCounts adds that snapshot back once and clears it. Provider and source counters
 * move only while NlpConfig reports fused upload on, while the offline, Wi-Fi and loc-info
 * counters always move. Statistics and upload times live in the usage_time preferences, and
 * loadStoredRecords refreshes the upload time on each call.
 */
package com.xiaomi.location.nlp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.db.FLocationEntry;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.log.LocalLog;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.ErrorReporter;
import com.xiaomi.location.provider.OneTrackInit;
import com.xiaomi.location.provider.ProviderCodes;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsageStatistics {
    /**
     * Created on the first getInstance call with that call's Context.
     */
    private static UsageStatistics instance;

    /**
     * Holds the request and remove lines from logRequestChange in memory only; dump prints them.
     */
    private LocalLog logBuffer = new LocalLog(500);//存储到内存里

    private Context context;
    /**
     * Guards each counter update made by the count and add methods.
     */
    private final Object lock;
    /**
     * The three preference handles are null after a failed open, and each accessor retries the
     * open once before giving up.
     */
    private SharedPreferences networkPrefs;
    private SharedPreferences shutdownPrefs;
    private SharedPreferences usagePrefs;
    //存储定位成功总数
    private int metokSuccessCount = 0;
    //Metok 第一层运营商定位成功总数
    private int systemCount = 0;
    //Metok 第一层运营商定位失败总数
    private int systemFailCount = 0;
    //Metok 存储的缓存的成功总数
    private int cacheSuccessCount = 0;
    //Metok 数据库的成功总数
    private int databaseSuccessCount = 0;
    //Metok 服务端的成功总数
    private int serverSuccessCount = 0;
    //Metok 第一层运营商腾讯定位成功总数
    private int tencentCount = 0;
    //Metok 第一层运营商腾讯定位失败总数
    private int tencentFailCount = 0;
    //Metok 第一层运营商百度定位成功总数
    private int baiduCount = 0;
    //Metok 第一层运营商百度定位失败总数
    private int baiduFailCount = 0;
    //Metok 第一层运营商高德定位成功总数
    private int amapCount = 0;
    //Metok 第一层运营商高德定位失败总数
    private int amapFailCount = 0;
    //Metok 端侧离线定位
    private int offlineSuccess = 0;
    private int offlineFail = 0;
    private int offlineNull = 0;
    //Metok wifi扫描统计
    private int wifiCount = 0;
    private int wifiStartCount = 0;
    private int wifiTimeoutCount = 0;

    private int locInfoNoValidCount = 0;
    private int locInfoNoCloneCount = 0;
    private int wifiRepeatCount = 0;

    /**
     * elapsedRealtime of the last ErrorReporter call from countProviderFailure. Because it starts
     * at 0, no report goes out while the device has been up for 180000 ms or less.
     */
    private long lastLogTime = 0;

    private UsageStatistics(final Context context) {
        this.context = context;
        OneTrackInit.init(context);
        //数据使用来源
        openNetworkPrefs();
        //关机存储的数据
        openShutdownPrefs();
        openUsagePrefs();

        lock = new Object();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);

        // On ACTION_SHUTDOWN or ACTION_REBOOT, the current counter values are read and written
        // synchronously as one snapshot.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, final Intent arg1) {
                if (Intent.ACTION_SHUTDOWN.equals(arg1.getAction()) ||
                        Intent.ACTION_REBOOT.equals(arg1.getAction())) {
                    //将成功查询次数，成功次数，失败次数，百度、腾讯、高德的定位次数
                    saveShutdownCounts(metokSuccessCount, systemCount, systemFailCount,
                            baiduCount, amapCount, tencentCount, baiduFailCount, amapFailCount, tencentFailCount,
                            serverSuccessCount, cacheSuccessCount, databaseSuccessCount, offlineSuccess,
                            offlineFail, offlineNull, wifiCount, wifiStartCount, wifiTimeoutCount, locInfoNoValidCount,
                            locInfoNoCloneCount, wifiRepeatCount);
                }
            }
        };

        // API 33 and above need an explicit export flag. RECEIVER_NOT_EXPORTED keeps other apps
        // from sending to this receiver, while the system shutdown and reboot broadcasts still
        // arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }

        //保存定位失败数据
        FailLocationDb.init(context);
        //统计时间
        if (0 == getStatisticsTime()) {
            setStatisticsTime(System.currentTimeMillis());
        }
        //是否上传
        if (0 == getUploadTime()) {
            setUploadTime(System.currentTimeMillis());
        }
    }

    /**
     * Later calls ignore their Context argument and return the object built by the first call.
     */
    public static UsageStatistics getInstance(final Context context) {
        if (instance == null) {
            instance = new UsageStatistics(context);
        }
        return instance;
    }

    /**
     * Call once after construction to fold the saved snapshot into the live counters. The snapshot
     * is cleared after loading, so a second call adds nothing.
     */
    public void restoreShutdownCounts() {
        loadShutdownCounts();
    }

    /**
     * Adds one to the total success count and, for source 0, 1 or 2, to the cache, database or
     * server count; any other source raises only the total. Example: source 1 passed twice raises
     * both the total and databaseSuccessCount by 2.
     */
    public void countSuccessSource(int source) {
        try {
            if (!NlpConfig.getInstance().isFusedUpload()) return;
            synchronized (lock) {
                //存储定位成功总数
                metokSuccessCount++;

                if (source == 0) {
                    cacheSuccessCount++;
                } else if (source == 1) {
                    databaseSuccessCount++;
                } else if (source == 2) {
                    serverSuccessCount++;
                }
            }
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "umc e :", e);
        }
    }

    /**
     * systemCount rises on every call, and one per-provider counter rises for the names "b", "a"
     * or "t"; other names raise only systemCount. A null name throws after systemCount has already
     * moved, and the catch logs it.
     */
    public void countProviderSuccess(String name) {
        try {
            if (!NlpConfig.getInstance().isFusedUpload()) return;
            synchronized (lock) {
                //Metok 第一层运营商定位成功总数
                systemCount++;

                if (name.equals("b")) {//百度定位.
                    baiduCount++;
                } else if (name.equals("a")) {//高德定位
                    amapCount++;
                } else if (name.equals(("t"))) {//腾讯定位
                    tencentCount++;
                }
            }
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "asc e :", e);
        }
    }

    public void countProviderFailure(String name, int code, String reason) {
        // Reports at most one failure per 180000 ms of elapsedRealtime, whatever the fused-upload
        // switch says. Calls at 500000 and 600000 report only the first.
        if (SystemClock.elapsedRealtime() - lastLogTime > 180000) {
            lastLogTime = SystemClock.elapsedRealtime();
            // Without internet capability, the caller's reason is replaced so the report names the
            // local network.
            if (!ConnectivityMonitor.getInstance().hasInternetCapability()) {
                reason = " Local network error";
            }
            ErrorReporter.report(1, ProviderCodes.getProviderId(name) + ", errorCode: " + code + ", errorInfo:" + reason);
        }
        try {
            if (!NlpConfig.getInstance().isFusedUpload()) return;
            // Mirrors countProviderSuccess: systemFailCount always rises, plus the counter
            // matching the name's letter.
            synchronized (lock) {
                //Metok 第一层运营商定位失败总数
                systemFailCount++;
                if (name.equals("b")) {//百度定位
                    baiduFailCount++;
                } else if (name.equals("a")) {//高德定位
                    amapFailCount++;
                } else if (name.equals(("t"))) {//腾讯定位
                    tencentFailCount++;
                }
            }
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "asc e :", e);
        }
    }

    /**
     * 1 counts a success, 0 an empty result and -1 a failure; any other value changes nothing.
     * These counters ignore the fused-upload switch.
     */
    public void countOfflineResult(int s) {
        synchronized (lock) {
            if (s == 1) {
                offlineSuccess++;
            } else if (s == 0) {
                offlineNull++;
            } else if (s == -1) {
                offlineFail++;
            }
        }
    }

    /**
     * Adds the given number rather than one, so a negative count lowers the total.
     */
    public void addWifiCount(int count) {
        synchronized (lock) {
            wifiCount += count;
        }
    }

    public void countWifiStart() {
        synchronized (lock) {
            wifiStartCount++;
        }
    }

    public void countWifiTimeout() {
        synchronized (lock) {
            wifiTimeoutCount++;
        }
    }

    public void countLocInfoNoValid() {
        synchronized (lock) {
            locInfoNoValidCount++;
        }
    }

    public void countWifiRepeat() {
        synchronized (lock) {
            wifiRepeatCount++;
        }
    }

    public void countLocInfoNoClone() {
        synchronized (lock) {
            locInfoNoCloneCount++;
        }
    }

    /**
     * Records a line such as request[pkg] from model ,content[ws] when request is 1, and the same
     * line with remove for any other value. Nothing is recorded while fused upload is off.
     */
    public void logRequestChange(String model, long interval, String package_name, int request, String nlp_worksource) {
        String s = "";
        if (!NlpConfig.getInstance().isFusedUpload()) return;
        if (request == 1) {
            s = "request";
        } else {
            s = "remove";
        }
        logBuffer.append3(interval, s + "[" + package_name + "] from " + model + " ,content[" + nlp_worksource + "]");
    }

    //获取存储的数据，并更新上传时间
    public JSONArray loadStoredRecords() {
        // The upload time is refreshed before reading, so it moves even when there is nothing to
        // return.
        setUploadTime(System.currentTimeMillis());
        JSONArray arr = new JSONArray();
        Object o;
        if (networkPrefs == null) {
            openNetworkPrefs();
        }
        if (networkPrefs == null) {
            // Preferences that cannot be opened give an empty array, not null.
            return arr;
        }
        try {
            //获取所有的存储数据
            Map<String, ?> all = networkPrefs.getAll();
            if (all.isEmpty()) {
                return arr;
            }
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                o = entry.getValue();
                String info = o.toString();
                if (info != null && !info.isEmpty()) {
                    // Every single quote becomes a double quote before JSONObject parses the
                    // value, so entries written with single-quoted keys and strings parse as JSON.
                    info = info.replaceAll("'", "\"");
                    JSONObject o1 = new JSONObject(info);
                    arr.put(o1);
                }
            }
        } catch (Exception e) {
            // A value that fails to parse ends the loop, and the objects already added stay in the
            // returned array.
            Logger.error("LocationUsageNLP", "und e :", e);
        }
        return arr;
    }

    //清空存储的信息
    public void clearStoredRecords() {
        try {
            if (networkPrefs == null) {
                openNetworkPrefs();
            }
            if (networkPrefs == null) {
                return;
            }
            SharedPreferences.Editor editor = networkPrefs.edit();
            editor.clear();
            // commit writes synchronously, so the cleared file is stored when this returns.
            editor.commit();
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "cnp e :", e);
        }
    }

    /**
     * Reads every failure row, unordered, into an object with keys im, oa and data, where data is
     * an array of nname, ecode and ts items. With no rows, or on any error, the result is an empty
     * object, and the helper is released in finally to pair with the open.
     */
    public JSONObject buildFailLocationReport() {
        LocationDbHelper dbHelper;
        JSONObject root = new JSONObject();
        try {
            dbHelper = LocationDbHelper.open(context);
            List<FLocationEntry> list = dbHelper.getFlocationDao().query(dbHelper, null, null, null, null, null, null, null);
            if (list != null && list.size() > 0) {
                JSONArray data = new JSONArray();
                // The device identifiers are fetched only when at least one row exists.
                String imei = DeviceUtils.getImei();
                String oaid = DeviceUtils.getOaid(context);
                for (FLocationEntry fEntry : list) {
                    JSONObject item = new JSONObject();
                    item.put("nname", fEntry.getName());
                    item.put("ecode", fEntry.getErrorCode());
                    item.put("ts", fEntry.getTimestamp());
                    data.put(item);
                }
                root.put("im", imei);
                root.put("oa", oaid);
                root.put("data", data);
            } else {
                Logger.error("LocationUsageNLP", "no fail location so far!");
            }
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "upload flocation error:" + e);
        } finally {
            LocationDbHelper.release();
        }
        return root;
    }

    public void clearFailLocations() {
        LocationDbHelper dbHelper;
        try {
            dbHelper = LocationDbHelper.open(context);
            // A null selection deletes every failure row. Errors are logged and swallowed, and the
            // helper is always released.
            dbHelper.getFlocationDao().delete(dbHelper, null, null);
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "upload flocation error:" + e);
        } finally {
            LocationDbHelper.release();
        }
    }

    /**
     * Returns 0 when the key was never written or the preferences cannot be opened.
     */
    public long getStatisticsTime() {
        if (usagePrefs == null) {
            openUsagePrefs();
        }
        if (usagePrefs == null) {
            return 0;
        }
        return usagePrefs.getLong("statisticsTime",0);
    }

    /**
     * Same fallback as getStatisticsTime: 0 for an absent key or unopenable preferences.
     */
    public long getUploadTime() {
        if (usagePrefs == null) {
            openUsagePrefs();
        }
        if (usagePrefs == null) {
            return 0;
        }
        return usagePrefs.getLong("uploadTime",0);
    }

    //记录来源
    private void openNetworkPrefs() {
        // A failure leaves networkPrefs null, which callers treat as nothing stored after one
        // retry.
        try {
            networkPrefs =
                    context.getSharedPreferences(
                            "network_location",
                            Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "nlp get pre fail e:" + e.toString());
            networkPrefs = null;
        }
    }

    //查看关机存储信息
    private void openShutdownPrefs() {
        // A failure leaves shutdownPrefs null; saveShutdownCounts and clearShutdownPrefs retry the
        // open, and loadShutdownCounts returns at once.
        try {
            shutdownPrefs =
                    context.getSharedPreferences(
                            "nlp_record_for_shutdown", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "shutdown get pre fail e:" + e.toString());
            shutdownPrefs = null;
        }
    }

    //记录当前时间和上传时间
    private void openUsagePrefs() {
        try {
            usagePrefs = context.getSharedPreferences("usage_time", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "usage get pre fail e:" + e.toString());
            usagePrefs = null;
        }
    }

    //设置当前的时间
    private void setStatisticsTime(long time) {
        if (usagePrefs == null) {
            openUsagePrefs();
        }
        if (usagePrefs == null) {
            return;
        }
        // The write is skipped when the preferences cannot be opened, and commit blocks until the
        // value is stored.
        try {
            SharedPreferences.Editor editor = usagePrefs.edit();
            editor.putLong("statisticsTime", time);
            editor.commit();
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "setTime e :", e);
        }
    }

    //设置当前的上传时间
    private void setUploadTime(long time) {
        if (usagePrefs == null) {
            openUsagePrefs();
        }
        if (usagePrefs == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = usagePrefs.edit();
            editor.putLong("uploadTime", time);
            editor.commit();
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "setTime e :", e);
        }
    }

    //加载关机的次数
    private void loadShutdownCounts() {
        try {
            // Returns without reopening when the handle is null, and without touching any counter
            // when the snapshot is empty.
            if (shutdownPrefs == null) {
                return;
            }
            // Each stored value is added to the live counter rather than replacing it, so counts
            // made before the restore survive. Every key must match the one written in
            // saveShutdownCounts exactly, including locinfonclonecount.
            Map<String, ?> all = shutdownPrefs.getAll();
            if (all.isEmpty()) {
                return;
            }
            //Metok 定位成功总数添加上关机时的成功总数
            metokSuccessCount += shutdownPrefs.getInt("metoksuccesscount", 00);
            //Metok 第一层运营商的成功总数添加上关机时的成功总数
            systemCount += shutdownPrefs.getInt("systemcount", 0);
            //Metok 第一层运营商定位失败总数添加上关机时的失败总数
            systemFailCount += shutdownPrefs.getInt("systemfailcount", 0);

            //百度定位相关类型得到的数据
            baiduCount += shutdownPrefs.getInt("baiducount", 0);
            amapCount += shutdownPrefs.getInt("amapcount", 0);
            tencentCount += shutdownPrefs.getInt("tencentcount", 0);

            baiduFailCount += shutdownPrefs.getInt("baidufailcount", 0);
            amapFailCount += shutdownPrefs.getInt("amapfailcount", 0);
            tencentFailCount += shutdownPrefs.getInt("tencentfailcount", 0);
            serverSuccessCount += shutdownPrefs.getInt("serversuccesscount", 0);
            cacheSuccessCount += shutdownPrefs.getInt("cachesuccesscount", 0);
            databaseSuccessCount += shutdownPrefs.getInt("databasesuccesscount", 0);
            offlineSuccess += shutdownPrefs.getInt("offlinesuccess", 0);
            offlineFail += shutdownPrefs.getInt("offlinefail", 0);
            offlineNull += shutdownPrefs.getInt("offlinenull", 0);
            wifiCount += shutdownPrefs.getInt("wificount", 0);
            wifiStartCount += shutdownPrefs.getInt("wifistartcount", 0);
            wifiTimeoutCount += shutdownPrefs.getInt("wifitimeoutcount", 0);
            locInfoNoValidCount += shutdownPrefs.getInt("locinfonovalidcount", 0);
            locInfoNoCloneCount += shutdownPrefs.getInt("locinfonclonecount", 0);
            wifiRepeatCount += shutdownPrefs.getInt("wifirepeatcount", 0);
            // Clearing after the adds keeps a later call from counting the same snapshot twice.
            clearShutdownPrefs();
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "cnr e: ", e);
        }
    }

    //关机的存储数据
    private void saveShutdownCounts(int metokSuccessCount, int systemCount, int systemFailCount,
                                    int baiduCount, int amapCount, int tencentCount,
                                    int baiduFailCount, int amapFailCount, int tencentFailCount,
                                    int serverSuccessCount, int cacheSuccessCount, int databaseSuccesscount,
                                    int offlineSuccess, int offlineFail, int offlineNull,
                                    int wifiCount, int wifiStartCount, int wifiTimeoutCount,
                                    int locInfoNoValidCount, int locInfoNoCloneCount,
                                    int wifiRepeatCount) {
        // The parameters shadow the fields of the same names and hold the values read when the
        // broadcast arrived.
        if (shutdownPrefs == null) {
            openShutdownPrefs();
        }
        if (shutdownPrefs == null) {
            return;
        }
        try {
            //存储成功的总数的成功数，失败总数，百度，高德，腾讯的定位数量。
            SharedPreferences.Editor editor = shutdownPrefs.edit();
            //metok 定位成功总数
            editor.putInt("metoksuccesscount", metokSuccessCount);
            //Metok 第一层运营商成功总数
            editor.putInt("systemcount", systemCount);
            //Metok 第一层运营商定位失败总数
            editor.putInt("systemfailcount", systemFailCount);

            //百度得到的成功数量
            editor.putInt("baiducount", baiduCount);
            //高德得到的成功数量
            editor.putInt("amapcount", amapCount);
            //腾讯得到的成功数量
            editor.putInt("tencentcount", tencentCount);

            //百度得到的失败数量
            editor.putInt("baidufailcount", baiduFailCount);
            //高德得到的失败数量
            editor.putInt("amapfailcount", amapFailCount);
            //腾讯得到的失败数量
            editor.putInt("tencentfailcount", tencentFailCount);
            editor.putInt("serversuccesscount", serverSuccessCount);
            editor.putInt("cachesuccesscount", cacheSuccessCount);
            editor.putInt("databasesuccesscount", databaseSuccesscount);
            editor.putInt("offlinesuccess", offlineSuccess);
            editor.putInt("offlinefail", offlineFail);
            editor.putInt("offlinenull", offlineNull);
            editor.putInt("wificount", wifiCount);
            editor.putInt("wifistartcount", wifiStartCount);
            editor.putInt("wifitimeoutcount", wifiTimeoutCount);
            editor.putInt("locinfonovalidcount", locInfoNoValidCount);
            editor.putInt("locinfonclonecount", locInfoNoCloneCount);
            editor.putInt("wifirepeatcount", wifiRepeatCount);
            // commit writes synchronously, so the snapshot is stored before onReceive returns.
            editor.commit();

            Logger.debug(
                    "LocationUsageNLP",
                    "insert sd." + "shutdown"
                            + ", metokCount : "
                            + metokSuccessCount
                            + "  systemCount "
                            + systemCount);
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "slbs : e :", e);
        }
    }

    //清理关机的存储信息
    private void clearShutdownPrefs() {
        if (shutdownPrefs == null) {
            openShutdownPrefs();
        }
        if (shutdownPrefs == null) {
            return;
        }
        try {
            // The whole file is emptied with commit, so a restore in the same process finds no
            // keys afterward.
            SharedPreferences.Editor editor = shutdownPrefs.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            Logger.error("LocationUsageNLP", "csp e :", e);
        }
    }

    /**
     * Always prints the work source log. Counters are printed only when LocationSdk.logDebug is
     * set and the source mode is NLP or TNLP.
     */
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("  worksource info:");
        logBuffer.dump(fd, writer, args);
        if (!LocationSdk.logDebug) return;
        if (!(LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode())
                && !(LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode()))
            return;
        writer.println("  statistics count:");
        writer.println("    metoksuccesscount:" + metokSuccessCount
                + "; systemcount:" + systemCount
                + "; systemfailcount:" + systemFailCount
                + "; baiducount:" + baiduCount
                + "; amapcount:" + amapCount
                + "; tencentcount:" + tencentCount
                + "; baidufailcount:" + baiduFailCount
                + "; amapfailcount:" + amapFailCount
                + "; tencentfailcount:" + tencentFailCount
                + "; serversuccesscount:" + serverSuccessCount
                + "; cachesuccesscount:" + cacheSuccessCount
                + "; databasesuccesscount:" + databaseSuccessCount
                + "; offlinesuccess:" + offlineSuccess
                + "; offlinefail:" + offlineFail
                + "; offlinenull:" + offlineNull
                + "; wificount:" + wifiCount
                + "; wifistartcount:" + wifiStartCount
                + "; wifitimeoutcount:" + wifiTimeoutCount
                + "; locinfonovalidcount:" + locInfoNoValidCount
                + "; locinfonclonecount:" + locInfoNoCloneCount
                + "; wifirepeatcount:" + wifiRepeatCount);
    }

    public void release() {
    }
}
