/*
 * Sends two kinds of encrypted HTTP POST requests to one service endpoint: it uploads a batch of
 * collected location strings and fetches a configuration that is written into LocationStore. Both
 * public methods build the same JSON envelope, encrypt the whole of it with AesCrypto and post it
 * to LocationClient.getServerUrl() plus the service path. The envelope holds a serverid object
 * naming the remote method and a param object of device fields from Build and DebugFlags. Each
 * method then reads the reply, inflating it when it is gzip-encoded, decrypts it, and treats it as
 * success only when flag and msgcode both read 0. Both methods are synchronized on the instance,
 * so calls made through getInstance() run one at a time. Network and parse failures are caught and
 * logged and are never thrown to the caller.
 */
package com.baidu.location.data;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.crypto.DebugFlags;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request opens and closes its own connection and keeps no fields of its own, so the only
 * shared state is the singleton itself and the LocationStore that syncGlobalConfig writes.
 */
public class NlpServiceClient {
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    /**
     * Appended to LocationClient.getServerUrl() to form the one endpoint both requests post to.
     * The method name inside the encrypted body, not the path, selects the operation.
     */
    private static final String SERVICE_PATH = "/client/opennlp/service";

    /**
     * Lazy holder: the JVM initializes this nested class, and so creates the instance, only on the
     * first getInstance() call. It runs that initialization once even when calls arrive at the
     * same time.
     */
    private static class InstanceHolder {
        private static NlpServiceClient INSTANCE = new NlpServiceClient();
    }
    /**
     * Returns the same instance on every call, and the synchronized methods lock on that instance.
     */
    public static NlpServiceClient getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * Never returns null and never throws. The map always holds all 17 keys: "state" and the int
     * flags as Integer, and the two time segments as String. The caller's casts rely on that.
     * "state" is the flag, or the msgcode when the flag is 0, so it is 0 only when both are.
     */
    private HashMap<String, Object> parseResponse(String result) {
        // Starts at -1 so that a reply that cannot be parsed as JSON gives state -1 rather than 0
        // and is not taken as success.
        int flag = -1;
        int msgcode = 0;
        int isOpenPassiveGps = 0;
        int isOpenPassiveWifi = 0;
        int isOpenPassiveOtherNlp = 0;
        int isOpenDeleted = 0;
        int wifiSimilarity = 0;
        int wifiExtractionInterval = 0;
        String wifiCollectionTimeSegment = "";
        int gpsSatelliteNum = 0;
        int gpsExtractionIntervalTime = 0;
        int gpsExtractionIntervalDistance = 0;
        String gpsCollectionTimeSegment = "";
        int isGpsCollectionImportantCity = 0;
        int maxOtherNlpNum = 0;
        int maxDayCollectionSize = 0;
        int maxDayReportSize = 0;
        int reportIntervalDays = 0;
        int isWifiCollectionImportantCity = 0;

        try {
            DebugLog.log("------------------------");
            // A string that is not a JSON object throws here, and the catch below leaves every
            // value at its starting default.
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 for a missing or non-numeric key, so a reply without flag or
            // msgcode reads them as 0.
            flag = jsonObject.optInt("flag");
            msgcode = jsonObject.optInt("msgcode");


            // Settings are taken only when both codes are 0. On any other reply every value stays
            // 0 or "". The caller then skips them and keeps its stored values.
            if (flag == 0 && msgcode == 0) {
                // A missing response, or one that is not an object, leaves every setting at 0 or
                // "" while state still becomes 0. The caller then applies those values, storing
                // for example a similarity of 0 and "0-24" for each time segment.
                JSONObject innerobj = jsonObject.optJSONObject("response");
                if (innerobj != null) {
                    // Each has() guard keeps the default when the key is absent, and a present but
                    // non-numeric value still reads as 0 through optInt.
                    if (innerobj.has("isOpenPassiveGps")) {
                        isOpenPassiveGps = innerobj.optInt("isOpenPassiveGps");
                    }

                    if (innerobj.has("isOpenPassiveWifi")) {
                        isOpenPassiveWifi = innerobj.optInt("isOpenPassiveWifi");
                    }


                    if (innerobj.has("isOpenPassiveOtherNlp")) {
                        isOpenPassiveOtherNlp =  innerobj.optInt("isOpenPassiveOtherNlp");
                    }

                    if (innerobj.has("isOpenDeleted")) {
                        isOpenDeleted =  innerobj.optInt("isOpenDeleted");
                    }

                    if (innerobj.has("wifiSimilarity")) {
                        wifiSimilarity =  innerobj.optInt("wifiSimilarity");
                    }

                    if (innerobj.has("wifiExtractionInterval")) {
                        wifiExtractionInterval =  innerobj.optInt("wifiExtractionInterval");
                    }

                    if (innerobj.has("wifiCollectionTimeSegment")) {
                        wifiCollectionTimeSegment =  innerobj.optString("wifiCollectionTimeSegment");
                    }

                    if (innerobj.has("gpsSatelliteNum")) {
                        gpsSatelliteNum =  innerobj.optInt("gpsSatelliteNum");
                    }

                    if (innerobj.has("gpsExtractionIntervalTime")) {
                        gpsExtractionIntervalTime =  innerobj.optInt("gpsExtractionIntervalTime");
                    }

                    if (innerobj.has("gpsExtractionIntervalDistance")) {
                        gpsExtractionIntervalDistance =  innerobj.optInt("gpsExtractionIntervalDistance");
                    }

                    if (innerobj.has("gpsCollectionTimeSegment")) {
                        gpsCollectionTimeSegment =  innerobj.optString("gpsCollectionTimeSegment");
                    }

                    if (innerobj.has("isGpsCollectionImportantCity")) {
                        isGpsCollectionImportantCity =  innerobj.optInt("isGpsCollectionImportantCity");
                    }

                    if (innerobj.has("maxOtherNlpNum")) {
                        maxOtherNlpNum =  innerobj.optInt("maxOtherNlpNum");
                    }

                    if (innerobj.has("maxDayCollectionSize")) {
                        maxDayCollectionSize =  innerobj.optInt("maxDayCollectionSize");
                    }

                    if (innerobj.has("maxDayReportSize")) {
                        maxDayReportSize =  innerobj.optInt("maxDayReportSize");
                    }

                    if (innerobj.has("reportIntervalDays")) {
                        reportIntervalDays =  innerobj.optInt("reportIntervalDays");
                    }

                    if (innerobj.has("isWifiCollectionImportantCity")) {
                        isWifiCollectionImportantCity =  innerobj.optInt("isWifiCollectionImportantCity");
                    }

                }

            }

        } catch (Exception e) {
            // Parse failures are only logged. Execution falls through so the map is still built
            // and returned.
            DebugLog.logException(e);
        }
        HashMap<String, Object> respMap = new HashMap<String, Object>();
        // Worked cases: flag 0 with msgcode 7 gives 7, flag 3 with msgcode 0 gives 3, and a parse
        // failure gives -1.
        respMap.put("state", flag != 0 ? flag : msgcode);
        // Values go in boxed as Integer, which is what the (int) casts in syncGlobalConfig unbox.
        respMap.put("isOpenPassiveGps",isOpenPassiveGps);//是否开启gps被动定位数据采集
        respMap.put("isOpenPassiveWifi",isOpenPassiveWifi);//是否开启wifi被动定位数据采集
        respMap.put("isOpenPassiveOtherNlp",isOpenPassiveOtherNlp);// 是否开启第三方被动定位数据采集
        respMap.put("isOpenDeleted",isOpenDeleted);// 是否删除本地文件
        respMap.put("wifiSimilarity",wifiSimilarity);// wifi相似度
        respMap.put("wifiExtractionInterval",wifiExtractionInterval);// wifi禁扫时长
        respMap.put("wifiCollectionTimeSegment",wifiCollectionTimeSegment); // 开启采样时间段
        respMap.put("gpsSatelliteNum",gpsSatelliteNum); // 最小卫星数
        respMap.put("gpsExtractionIntervalTime",gpsExtractionIntervalTime); // gps抽取时间间隔
        respMap.put("gpsExtractionIntervalDistance",gpsExtractionIntervalDistance); // gps抽取距离间隔
        respMap.put("gpsCollectionTimeSegment",gpsCollectionTimeSegment);
        respMap.put("isGpsCollectionImportantCity",isGpsCollectionImportantCity);
        respMap.put("maxOtherNlpNum",maxOtherNlpNum);
        respMap.put("maxDayCollectionSize",maxDayCollectionSize);
        respMap.put("maxDayReportSize",maxDayReportSize);
        respMap.put("reportIntervalDays",reportIntervalDays);
        respMap.put("isWifiCollectionImportantCity",isWifiCollectionImportantCity);
        return respMap;
    }

    /**
     * Returns true only when the decrypted reply parses as JSON with flag and msgcode both 0. A
     * null or empty list, a non-200 status, any network error, an empty body or a non-JSON reply
     * all give false.
     */
    public synchronized boolean reportLocation(List<String> data) {
        if (data == null || data.size() == 0) {
            DebugLog.log("no data ...");
            return false;
        }
        try {

            JSONObject param = new JSONObject();
            // syncGlobalConfig sends the same device fields, so the two requests differ only in
            // the method name and in data versus citycode.
            param.put("oem", "oem-example"); //oem
            param.put("mb", Build.PRODUCT);
            param.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            param.put("cuid", DebugFlags.getCuid());
            param.put("ndid", DebugFlags.getNdid());
            param.put("sdkVer", DebugFlags.getSdkVersion());

            // Needs LocationClient.mContext set before the call. A null context throws here, and
            // the outer catch turns that into false.
            param.put("prod", "nl.1269e.v5.5.916:" + LocationClient.mContext.getPackageName());
            JSONArray carInfo = new JSONArray();
            // Strings are added in list order as plain JSON string elements, with no validation or
            // deduplication.
            for (String inputDatum : data) {
                carInfo.put(inputDatum);
            }
            param.put("data", carInfo);

            DebugLog.log("nl.1269e.v5.5.916:" + LocationClient.mContext.getPackageName());
            // The envelope is {"serverid":{"method":...},"param":{...}}, and the whole object is
            // encrypted, not just param.
            JSONObject serverid = new JSONObject();
            serverid.put("method", "reportLocationLog");
            JSONObject object = new JSONObject();
            object.put("serverid", serverid);
            object.put("param", param);

            DebugLog.log("reportLocationLog" + " obj =" + object.toString());
            // This encrypt call only feeds the log. The body that is sent comes from a second
            // encrypt call on the same text.
            DebugLog.log("reportLocationLog" + " 加密 ="+ AesCrypto.getInstance().encrypt(object.toString()));
            DebugLog.log("reportLocationLog 加密完毕");

            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            ByteArrayOutputStream baos = null;
            // Stays empty on any network failure, which makes the method fall through to its final
            // return false.
            String results = "";
            try {
                URL url = new URL(LocationClient.getServerUrl() + SERVICE_PATH);
                DebugLog.log("http reprotLocData data = " + object.toString());
                conn = (HttpURLConnection) url.openConnection();
                // 设置请求方法
                conn.setRequestMethod("POST");
                conn.setDoInput(true); // 允许输入
                // setDoOutput(true) must be set before getOutputStream() can be used to send the
                // POST body.
                conn.setDoOutput(true); // 允许输出
                conn.setUseCaches(false); // 不允许使用缓存
                // 12 * 1000 is 12000 ms. The connect limit covers opening the connection and the
                // read limit covers each wait for data, so a slow reply can take longer than 12 s
                // in total.
                conn.setConnectTimeout(12 * 1000);
                conn.setReadTimeout(12 * 1000);
                conn.setRequestProperty( "Content-Type",  "application/x-www-form-urlencoded; charset=utf-8");
                conn.setRequestProperty( "Accept-Charset", "UTF-8");

                // Gzip is only requested here. The body is inflated below only if the reply's
                // Content-Encoding names gzip.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                // The Host header is set explicitly to match the host of the service URL.
                conn.setRequestProperty("Host", url.getAuthority());
                os = conn.getOutputStream();
                // The encrypted text is written as bytes in the platform default charset.
                os.write(AesCrypto.getInstance().encrypt(object.toString()).getBytes());
                os.flush();
                // getResponseCode() completes the request and blocks for the status line, within
                // the read timeout.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    is = conn.getInputStream();
                } else {
                    DebugLog.log("NetworkCommunication" + " reportLocationLog responce " + responseCode);
                    conn.disconnect();
                    // Returning here still runs the finally block, which closes the output stream.
                    // is is still null, so there is nothing else to close.
                    return false;
                }

                String head = conn.getContentEncoding();
                // The stream is wrapped after the 200 check, so the stream closed in finally is
                // the outermost wrapper, and closing a GZIPInputStream also closes the stream it
                // wraps.
                if (head != null && head.contains("gzip")) {
                    is = new GZIPInputStream(new BufferedInputStream(is));
                }

                // Reads in 1024-byte chunks until read returns -1 at end of stream, then decodes
                // the bytes as UTF-8, so decrypt receives the whole reply text at once.
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                results = new String(baos.toByteArray(), "utf-8");
                DebugLog.log(results);
                results = AesCrypto.getInstance().decrypt(results);
                DebugLog.log(" reportLocationLog results = " + results);
                conn.disconnect();

            } catch (SocketTimeoutException exception) {
                if (DebugFlags.debugEnabled)
                    exception.printStackTrace();
            } catch (NoRouteToHostException e) {
                if (DebugFlags.debugEnabled)
                    e.printStackTrace();
            } catch (SocketException e) {
                if (DebugFlags.debugEnabled)
                    e.printStackTrace();
            } catch (Exception exception) {
                if (DebugFlags.debugEnabled)
                    exception.printStackTrace();
            } finally {
                // Runs on every path, including the early return for a non-200 status. Each stream
                // is closed inside its own try, so one failed close does not skip the others.
                DebugLog.log("reportLocationLog finally ");
                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    try {
                        DebugLog.log("reportLocationLog finally close stream ");
                        os.close();
                    } catch (IOException e) {
                        DebugLog.log("reportLocationLog close os IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DebugLog.log(" reportLocationLog close is IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        DebugLog.log("reportLocationLog close baos IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // An empty results means no reply was read, and the method falls through to return
            // false.
            if (!TextUtils.isEmpty(results))
            {
                JSONObject respobj = new JSONObject(results);
                // optInt reads missing keys as 0, so a reply that carries neither key counts as
                // success.
                int flag = respobj.optInt("flag");
                int msgcode = respobj.optInt("msgcode");
                if (flag == 0 && msgcode == 0) {
                    DebugLog.log(" reportLocationLog successful");
                    return true;

                } else {
                    DebugLog.log(" reportLocationLog failed: msgcode =" + msgcode);
                    return false;
                }
            }

        }  catch (Exception e) {
            // Catches errors from building the request and from parsing the reply, including a
            // null context, and turns each into false.
            DebugLog.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Settings are applied only when a reply decrypts and parses with both codes 0. Otherwise the
     * store keeps what it had. In either case the method ends by logging the stored values and
     * never throws.
     */
    public synchronized void syncGlobalConfig() {

        try {
            String results = "";
            JSONObject param = new JSONObject();
            param.put("oem", "oem-example"); //oem
            param.put("mb", Build.PRODUCT);
            param.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            param.put("cuid", DebugFlags.getCuid());
            param.put("ndid", DebugFlags.getNdid());
            param.put("sdkVer", DebugFlags.getSdkVersion());

            param.put("prod", "nl.1269e.v5.5.916:" + LocationClient.mContext.getPackageName());
            // Same envelope as reportLocation, with the store's day-record value sent as citycode
            // in place of the data array.
            param.put("citycode", LocationStore.getInstance().getDayRecordValue()); // 城市code

            DebugLog.log("nl.1269e.v5.5.916:" + LocationClient.mContext.getPackageName());

            JSONObject serverid = new JSONObject();
            serverid.put("method", "getGlobalConfig");
            JSONObject object = new JSONObject();
            object.put("serverid", serverid);
            object.put("param", param);

            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            ByteArrayOutputStream baos = null;

            // The exchange mirrors reportLocation, except that a non-200 status falls through to
            // the logging below instead of returning.
            try {
                URL url = new URL(LocationClient.getServerUrl() + SERVICE_PATH);
                DebugLog.log("http loc data = " + object.toString());
                conn = (HttpURLConnection) url.openConnection();
                // 设置请求方法
                conn.setRequestMethod("POST");
                conn.setDoInput(true); // 允许输入
                conn.setDoOutput(true); // 允许输出
                conn.setUseCaches(false); // 不允许使用缓存
                conn.setConnectTimeout(12 * 1000);
                conn.setReadTimeout(12 * 1000);
                conn.setRequestProperty( "Content-Type",  "application/x-www-form-urlencoded; charset=utf-8");
                conn.setRequestProperty( "Accept-Charset", "UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Host", url.getAuthority());
                os = conn.getOutputStream();
                os.write(AesCrypto.getInstance().encrypt(object.toString()).getBytes());
                os.flush();
                int responseCode = conn.getResponseCode();
                // The reply is read only inside this branch, so results stays empty for any other
                // status.
                if (responseCode == 200) {
                    is = conn.getInputStream();

                    String head = conn.getContentEncoding();
                    if (head != null && head.contains("gzip")) {
                        is = new GZIPInputStream(new BufferedInputStream(is));
                    }

                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    results = new String(baos.toByteArray(), "utf-8");
                    DebugLog.log(results);
                    results = AesCrypto.getInstance().decrypt(results);
                    DebugLog.log("results = " +results);


                    conn.disconnect();
                } else {
                    // on a failed response the stored config is still logged below
                    DebugLog.log("NetworkCommunication" + " responce " + responseCode);
                    conn.disconnect();
                }
            } catch (SocketTimeoutException exception) {
                if (DebugFlags.debugEnabled)
                    exception.printStackTrace();
            } catch (NoRouteToHostException e) {
                if (DebugFlags.debugEnabled)
                    e.printStackTrace();
            } catch (SocketException e) {
                if (DebugFlags.debugEnabled)
                    e.printStackTrace();
            } catch (Exception exception) {
                if (DebugFlags.debugEnabled)
                    exception.printStackTrace();
            } finally {
                DebugLog.log("finally ");
                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    try {
                        DebugLog.log("finally close stream ");
                        os.close();
                    } catch (IOException e) {
                        DebugLog.log("close os IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DebugLog.log("close is IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        DebugLog.log("close baos IOException!");
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // An empty results, from a network failure or a non-200 status, skips parsing, so map
            // is null and nothing is written to the store.
            HashMap<String, Object> map = TextUtils.isEmpty(results) ? null : parseResponse(results);
            // Unboxes the Integer stored under state. parseResponse always puts that key, so this
            // cast never meets null.
            if (map != null && (int) map.get("state") == 0) {
                // Marks the sync date only once a decrypted reply has flag 0 and msgcode 0.
                LocationStore.getInstance().setIrccDate();
                // parseResponse has already caught any parse failure. Such a reply, or one with
                // a non-zero code, is skipped above and the store keeps its previous values.

                try {
                    // Each cast matches the type parseResponse stored under the key: Integer for
                    // flags and counts, String for the two time segments.
                    int isOpenPassiveGps = (int) map.get("isOpenPassiveGps");// 是否开启gps被动定位数据采集
                    int isOpenPassiveWifi = (int) map.get("isOpenPassiveWifi");// 是否开启wifi被动定位数据采集
                    int isOpenPassiveOtherNlp = (int) map.get("isOpenPassiveOtherNlp"); // 是否开启第三方被动定位数据采集
                    int isOpenDeleted = (int) map.get("isOpenDeleted");// 是否删除本地文件
                    int wifiSimilarity = (int) map.get("wifiSimilarity");// wifi相似度
                    int wifiExtractionInterval = (int) map.get("wifiExtractionInterval");// wifi禁扫时长
                    String wifiCollectionTimeSegment = (String) map.get("wifiCollectionTimeSegment"); // 开启采样时间段
                    int gpsSatelliteNum = (int) map.get("gpsSatelliteNum"); // 最小卫星数
                    int gpsExtractionIntervalTime = (int) map.get("gpsExtractionIntervalTime");//时间间隔
                    int gpsExtractionIntervalDistance = (int) map.get("gpsExtractionIntervalDistance");//距离间隔
                    String gpsCollectionTimeSegment = (String) map.get("gpsCollectionTimeSegment");//采集时间段
                    int isGpsCollectionImportantCity = (int) map.get("isGpsCollectionImportantCity");//是否开启gps 采集重点城市
                    int maxOtherNlpNum = (int) map.get("maxOtherNlpNum");//最大单次抽取条数
                    int maxDayCollectionSize = (int) map.get("maxDayCollectionSize");//最大采集大小
                    int maxDayReportSize = (int) map.get("maxDayReportSize");//日最大上传流量
                    int reportIntervalDays = (int) map.get("reportIntervalDays");
                    int isWifiCollectionImportantCity = (int) map.get("isWifiCollectionImportantCity"); // 是否开启重点城市wifi采集

                    DebugLog.log("解析结果 = " + isOpenPassiveGps + "--" + isOpenPassiveWifi + "--" + isOpenPassiveOtherNlp + "--" + isOpenDeleted +
                            "--" + wifiSimilarity + "--" + wifiExtractionInterval + "--" + wifiCollectionTimeSegment + "--" + gpsSatelliteNum +
                            "--" + gpsExtractionIntervalTime + "--" + gpsExtractionIntervalDistance + "--" + gpsCollectionTimeSegment + "--" + isGpsCollectionImportantCity +
                            "--" + maxOtherNlpNum +  "--" + maxDayCollectionSize +  "--" + maxDayReportSize +  "--" + reportIntervalDays +  "--" + isWifiCollectionImportantCity);

                    // Only the exact value 1 turns a switch on. 0, 2 or any other number turns it
                    // off.
                    LocationStore.getInstance().setGpsOpened(isOpenPassiveGps == 1 ? true : false);
                    if (isOpenPassiveWifi == 1) {
                        LocationStore.getInstance().setWifiOpened(true);
                    } else {
                        LocationStore.getInstance().setWifiOpened(false);
                    }
                    if (isOpenPassiveOtherNlp == 1) {
                        LocationStore.getInstance().setNetworkOpened(true);
                    } else {
                        LocationStore.getInstance().setNetworkOpened(false);
                    }
                    // The flag is stored before deleteFiles runs. If the deletion throws, the
                    // catch below skips every setter after this one.
                    if (isOpenDeleted == 1) {
                        LocationStore.getInstance().setOfflineEnabled(true);
                        DebugLog.log("isOpenDeleted == 1 ,进行删除文件");
                        FileCleaner.getInstance().deleteFiles();
                    } else {
                        LocationStore.getInstance().setOfflineEnabled(false);
                    }
                    // Similarity is kept only within 0 to 100: 85 is stored as is, while 150 or -5
                    // is stored as 100.
                    if (wifiSimilarity >= 0 && wifiSimilarity <= 100) {
                        LocationStore.getInstance().setWifiScanSpan(wifiSimilarity);
                    }
                    else {
                        LocationStore.getInstance().setWifiScanSpan(100);
                    }
                    // This and each numeric setting below keep any value of 0 or more and replace
                    // a negative one with a fixed fallback, so -1 here becomes 30. A key missing
                    // from the reply arrives as 0 and is stored as 0.
                    if (wifiExtractionInterval >= 0) {
                        LocationStore.getInstance().setWifiErrInterval(wifiExtractionInterval);
                    } else {
                        LocationStore.getInstance().setWifiErrInterval(30);
                    }

                    // An absent or empty segment falls back to "0-24". A non-empty one is stored
                    // without any format check.
                    if (!TextUtils.isEmpty(wifiCollectionTimeSegment)) {
                        LocationStore.getInstance().setWifiCacheTag(wifiCollectionTimeSegment);
                    } else {
                        LocationStore.getInstance().setWifiCacheTag("0-24");
                    }
                    if (gpsSatelliteNum >= 0) {
                        LocationStore.getInstance().setSatelliteNum(gpsSatelliteNum);
                    } else {
                        LocationStore.getInstance().setSatelliteNum(2);
                    }
                    if (gpsExtractionIntervalTime >= 0) {
                        LocationStore.getInstance().setGpsInterval(gpsExtractionIntervalTime);
                    } else {
                        LocationStore.getInstance().setGpsInterval(5);
                    }
                    if (gpsExtractionIntervalDistance >= 0) {
                        LocationStore.getInstance().setGpsCountThreshold(gpsExtractionIntervalDistance);
                    } else {
                        LocationStore.getInstance().setGpsCountThreshold(50);
                    }
                    if (!TextUtils.isEmpty(gpsCollectionTimeSegment)) {
                        LocationStore.getInstance().setGpsCacheTag(gpsCollectionTimeSegment);
                    } else {
                        LocationStore.getInstance().setGpsCacheTag("0-24");
                    }
                    LocationStore.getInstance().setGpsCacheEnabled(isGpsCollectionImportantCity == 1 ? true : false);
                    if (maxOtherNlpNum >= 0) {
                        LocationStore.getInstance().setMaxNum(maxOtherNlpNum);
                    } else {
                        LocationStore.getInstance().setMaxNum(50);
                    }
                    if (maxDayCollectionSize >= 0) {
                        LocationStore.getInstance().setMaxCacheSize(maxDayCollectionSize);
                    } else {
                        LocationStore.getInstance().setMaxCacheSize(512);
                    }
                    if (maxDayReportSize >= 0) {
                        LocationStore.getInstance().setMaxRecordSize(maxDayReportSize);
                    } else {
                        LocationStore.getInstance().setMaxRecordSize(300);
                    }
                    if (reportIntervalDays >= 0) {
                        // The reportIntervalDays value is stored through setRetryAttempts, with 3
                        // as the fallback when it is negative.
                        LocationStore.getInstance().setRetryAttempts(reportIntervalDays);
                    } else {
                        LocationStore.getInstance().setRetryAttempts(3);
                    }
                    LocationStore.getInstance().setWifiCacheEnabled(isWifiCollectionImportantCity == 1 ? true : false);

                } catch (Exception e) {
                    // A failure here leaves the settings already written in place and skips the
                    // rest, and the sync date set above stays.
                    DebugLog.logException(e);
                }

            }
            // Logs what the store holds after the attempt, whether or not new values were applied.
            DebugLog.log("获取到sp结果 = " + LocationStore.getInstance().isGpsOpened() + "--" + LocationStore.getInstance().isWifiOpened() + "--" + LocationStore.getInstance().isNetworkOpened() + "--" + LocationStore.getInstance().isOfflineEnabled() +
                    "--" + LocationStore.getInstance().getWifiScanSpan() + "--" + LocationStore.getInstance().getWifiErrInterval() + "--" + LocationStore.getInstance().getWifiCacheTag() + "--" + LocationStore.getInstance().getSatelliteNum() +
                    "--" + LocationStore.getInstance().getGpsInterval() + "--" + LocationStore.getInstance().getGpsCountThreshold() + "--" + LocationStore.getInstance().getGpsCacheTag() + "--" + LocationStore.getInstance().isGpsCacheEnabled() +
                    "--" + LocationStore.getInstance().getMaxNum() +  "--" + LocationStore.getInstance().getMaxCacheSize() +  "--" + LocationStore.getInstance().getMaxRecordSize() +  "--" + LocationStore.getInstance().getRetryAttempts() + "--" + LocationStore.getInstance().isWifiCacheEnabled());


        } catch (Exception e) {
            // Catches failures from building the request or from the final log, so the method
            // never throws to its caller.
            DebugLog.log("出现异常");
            DebugLog.logException(e);
        }
    }

}
