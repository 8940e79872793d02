/*
 * Samples the barometric pressure sensor for at most one window per time slot and keeps recent
 * readings for an average. start registers the listener, schedules stop on its own handler thread
 * after 20 minutes and records the slot key in the sensor preferences; stop unregisters the
 * listener and clears the samples. Readings go into a static map keyed by elapsedRealtime, shared
 * by every instance and read by the static getAveragePressure, which keeps only samples from the
 * last 3000 ms.
 */
package com.xiaomi.location.sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PressureCollector implements SensorEventListener {

    /**
     * A reading that arrives in the same millisecond as an earlier one replaces it.
     */
    private static Map<Long, Float> pressures = new ConcurrentHashMap<>();

    /**
     * Age limit in milliseconds; samples older than this are pruned.
     */
    private static final long MIN_EXPIRED_TIME = 3000;
    private static final long MAX_SAVE_COUNT = 100;
    /**
     * 1200000 ms, the 20-minute cap on one collection window.
     */
    private static final long SENSOR_TIME_OUT = 1200000;
    private static final String SP_COLLECT_TIME = "config_collect_time";

    private Sensor pressureSensor;
    private Context context;
    private SensorManager sensorManager;
    private Handler handler;
    private boolean collecting;
    private SharedPreferences prefs;
    private String collectDate; //每个时段仅收集一次

    public PressureCollector(Context context) {
        this.collecting = false;
        this.context = context;
        HandlerThread hLooperThread = new HandlerThread("metoknlp_pressure_collector");//线程名称，有标示作用
        hLooperThread.start();
        handler = new Handler(hLooperThread.getLooper());
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Without the sensor, start and stop return at once.
        if (pressureSensor == null) {
            Logger.debug("SensorCollector", "do not support pressure sensor");
        }
        loadPrefs(); // the slot an earlier start stored
    }

    public void start() {
        if (pressureSensor == null) {
            return;
        }
        Logger.debug("SensorCollector", "isCollecting = " + collecting);
        //判断是否已经在搜集
        if (collecting) {//返回true,代表正在收集
            return;
        }
        // hasCollectedToday returns false when the stored key equals the current slot, so a second
        // start in that slot returns here.
        if (!hasCollectedToday()) {//返回false,代表已收集
            return;
        }
        Logger.debug("SensorCollector", "pressure collect start");
        //如果没有收集,就注册监听
        sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        //等待一段时间,进行定时,保证自动关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, SENSOR_TIME_OUT);

        //添加到SharedPreferences里面
        String currDate = todayKey();//格式化时间
        // The in-memory collectDate already blocks a restart in this process, while apply writes
        // the file in the background.
        collectDate = currDate;
        saveCollectDate(collectDate);//添加到SharedPreferences里面

        //保证同一个时间段收集标志,就认为该时间段已经收集过
        collecting = true;
    }

    public void stop() {
        if (pressureSensor == null) {
            return;
        }
        Logger.debug("SensorCollector", "isCollecting = " + collecting);
        if (collecting) {
            Logger.debug("SensorCollector", "pressure collect start");
            collecting = false;
            //注销监听
            sensorManager.unregisterListener(this);
            //清空集合
            pressures.clear();
        }
    }

    /**
     * Example: samples 1000.0 and 1002.0, both newer than 3000 ms, give 500.0 + 501.0 = 1001.0. If
     * pruning empties the map, the loop does not run and 0.0 is returned without any division by
     * zero.
     */
    public static double getAveragePressure() {
        int size = pressures.size();
        if (size == 0) {
            Logger.debug("SensorCollector", "getCurrentPressure size = 0");
            return 0.0f;
        }
        removeStaleSamples();
        double pressure = 0.0f;
        size = pressures.size();
        for (Map.Entry<Long, Float> p : pressures.entrySet()) {
            pressure += (p.getValue() / size);
        }
        Logger.debug("SensorCollector", "getCurrentPressure size = " + size + "\tpressure = " + pressure);
        return pressure;
    }

    //监听获取的值
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // Pruning only once more than 100 samples are held bounds the map without scanning on
            // every event.
            if (pressures.size() > MAX_SAVE_COUNT) {//获取数量,删除过期的
                removeStaleSamples();
            }
            //开机后经过的时间
            long time = SystemClock.elapsedRealtime();
            //放到数组里面,TIME,气压
            pressures.put(time, event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do.
    }

    private void loadPrefs() {
        try {
            this.prefs = context.getSharedPreferences("sensor", Context.MODE_PRIVATE);
            // With nothing stored the key is "0", which has no dash and so never matches a slot
            // key.
            collectDate = prefs.getString(SP_COLLECT_TIME, "0");
        } catch (Exception e) {
            Logger.error("SensorCollector", "get pre fail e:" + e.toString());
            this.prefs = null;
        }
    }

    //删除过期的数据
    private static void removeStaleSamples() {
        long now = SystemClock.elapsedRealtime();
        //获取集合所有的数据
        Iterator<Map.Entry<Long, Float>> it = pressures.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Float> entry = it.next();
            //当前的值和集合的数据差值,大于3000,证明过期,就删除.
            if (Math.abs(now - entry.getKey()) > MIN_EXPIRED_TIME) {//最小过期时间(毫秒)
                it.remove();
            }
        }
    }

    //判断是否已经收集
    private boolean hasCollectedToday() {
        String today = todayKey();
        if (collectDate != null && collectDate.equals(today)) {
            Logger.debug("SensorCollector", "start failed, today has done");
            return false;
        } else {
            return true;
        }
    }

    private void saveCollectDate(String date) {
        // Retries the open once; if it still fails, the slot is kept only in memory and is lost on
        // restart.
        if (this.prefs == null) {
            loadPrefs();
        }
        if (this.prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_COLLECT_TIME, date);
        editor.apply();
    }

    //按每六个小时划分
    private static String todayKey() {
        Date date = new Date();
        String collectDate = DeviceUtils.formatDate(date);
        // The slot is (hour + 3) / 6 % 4 in local time: hours 3 to 8 give 1, 9 to 14 give 2 and 15
        // to 20 give 3, while 0 to 2 and 21 to 23 both give 0, so early morning and late evening
        // of the same date share one key.
        int hour = (date.getHours() + 3) / 6 % 4;
        StringBuffer todayKey = new StringBuffer().append(collectDate).append("-")
                .append(hour);
        return todayKey.toString();
    }
}
