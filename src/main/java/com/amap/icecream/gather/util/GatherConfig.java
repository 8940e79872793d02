/*
 * Holds the gathering configuration as static fields and fills them from a JSON object whose
 * settings sit under the key ice_gather. parseConfig copies the required name, id and version,
 * then optional scalar settings that keep their current value when absent, then the stgy strategy
 * and apsUpTunnel tunnel objects, and finally replaces the collector list with the output of
 * parseCollectors. Because tunnel is set before parseCollectors runs, a type 7 collector entry
 * becomes a collector only while no tunnel has been parsed. Fields are shared by all callers
 * without locking; only the collector list is a concurrent list.
 */
package com.amap.icecream.gather.util;

import com.amap.icecream.gather.collectorinfo.ApsLocatorColInfo;
import com.amap.icecream.gather.collectorinfo.BluetoothColInfo;
import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.icecream.gather.collectorinfo.FpsColInfo;
import com.amap.icecream.gather.collectorinfo.NmeaColInfo;
import com.amap.icecream.gather.collectorinfo.SensorColInfo;
import com.amap.icecream.gather.collectorinfo.SensorInfo;
import com.amap.icecream.gather.collectorinfo.StgyInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatherConfig {
    // 采集文件上传路径
    public static String path = "";
    // 每次最多上传文件数量
    public static int uploadCount = 5;
    // 每次文件最大大小
    public static int maxFileSize = 65000;

    // 是否采电池信息
    public static boolean batteryEnabled = false;

    // 采集名称
    public static String name = "";
    // 采集ID
    public static int gatherId = 190000;
    // 采集版本号
    public static String version = "";

    // 采集时长
    public static int duration = 0;
    // 采集距离
    public static int distance = 0;

    // 采集速度上下限
    public static int speedHigh = 0;
    public static int speedLow = 0;

    // 采集间隔时间
    public static int interval = -1;

    public static int cacheSize = -1;

    // 冷却时间
    public static int cooldown = 3*60;

    // aps上传配置
    public static CollectorInfo tunnel;

    // 采集配置列表
    public static List<CollectorInfo> collectors
            = new CopyOnWriteArrayList<CollectorInfo>();

    // 升采策略
    public static StgyInfo strategy;

    public static String apiUrl = "";

    /**
     * Prefixes the configured name, so a name of abc gives ice_gather_abc.
     */
    public static String getGatherName() {
        return "ice_gather_" + name;
    }

    /**
     * Returns false when ice_gather is missing or any step throws, for example when name, id or
     * ver is absent or ice_gather is not an object. Fields assigned before the failing step keep
     * their new values.
     */
    public static boolean parseConfig(JSONObject json) {
        try {
            if (!json.has("ice_gather")) {
                return false;
            }

            JSONObject data = json.optJSONObject("ice_gather");

            // 采集名称
            name = data.getString("name");

            // 采集部分的唯一id
            gatherId = data.getInt("id");

            // 采集部分的版本号
            version = data.getString("ver");

            // 公共配置字段
            path = data.optString("path", path);
            // Unlike its neighbours, battery falls back to false rather than to the current value,
            // so an absent key switches it off.
            batteryEnabled = data.optBoolean("battery", false);
            cooldown = data.optInt("cd", cooldown);
            interval = data.optInt("interval", interval);
            speedHigh = data.optInt("lspeedH", speedHigh);
            speedLow = data.optInt("lspeedL", speedLow);
            distance = data.optInt("ldis", distance);
            duration = data.optInt("ltime", duration);
            uploadCount = data.optInt("uploads", uploadCount);

            // When stgy or apsUpTunnel is absent, the strategy or tunnel from an earlier parse
            // stays in place.
            JSONObject stgy = data.optJSONObject("stgy");
            if (stgy != null) {
                strategy = new StgyInfo(stgy);
            }

            JSONObject tunnelJson = data.optJSONObject("apsUpTunnel");
            if (tunnelJson != null) {
                tunnel = parseTunnel(tunnelJson);
            }

            // The list is cleared and refilled in place, so references to collectors held
            // elsewhere see the new entries.
            collectors.clear();
            collectors.addAll(parseCollectors(data));
        } catch (Exception e) {
            Logger.warn("ice_gather",
                    "云控配置异常:" + e.getMessage() + "," + (json == null ? "null" : json.toString()));
            return false;
        }
        return true;
    }

    // 解析配置
    public static List<CollectorInfo> parseCollectors(JSONObject data) {
        // Builds one CollectorInfo per entry of the col array, chosen by its type field, and sets
        // type, size (default 20) and reserved (from signal, default 0) on each. Entries that
        // produce no object are skipped. A missing col array yields an empty list, and an
        // exception returns the entries built before it.
        List<CollectorInfo> collectors = new ArrayList<CollectorInfo>();
        try {
            JSONArray array = data.optJSONArray("col");

            if (array != null) {
                for (int k = 0; k < array.length(); k++) {
                    JSONObject singleconf = array.getJSONObject(k);

                    CollectorInfo colinfo = null;

                    int type = singleconf.optInt("type");

                    int size = singleconf.optInt("size", 20);

                    int isReserved = singleconf.optInt("signal", 0);

                    // A type 8 entry becomes a collector only when its sensor array has at least
                    // one element, because colinfo is assigned inside the loop.
                    if (type == 8) {
                        SensorColInfo sensorcol = new SensorColInfo();
                        JSONArray sensors = singleconf.getJSONArray("sensor");
                        for (int j = 0; j < sensors.length(); j++) {
                            JSONObject s = sensors.getJSONObject(j);
                            SensorInfo sensor = new SensorInfo();
                            sensor.sensorType = s.optInt("type");
                            sensor.sensorFrequency = s.optInt("frequecy");
                            // 换算为采样间隔（微秒）
                            if (sensor.sensorFrequency != 0) {
                                // For example a frequecy of 50 gives 1000000 / 50 = 20000, while a
                                // frequecy of 0 is left as 0, which avoids a division by zero.
                                sensor.sensorFrequency = 1000 * 1000 / sensor.sensorFrequency;
                            }
                            sensor.event = s.optInt("event");
                            sensor.isCache = s.optBoolean("cache");
                            sensorcol.colSensorList.add(sensor);
                            colinfo = sensorcol;
                        }
                    } else if(type == 4){
                        NmeaColInfo nmeaColInfo = new NmeaColInfo();
                        colinfo = nmeaColInfo;
                        nmeaColInfo.nmea = singleconf.optString("nmea",
                                nmeaColInfo.nmea);
                    }else if(type == 7) {
                        // Once a tunnel came from apsUpTunnel or an earlier parse, type 7 entries
                        // leave colinfo null and are dropped.
                        if(tunnel == null) {
                            colinfo = parseTunnel(singleconf);
                        }
                    }else if (type == 9) {
                        BluetoothColInfo bluetoothColInfo = new BluetoothColInfo();
                        colinfo = bluetoothColInfo;
                    } else if(type == 12 || type == 13){
                        FpsColInfo fpsColInfo = new FpsColInfo();
                        colinfo = fpsColInfo;
                        fpsColInfo.isPassive = singleconf.optBoolean("passive",
                                fpsColInfo.isPassive);
                        fpsColInfo.frequency = singleconf.optLong("frequency",
                                fpsColInfo.frequency);
                    } else {
                        // Any other type, including a missing type read as 0, gets a plain
                        // CollectorInfo.
                        colinfo = new CollectorInfo();
                    }

                    if (colinfo == null) {
                        continue;
                    }
                    colinfo.type = type;
                    colinfo.size = size;
                    colinfo.reserved = isReserved;
                    collectors.add(colinfo);
                }
            }

            return collectors;
        } catch (Exception e) {
            Logger.warn("ice_gather",
                    "云控配置异常:" + e.getMessage() + "," + (data == null ? "null" : data.toString()));
            return collectors;
        }
    }

    // 解析aps上传配置
    private static CollectorInfo parseTunnel(JSONObject collector) {
        // Starts from the defaults of a new ApsLocatorColInfo. Each string key overrides its
        // default only when present and non-empty per LocationFormatter.isEmpty, while interval
        // keeps the default only when absent or not numeric.
        ApsLocatorColInfo tunnel = new ApsLocatorColInfo();

        String protocolVer = collector.optString("ver", tunnel.protocalVer);
        if (LocationFormatter.isEmpty(protocolVer) == false) {
            tunnel.protocalVer = protocolVer;
        }

        String apsSrc = collector.optString("src", tunnel.apsSrc);
        if (LocationFormatter.isEmpty(apsSrc) == false) {
            tunnel.apsSrc = apsSrc;
        }

        String license = collector.optString("license", tunnel.license);
        if (LocationFormatter.isEmpty(license) == false) {
            tunnel.license = license;
        }

        tunnel.intervalTime = collector.optInt("interval", tunnel.intervalTime);
        return tunnel;
    }
}
