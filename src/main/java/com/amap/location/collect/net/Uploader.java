/*
 * Performs one synchronous collection upload through the AppHub gateway and maps the reply to an
 * UploadResult. A relative url is resolved against the server URL system property before sending.
 */
package com.amap.location.collect.net;

import android.util.Base64;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.upload.UploadResult;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends one collection upload: POST url?key=<key> with the payload in Base64; the reply
 * {"code":1} is a success, {"code":-1,"delay":ms} a limit to wait out, anything else a failure.
 */
public class Uploader {
    /** A path alone is on the server that the server URL setting names. */
    public static String url = "/amap/collect/upload";

    public static UploadResult upload(String key, byte[] payload) {
        try {
            // Only a url starting with / gets the prefix; a full url is used as it is.
            String target = url.startsWith("/") ? SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "") + url : url;
            GatewayRequest request = new GatewayRequest();
            request.url = (CollectionConfig.enabled ? target : target.replaceFirst("^https:", "http:"))
                    + "?key=" + (key == null ? "" : key);
            request.addHeader("Content-Type", "text/plain");
            // NO_WRAP keeps the Base64 body on a single line.
            request.body = Base64.encode(payload, Base64.NO_WRAP);
            GatewayResponse response = AppHub.getGateway().requestSync(request);
            // A status other than 200, or a missing body, fails without any parsing.
            if (response == null || response.statusCode != 200 || response.bodyBytes == null) {
                return UploadResult.FAILURE;
            }
            JSONObject reply = new JSONObject(new String(response.bodyBytes, StandardCharsets.UTF_8));
            // A missing code reads as 0 and counts as a failure. Example: {"code":-1,"delay":5000}
            // gives UploadResult(-1, 5000, 0).
            int code = reply.optInt("code");
            return code == 1 ? UploadResult.SUCCESS
                    : code == -1 ? new UploadResult(-1, reply.optLong("delay"), 0) : UploadResult.FAILURE;
        } catch (Exception e) {
            return UploadResult.FAILURE;
        }
    }
}
