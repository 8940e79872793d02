/*
 * Posts collected data to the configured collect server over HTTPS and turns the reply into a
 * success flag that DataManager uses to decide whether to delete the rows. uploadSdkData sends the
 * proto wrapper and accepts either a JSON reply or a base64-encoded RespCData reply.
 * uploadSelfData encrypts the JSON report first and expects a decoded JSON reply. Both return
 * false when the URL or headers can't be built or when the server sets err.
 */
package com.xiaomi.location.collect;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.HttpResponse2;
import com.xiaomi.location.common.util.HttpsUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader{

    private static final String TAG = "DataManagerServer";
    /**
     * Report ids that DataManager puts into the payloads: reportIdSelf in the JSON report,
     * reportIdSdk in the proto report.
     */
    public static int reportIdSelf = 12;
    public static int reportIdSdk = 1;

    public static boolean uploadSdkData(Context context, String data) {
        try {
            // The request goes out only when data passes this check; an empty string skips it and
            // reaches the false at the end.
            if (data == null || !TextUtils.isEmpty(data)) {
                String uploadUrl = HttpsUtils.buildRequestUrl(CollectConfig.getInstance().getServerUrl(),
                        HttpsUtils.getCollectPath(), data);
                if (uploadUrl == null) {
                    return false;
                }

                Map<String, String> headers = HttpsUtils.buildHeaders(context);
                if (headers == null){
                    Logger.error(TAG, "generate head failed");
                    return false;
                }

                //上传到服务器
                HttpResponse2 resp = HttpsUtils.httpPost(uploadUrl, data, headers, 30000);
                // A code of -1 means no usable response.
                if (resp.getCode() == -1) {
                    return false;
                } else if (resp.getCode() == 0) {
                    // On code 0 the body is JSON and "err" is required; if it is missing,
                    // getBoolean throws, and the catch below returns false.
                    JSONObject jsonRespObject = new JSONObject(resp.getBody());
                    boolean err = jsonRespObject.getBoolean("err");
                    int infoCode = jsonRespObject.optInt("infocode");
                    if (err) {
                        Logger.error(TAG, "server err infoCode:" + infoCode);
                        return false;
                    }
                    return true;
                } else {
                    if (TextUtils.isEmpty(resp.getBody())){
                        Logger.error(TAG, "data is null");
                        return false;
                    }
                    // Any other code means a base64 RespCData body. Missing fields default to err
                    // false, info "" and infocode 0, so an empty message counts as success.
                    byte[] bytes = Coder.base64DecodeBytes(resp.getBody());
                    RespCData respCData = RespCData.ADAPTER.decode(bytes);
                    if(respCData == null){
                        Logger.error(TAG, "resp data is null");
                        return false;
                    }
                    boolean err = respCData.err == null ? false:respCData.err;
                    String info = respCData.info == null ? "" : respCData.info;
                    int infoCode = respCData.infocode== null ? 0 : respCData.infocode;
                    if (err) {
                        Logger.error(TAG, "server resp err infocode:" + infoCode + " info:" + info);
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "sdk data e", e);
        }
        return false;
    }

    /**
     * Only a JSONException is caught here, for example a reply that is not JSON or has no "err"
     * key. Other exceptions reach the caller, where uploadJsonData catches them.
     */
    public static boolean uploadSelfData(Context context, String json) {
        try {
            String strEnc = HttpsUtils.encryptText(json);
            if (strEnc == null || strEnc.isEmpty()){
                return false;
            }
            String uploadUrl = HttpsUtils.buildRequestUrl(CollectConfig.getInstance().getServerUrl(),
                    HttpsUtils.getApiReportPath(), strEnc);
            if (uploadUrl == null) {
                return false;
            }
            Map<String, String> headers = HttpsUtils.buildHeaders(context);
            if (headers == null) {
                Logger.error(TAG, "generate head failed");
                return false;
            }

            //上传到服务器
            String response = HttpsUtils.postAndDecode(uploadUrl, strEnc, headers);
            // A null or empty decoded reply counts as failure.
            if (response == null || response.isEmpty()) {
                Logger.warn(TAG, "sdk/self data:bad");
                return false;
            }

            JSONObject res = new JSONObject(response);
            if (res.getBoolean("err")) {
                int infoCode = res.optInt("infocode");
                Logger.warn(TAG, "sdk/self data:bad err = true ;infoCode:" + infoCode);
                return false;
            } else {
                Logger.debug(TAG, "sdk/self data:sucess");
            }
        } catch (JSONException e) {
            Logger.error(TAG, "sdk data e", e);
            return false;
        }
        return true;
    }
}
