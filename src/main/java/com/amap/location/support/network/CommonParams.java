/*
 * Builds the "&commonparmeter=" query suffix: device and app fields from HeaderConfig are joined
 * as key=value pairs, passed through AppHub's crypto xxt call, Base64-encoded and URL-encoded. Any
 * failure yields an empty value after the same prefix instead of an exception.
 */
package com.amap.location.support.network;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;

public class CommonParams {
    private static final String TAG = "c";

    public static String buildOaidParam() {
        StringBuilder param = new StringBuilder();
        param.append("oaid=");
        // The whole payload is just "oaid=" followed by the HeaderConfig.getOsVersion value.
        param.append(HeaderConfig.getOsVersion());

        String encode = "";
        try {
            byte[] res = AppHub.getCrypto().xxt(param.toString().getBytes("UTF-8"), 1);
            // Base64 flag 2 is android.util.Base64.NO_WRAP, so there are no line breaks; URL
            // encoding then escapes "+", "/" and "=" for the query string.
            encode = URLEncoder.encode(Base64.encodeToString(res, 2), "UTF-8");
            reportParam(encode);
            // The suffix is added after encoding, so it stays readable as a separate query
            // parameter; it is added only for SDK type 8.
            if (HeaderConfig.getSdkType() == 8) {
                encode = encode + "&sourcefrom=loadrunner_test";
            }
        } catch (Exception e) {
            // Also clears a value that was already encoded if a later step throws.
            encode = "";
        }
        return "&commonparmeter=" + encode;
    }

    /**
     * Pairs appear in a fixed order, then any custom entries; keys and values go in raw, without
     * per-field escaping, before the whole string is encrypted.
     */
    public static String buildCommonParams(Map<String, String> customParams) {
        StringBuilder param = new StringBuilder();
        String encode = "";
        try {
            param.append("model=");
            param.append(HeaderConfig.getHardware());
            param.append("&brand=");
            param.append(HeaderConfig.getBoard());
            param.append("&osinfo=");
            param.append("android" + HeaderConfig.getLocale());
            param.append("&osVer=");
            param.append(HeaderConfig.getSdkLevel());
            param.append("&appName=");
            param.append(HeaderConfig.getCombinedInfo());
            param.append("&packageName=");
            param.append(HeaderConfig.getImei());
            param.append("&diu=");
            param.append(HeaderConfig.getAndroidId());
            param.append("&imsi=");
            param.append(HeaderConfig.getManufacturer());
            param.append("&productVerion=");
            param.append(HeaderConfig.getProductId());
            param.append("&colVer=");
            param.append(HeaderConfig.getSsid());
            param.append("&utdid=");
            param.append(HeaderConfig.getModel());
            param.append("&adiu=");
            param.append(HeaderConfig.getBrand());
            param.append("&sn=");
            param.append(HeaderConfig.getExtraInfo());
            param.append("&oaid=");
            param.append(HeaderConfig.getOsVersion());
            param.append("&networkOperator=");
            // Sits inside the try, so a failure reading the active network info empties the whole
            // parameter.
            param.append(AppHub.getNetworkManager().getActiveInfo().getOperator());
            param.append("&src=");
            param.append(HeaderConfig.getSdkName());
            param.append("&license=");
            param.append(HeaderConfig.getProductVersion());
            param.append("&productId=");
            param.append(HeaderConfig.getSdkType());
            param.append("&mapkey=");
            param.append(HeaderConfig.getAppKey());

            // Null means no extras; a custom key equal to a fixed one appears twice rather than
            // replacing it.
            if (customParams != null) {
                for (Map.Entry<String, String> entry : customParams.entrySet()) {
                    param.append("&");
                    param.append(entry.getKey());
                    param.append("=");
                    param.append(entry.getValue());
                }
            }

            byte[] res = AppHub.getCrypto().xxt(param.toString().getBytes("UTF-8"), 1);
            encode = URLEncoder.encode(Base64.encodeToString(res, 2), "UTF-8");
            if (HeaderConfig.getSdkType() == 8) {
                encode = encode + "&sourcefrom=loadrunner_test";
            }
        } catch (Exception e) {
            encode = "";
        }

        return "&commonparmeter=" + encode;
    }

    private static void reportParam(String encode) {
    }
}
