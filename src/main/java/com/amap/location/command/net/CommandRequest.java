package com.amap.location.command.net;

import com.amap.location.support.AppHub;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.header.HeaderConfig;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.nio.charset.StandardCharsets;

/** Fetches the cloud command config: GET url?v=<held version>&adiu=..., the reply is its JSON. */
public class CommandRequest {
    public static boolean useHttps = true;
    /** A path alone is on the server that the server URL setting names. */
    public static String url = "/amap/command/config";

    /** The config's JSON text, or null when the server gave none. */
    public static String fetch(int version) {
        try {
            String target = url.startsWith("/") ? SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "") + url : url;
            GatewayRequest request = new GatewayRequest();
            request.url = (useHttps ? target : target.replaceFirst("^https:", "http:"))
                    + "?v=" + version + "&adiu=" + android.net.Uri.encode(HeaderConfig.getBrand());
            GatewayResponse response = AppHub.getGateway().requestFallback(request);
            if (response == null || response.statusCode != 200 || response.bodyBytes == null) {
                return null;
            }
            return new String(response.bodyBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
