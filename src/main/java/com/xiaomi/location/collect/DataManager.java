/*
 * Uploads stored location records from the local database to a server in batches, driven by
 * network events handled on a private HandlerThread. Depending on the product type and the
 * analysis setting, either connectivity events or Wi-Fi connect and disconnect events post
 * messages to MessageHandler, which keeps wifiConnected current and runs checkUpload. checkUpload
 * pulls up to 50 matching rows through tryUploadBatch and sends them as plain JSON or as an
 * encoded proto report through DataUploader. After a successful send it deletes those rows and
 * re-posts itself 3 s later for as long as full batches keep coming. start must run before update
 * does anything, and stop only detaches the listeners.
 */
package com.xiaomi.location.collect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationRecord;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.LocationSdk.ProductType;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

    private static final String TAG = "DataManager";

    private Context context;
    private ProductType sourceType;
    private Handler handler;

    /**
     * Message codes read by MessageHandler; MSG_DO_UPLOAD is also the one that checkUpload
     * re-posts for the next batch and that cancelCheck drops from the queue.
     */
    private static final int MSG_NETWORK_CONNECTED = 100;
    private static final int MSG_DO_UPLOAD = 101;
    private static final int MSG_SCAN_CONNECTED = 102;
    private static final int MSG_SCAN_DISCONNECTED = 103;

    /**
     * 1000 * 60 * 60 * 10 = 36,000,000 ms (10 h), which fits in an int. checkUpload uses it both
     * as the minimum gap between upload rounds and as a threshold on lastRetryTime itself.
     */
    private static final int DATA_UPLOAD_INTERVAL = 1000 * 60 * 60 * 10;

    /**
     * Fetched lazily on the first isWifiConnected call and cached after that.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Guards start, update and stop, so repeated calls to start or stop have no extra effect.
     */
    private boolean started;
    private boolean networkListening = false;
    /**
     * Used only in connectivity mode. A disconnect is ignored here, so wifiConnected is re-read
     * only on the next connect message.
     */
    private ConnectivityMonitor.ConnectivityListener networkListener = new ConnectivityMonitor.ConnectivityListener() {

        @Override
        public void onNetworkConnected(NetworkInfo info) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_NETWORK_CONNECTED);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onNetworkDisconnected(NetworkInfo info) {

        }
    };

    private boolean scanListening = false;
    private boolean wifiConnected = false;
    /**
     * Used only in Wi-Fi mode. Scan results are ignored, and connect or disconnect are forwarded
     * as messages so that wifiConnected is written on the handler thread.
     */
    private WifiMonitor.WifiListener scanListener = new WifiMonitor.WifiListener() {

        @Override
        public void onScanDone(List<WifiInfo2> results, int error) {
        }

        @Override
        public void onConnected(WifiInfo2 connectedInfo) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_SCAN_CONNECTED);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnected(WifiInfo2 disconnectedInfo) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_SCAN_DISCONNECTED);
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * 上一次上传时间，用于判断上传间隔
     */
    private long lastRetryTime;

    /**
     * 检查上传message是否发出
     */
    private boolean checkPending = false;

    public DataManager(Context context, ProductType type) {
        this.context = context;
        this.sourceType = type;

        // Every message runs serially on this one thread, so checkUpload, tryUploadBatch and the
        // upload calls never overlap one another.
        HandlerThread thread = new HandlerThread("data_manager");
        thread.start();
        this.handler = new MessageHandler(thread.getLooper());
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_CONNECTED:
                    // Any connection type triggers this message, so the active network is re-read,
                    // and only a connected Wi-Fi network lets checkUpload go on.
                    wifiConnected = isWifiConnected();
                    scheduleCheck();
                    break;
                case MSG_DO_UPLOAD:
                    checkUpload();
                    break;
                case MSG_SCAN_CONNECTED:
                    onWifiConnect();
                    break;
                case MSG_SCAN_DISCONNECTED:
                    onWifiDisconnect();
                    break;
                default:
                    Logger.warn(TAG, "wrong message type: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Picks the listener set. NLP or FLP with analysis on listens for connectivity. SDK, TNLP,
     * TFLP, or NLP or FLP with analysis off listens for Wi-Fi. Any other type registers neither
     * listener and gets only the one check scheduled at the end.
     */
    public void start() {
        if (!started) {
            started = true;

            boolean anyAnalysisEnable = CollectConfig.getInstance().isAnalysisEnabled();
            boolean self = (sourceType == ProductType.NLP || sourceType == ProductType.FLP);
            if(self && anyAnalysisEnable){
                ConnectivityMonitor.getInstance().addListener(networkListener);
                networkListening = true;
            }else if(sourceType == ProductType.SDK
                    || sourceType == ProductType.TNLP
                    || sourceType == ProductType.TFLP
                    || self && !anyAnalysisEnable){
                // Seeds the flag before listening, because the Wi-Fi listener reports only later
                // changes and not the current state.
                wifiConnected = isWifiConnected();
                WifiMonitor.getInstance().addListener(scanListener);
                scanListening = true;
            }
            // Seeded in both modes, so the first check can run at once; later ones follow
            // connections, 10 h apart at least.
            wifiConnected = isWifiConnected();
            scheduleCheck();
        }
    }

    /**
     * Re-reads the analysis setting after start and swaps the listener set to match. For example,
     * FLP started with analysis off uses scanListener; once analysis is on, update removes
     * scanListener and adds networkListener. It schedules no check itself, and product types
     * outside both branches are left unchanged.
     */
    public void update(){
        if (started) {
            boolean anyAnalysisEnable = CollectConfig.getInstance().isAnalysisEnabled();

            Logger.debug(TAG, "update analytics enable " + anyAnalysisEnable);

            boolean self = (sourceType == ProductType.NLP || sourceType == ProductType.FLP);
            if(self && anyAnalysisEnable){
                if (scanListening) {
                    WifiMonitor.getInstance().removeListener(scanListener);
                    scanListening = false;
                }
                if(!networkListening){
                    ConnectivityMonitor.getInstance().addListener(networkListener);
                    networkListening = true;
                }
            }else if(sourceType == ProductType.SDK
                    || sourceType == ProductType.TNLP
                    || sourceType == ProductType.TFLP
                    || self && !anyAnalysisEnable){
                if (networkListening) {
                    ConnectivityMonitor.getInstance().removeListener(networkListener);
                    networkListening = false;
                }
                if(!scanListening){
                    // The flag is re-seeded on switching to Wi-Fi mode, since it may be stale from
                    // connectivity mode, where disconnects are ignored.
                    wifiConnected = isWifiConnected();
                    WifiMonitor.getInstance().addListener(scanListener);
                    scanListening = true;
                }
            }
        }else{
            Logger.debug(TAG, "data manager not start!");
        }
    }

    /**
     * Removes whichever listeners are registered and resets started so start can run again.
     * MSG_DO_UPLOAD messages already queued stay queued and still run.
     */
    public void stop() {
        if (started) {
            started = false;
            if (networkListening) {
                ConnectivityMonitor.getInstance().removeListener(networkListener);
                networkListening = false;
            }
            if (scanListening) {
                WifiMonitor.getInstance().removeListener(scanListener);
                scanListening = false;
            }
        }
    }

    /**
     * Posts an immediate check unless a batch chain is running (checkPending true). This keeps
     * connect events that arrive during a chain from starting a second chain beside it.
     */
    public void scheduleCheck() {
        if (handler != null && !checkPending) {
            Message msg = handler.obtainMessage(MSG_DO_UPLOAD);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only drops queued MSG_DO_UPLOAD messages; checkPending is left as it is.
     */
    public void cancelCheck() {
        if (handler != null && handler.hasMessages(MSG_DO_UPLOAD)) {
            handler.removeMessages(MSG_DO_UPLOAD);
        }
    }

    private void onWifiConnect() {
        wifiConnected = true;
        scheduleCheck();
    }

    private void onWifiDisconnect() {
        wifiConnected = false;
    }

    private void checkUpload() {
        // Without Wi-Fi the chain ends here. checkPending is cleared so the next connect can start
        // a new chain; this also stops a delayed chain if Wi-Fi dropped between batches.
        if (!wifiConnected) {
            checkPending = false;
            return;
        }
        // lastRetryTime starts at 0, so the first check passes because 0 < 36,000,000. If a round
        // ended at elapsedRealtime 50,000,000, the next one needs elapsedRealtime above
        // 86,000,000. If it ended while uptime was under 10 h (for example 7,200,000), the first
        // clause still holds, so the gap is not enforced. A continuation 3 s into a chain always
        // passes, since lastRetryTime is unchanged and time only grows.
        if (lastRetryTime < DATA_UPLOAD_INTERVAL
                || SystemClock.elapsedRealtime() - lastRetryTime > DATA_UPLOAD_INTERVAL) {
            // Set before the upload so that scheduleCheck calls during the chain add no messages.
            checkPending = true;

            boolean tryDone = tryUploadBatch(50);
            if (tryDone) {
                // A full batch suggests more rows remain, so the next batch is fetched 3 s later
                // through the same gate.
                Message msg = handler.obtainMessage(MSG_DO_UPLOAD);
                handler.sendMessageDelayed(msg, 3000L);
            } else {
                // A short batch, an empty table or a failed upload ends the chain and stamps the
                // time, so a failure also waits out the interval before the next round.
                checkPending = false;
                lastRetryTime = SystemClock.elapsedRealtime();
            }

        }
    }

    /**
     * 检查是否连接wifi
     *
     * @return 是否连接wifi
     */
    private boolean isWifiConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context, connectivityManager);
        // Only TYPE_WIFI counts; a connected mobile or other network returns false, as does no
        // active network.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 尝试上传一次数据
     *
     * @param batchSize 每次查询的最大条数
     * @return 上传item数量是否达到batchSize
     */
    private boolean tryUploadBatch(int batchSize) {
        // Declared outside the try so that finally can clear it on every path.
        List<LocationRecord> list = null;
        try {
            // Paired with release in finally, which also runs on the early return when location is
            // disabled.
            LocationDbHelper dbHelper = LocationDbHelper.open(context);
            boolean anyLocationEnable = CollectConfig.getInstance().isAnyLocationEnabled();
            // With location disabled, no rows are read or deleted and false ends the chain.
            if(!anyLocationEnable){
                return false;
            }

            // Selects the oldest rows first (ascending _id) whose SPARE3 is 0 and FLAG is 3, at
            // most batchSize of them.
            String selection = "SPARE3=? and FLAG=?";
            String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(3)};
            String sortOrder = "_id asc";
            String limit = String.valueOf(batchSize);
            list = dbHelper.getLocationRecordDao().query(dbHelper, null, selection, selectionArgs, null,
                    null, sortOrder, limit);

            Logger.debug(TAG, "query data:" + (list == null ? "list null" : list.size()));

            if (list != null && list.size() > 0) {
                boolean uploadFlag;
                boolean analyticsEnable = CollectConfig.getInstance().isAnalysisEnabled();
                Logger.debug(TAG, "analyticsEnable:" + analyticsEnable);
                // The analysis setting picks both the payload format and the endpoint: JSON goes
                // to uploadSelfData and proto goes to uploadSdkData.
                if(analyticsEnable){
                    uploadFlag = uploadJsonData(list);
                }else{
                    uploadFlag = uploadProtoData(list);
                }
                // Rows are deleted only after a successful send; on failure they stay for a later
                // round. Records skipped as ignored inside the upload methods fall inside the _id
                // range and are deleted too. The result is true only for a full batch: 50 rows
                // gives true, 12 gives false.
                if (uploadFlag && list != null) {
                    // Only the fetched rows: those of the selection up to the last _id sent.
                    dbHelper.getLocationRecordDao().delete(dbHelper, selection + " and _id<=?", new String[]{
                            selectionArgs[0], selectionArgs[1], String.valueOf(list.get(list.size() - 1).getId())});
                    if (list.size() < batchSize) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any database or upload exception ends the chain as a failure.
            Logger.error(TAG, "upload list exception: " + e);
        } finally {
            LocationDbHelper.release();
            if (list != null) {
                list.clear();
            }
        }
        return false;
    }

    /**
     * Rebuilds each record as a ReqCData entry and sends the whole list as one base64 report
     * wrapped in JSON. Ignored records, and types other than 3, 4 and 5, produce no entry. Any
     * exception on a single record aborts the batch and returns false, so none of its rows are
     * deleted.
     */
    private boolean uploadProtoData(List<LocationRecord> list) {
        boolean sendRet = false;
        try {
            List<ReqCData.CollectInfo> entries = new ArrayList<>();
            for(LocationRecord rec: list){
                if(rec.isIgnored()){
                    continue;
                }
                int intValue = rec.getType();
                ReqCData.CollectInfo.Json entryLocation = null;
                // 仅处理类型3、4、5的记录
                if(intValue == 3 || intValue == 4 || intValue == 5){
                    // 以ctime的16位十六进制串作为AES密钥解密
                    String key = String.format("%016x", Long.parseLong(rec.getCtime()));
                    // The key string has 16 hex characters, so it yields a 16-byte key. A
                    // non-numeric ctime makes Long.parseLong throw, which fails the whole batch.
                    String json = new String(Coder.aesDecrypt(key.getBytes("UTF-8"),
                            "AES/ECB/PKCS5Padding", Coder.base64DecodeBytes(rec.getJson())), "UTF-8");
                    JSONObject jsonRec = new JSONObject(json);
                    List<ReqCData.CollectInfo.Json.CellInfo> cells = new ArrayList<>();
                    List<ReqCData.CollectInfo.Json.WifiInfo> wifis = new ArrayList<>();
                    List<ReqCData.CollectInfo.Json.BTInfo> bts = new ArrayList<>();
                    // optJSONArray returns null when "c" is not an array, so the list stays empty.
                    // getJSONObject throws if an element is not an object.
                    if(jsonRec.has("c")){
                        JSONArray cellArray = jsonRec.optJSONArray("c");
                        if(cellArray != null){
                            int lth = cellArray.length();
                            for(int i=0; i< lth; i++){
                                JSONObject cel = cellArray.getJSONObject(i);
                                // Missing fields take the org.json defaults: 0 for ints, NaN for
                                // doubles, false for booleans, and an empty string for strings
                                // (radio states it explicitly).
                                ReqCData.CollectInfo.Json.CellInfo.CellInfoBuilder cellBuilder
                                        = new ReqCData.CollectInfo.Json.CellInfo.CellInfoBuilder()
                                        .radio(cel.optString("radio", ""))
                                        .mcc(cel.optInt("mcc"))
                                        .mnc(cel.optInt("mnc"))
                                        .lac(cel.optInt("lac"))
                                        .cid(cel.optInt("cid"))
                                        .registered(cel.optBoolean("registered"))
                                        .source(cel.optInt("source"))
                                        .ntype(cel.optInt("ntype"))
                                        .dbm(cel.optInt("dbm"))
                                        .psc(cel.optInt("psc"))
                                        .lon(cel.optDouble("lon"))
                                        .lat(cel.optDouble("lat"))
                                        .sid(cel.optInt("sid"))
                                        .pci(cel.optInt("pci"))
                                        .ta(cel.optInt("ta"));
                                ReqCData.CollectInfo.Json.CellInfo cell = cellBuilder.build();
                                cells.add(cell);
                            }
                        }
                    }
                    if(jsonRec.has("w")){
                        JSONArray wifiArray = jsonRec.optJSONArray("w");
                        if(wifiArray != null){
                            int lth = wifiArray.length();
                            for(int i=0; i< lth; i++){
                                JSONObject wifiObj = wifiArray.getJSONObject(i);
                                ReqCData.CollectInfo.Json.WifiInfo.WifiInfoBuilder wifiBuilder =
                                        new ReqCData.CollectInfo.Json.WifiInfo.WifiInfoBuilder()
                                                .radio(wifiObj.optString("radio"))
                                                .bssid(wifiObj.optString("bssid"))
                                                .ssid(wifiObj.optString("ssid"))
                                                .registered(wifiObj.optBoolean("registered"))
                                                .frequency(wifiObj.optInt("frequency"))
                                                .dbm(wifiObj.optInt("dbm"))
                                                .isRtt(wifiObj.optBoolean("isrtt"))
                                                .distanceMm(wifiObj.optInt("dismm"))
                                                .distanceStdDevMm(wifiObj.optInt("disstddevmm"));
                                ReqCData.CollectInfo.Json.WifiInfo wifi = wifiBuilder.build();
                                wifis.add(wifi);
                            }
                        }
                    }
                    if(jsonRec.has("bt")){
                        JSONArray btArray = jsonRec.optJSONArray("bt");
                        if(btArray != null){
                            int lth = btArray.length();
                            for(int i=0; i< lth; i++){
                                JSONObject bt = btArray.getJSONObject(i);
                                ReqCData.CollectInfo.Json.BTInfo.BTInfoBuilder btBuilder
                                        = new ReqCData.CollectInfo.Json.BTInfo.BTInfoBuilder()
                                        .name(bt.optString("name"))
                                        .address(bt.optString("address"))
                                        .majorClass(bt.optInt("majorclass"))
                                        .deviceClass(bt.optInt("deviceclass"))
                                        .rssi(bt.optInt("rssi"))
                                        .state(bt.optInt("state"))
                                        .type(bt.optInt("type"))
                                        .uuid(bt.optString("uuids"))
                                        .describe(bt.optInt("describe"))
                                        .isPaired(bt.optBoolean("ispaired"))
                                        .isConnect(bt.optBoolean("isconnect"))
                                        .isInScan(bt.optBoolean("isinscan"));
                                ReqCData.CollectInfo.Json.BTInfo btobj = btBuilder.build();
                                bts.add(btobj);
                            }
                        }
                    }
                    // Maps the short keys of the decrypted record to named fields, with the same
                    // defaults for missing keys. Speed is narrowed from double to float.
                    ReqCData.CollectInfo.Json.JsonBuilder locBuilder = new ReqCData.CollectInfo.Json.JsonBuilder()
                            .imei(jsonRec.optString("i"))
                            .source(jsonRec.optString("is"))
                            .mac(jsonRec.optString("ma"))
                            .platform(jsonRec.optString("p"))
                            .altitude(jsonRec.optDouble("a"))
                            .orientation(jsonRec.optDouble("o"))
                            .accuracy(jsonRec.optDouble("acc"))
                            .uptime(jsonRec.optLong("u"))
                            .timestamp(jsonRec.optDouble("t"))
                            .speed((float)jsonRec.optDouble("s"))
                            .pressure(jsonRec.optDouble("pp"))
                            .floor(jsonRec.optInt("f"))
                            .version(jsonRec.optString("v"))
                            .versionCode(jsonRec.optString("vv"))
                            .cellInfos(cells)
                            .wifiInfos(wifis)
                            .wifiTime(jsonRec.optLong("wi"))
                            .cellTime(jsonRec.optLong("ci"))
                            .weight(jsonRec.optInt("we"))
                            .cellCount(jsonRec.optInt("ce"))
                            .btInfos(bts)
                            .btListInternal(jsonRec.optLong("bti"))
                            .btSelfInternal(jsonRec.optLong("btsi"))
                            .batteryLevel(jsonRec.optInt("be"))
                            .otherApp(jsonRec.optString("oa"));
                    entryLocation = locBuilder.build();
                }
                // Null for unsupported types, so those records are left out of the report but are
                // still deleted after a successful send.
                if(entryLocation != null){
                    ReqCData.CollectInfo.CollectInfoBuilder entryBuilder = new ReqCData.CollectInfo.CollectInfoBuilder()
                            .ctime(rec.getCtime())
                            .json(entryLocation)
                            .spare(rec.getSpare());
                    entries.add(entryBuilder.build());
                }
            }
            // The report is built and sent even if every record was skipped and entries is empty.
            ReqCData.ReqCDataBuilder reportBuilder = new ReqCData.ReqCDataBuilder()
                    .collectInfo(entries)
                    .reportId(DataUploader.reportIdSdk);
            ReqCData report = reportBuilder.build();
            if(report != null){
                // The encoded proto bytes are base64-encoded and sent as the "data" field of a
                // small JSON wrapper.
                String strEnc = Coder.base64Encode(ReqCData.ADAPTER.encode(report));
                JSONObject jo = new JSONObject();
                jo.put("data", strEnc);
                jo.put("version", 14);
                sendRet = DataUploader.uploadSdkData(context, jo.toString());
                Logger.debug(TAG, "up proto snd " + (sendRet?"t":"f"));
            }
        } catch (Exception e){
            Logger.error(TAG, "usnd e :", e);
        }
        return sendRet;
    }

    /**
     * Sends each non-ignored record as stored, without decrypting it. The payload shape is
     * {"report_id":12,"report_data":{"sc":[{"ctime","json","spare"},...]}}, with the id taken from
     * DataUploader.reportIdSelf.
     */
    private boolean uploadJsonData(List<LocationRecord> list) {
        boolean sendRet = false;
        try {
            JSONArray jsonArray = new JSONArray();
            for (LocationRecord rec : list) {
                if(rec.isIgnored()){
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("ctime", rec.getCtime());
                obj.put("json", rec.getJson());
                obj.put("spare", rec.getSpare());
                jsonArray.put(obj);
            }

            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            jo.put("sc", jsonArray);
            jsonObject.put("report_id", DataUploader.reportIdSelf);
            jsonObject.put("report_data", jo);
            sendRet = DataUploader.uploadSelfData(context, jsonObject.toString());
            Logger.debug(TAG, "up snd " + (sendRet?"t":"f"));
        } catch (Exception e) {
            Logger.error(TAG, "usnd e :", e);
        }

        return sendRet;
    }
}
