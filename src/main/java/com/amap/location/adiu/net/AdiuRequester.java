/*
 * Fetches a device identifier from a remote service and hands it to a ResultCallback. send signs
 * channel and div into a query URL and encrypts a small JSON body with a freshly generated key. It
 * then encrypts that key with a public key and posts both as one JSON object through the client.
 * The shared responseCallback parses the reply and passes the identifier to the same callback. The
 * callback gets null instead when signing, key generation, encryption, the transport or parsing
 * fails.
 */
package com.amap.location.adiu.net;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;
import com.autonavi.core.network.inter.NetworkClient;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.minimap.adiu.crypto.AdiuCodec;
import com.autonavi.minimap.adiu.crypto.PublicKeyHelper;
import com.autonavi.minimap.adiu.crypto.TextEncoder;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求adiu, 设备app唯一标识
 *
 */
public class AdiuRequester {

    private static final String API = "https://device-id.example/ws/device/adius";

    private String channel;
    private String div;
    private ResultCallback callback;
    private NetworkClient client;

    public AdiuRequester(String channel, String div, ResultCallback callback) {
        this.channel = channel;
        this.div = div;
        this.callback = callback;
        // Each requester owns its own client, set up with a pool size of 1 here before send can
        // use it.
        client = new NetworkClient();
        client.initThreadPool(1);
    }

    public void send() {
        StringBuilder sb = new StringBuilder();
        sb.append(API);

        String sign = "";
        try {
            // A throw while signing is logged and leaves sign empty, so the check below handles it
            // like an empty result.
            sign = AppHub.getSecurity().saos(channel, div, "");
        } catch (Throwable e) {
            Logger.info("AdiuManager", "gen sign exception");
        }
        // Without a sign no request is made, and the callback receives null straight away on the
        // thread that called send.
        if (LocationFormatter.isEmpty(sign)) {
            Logger.verbose("AdiuManager", "gen sign exception");
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // channel, div and sign are appended as given, with no URL encoding, so they must already
        // be valid query text.
        sb.append("?channel=")
                .append(channel)
                .append("&div=")
                .append(div)
                .append("&sign=")
                .append(sign);

        String androidId = HeaderConfig.getAndroidId();
        String cityCode = HeaderConfig.getRegion();
        JSONObject json = new JSONObject();
        try {
            json.put("", "");
            json.put("", androidId);
            json.put("", cityCode);
            json.put("", "");
        } catch (JSONException e) {
            // ignore
        }

        // success turns true only after client.send returns, so every earlier exit leaves it false
        // and ends in the null callback below.
        boolean success = false;

        String bd = json.toString();
        // The generated key encrypts the JSON body, and the key itself is then encrypted with the
        // public key, so both travel in one request.
        String key = AdiuCodec.generateKey();
        String encodeKey;
        if (!LocationFormatter.isEmpty(key)) {
            encodeKey = key;
            String bodyVal = AppHub.getSecurity().xxtAos(encodeKey, bd, 1);
            if (!LocationFormatter.isEmpty(bodyVal)) {
                String aesKey;
                try {
                    PublicKey publickey = PublicKeyHelper.getPublicKey("");
                    // The key is turned into UTF-8 bytes for public-key encryption, and the
                    // encrypted bytes are text-encoded so they fit in a JSON string.
                    String encrypted = TextEncoder.encode(PublicKeyHelper.encrypt(encodeKey.getBytes("utf-8"), publickey));
                    aesKey = encrypted;

                    // Post body has the shape {"key": encrypted key, "data": encrypted body}.
                    JSONObject postJson = new JSONObject();
                    try {
                        postJson.put("key", aesKey);
                        postJson.put("data", bodyVal);
                    } catch (JSONException e) {
                        // ignore
                    }

                    PostRequest post = new PostRequest();
                    post.addHeader("Content-Type", "application/json");
                    String url = sb.toString();
                    post.setUrl(url);
                    post.setBody(postJson.toString().getBytes("utf-8"));
                    Logger.verbose("AdiuManager", "send to server:" + url);
                    // The reply is delivered later through responseCallback, not returned by this
                    // method.
                    client.send(post, responseCallback);
                    success = true;
                } catch (Throwable e) {
                    // Any throw in this block, from getBytes, key loading or encryption, is only
                    // logged and leads to the null callback below.
                    Logger.info("AdiuManager", "server before failure" + e.toString());
                }
            } else {
                Logger.verbose("AdiuManager", "bodyVal == null");
            }
        } else {
            Logger.verbose("AdiuManager", "encodeKey == null");
        }

        if (!success) {
            // 失败时回调空结果
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * One callback serves every send of this instance, so all replies go to the same
     * ResultCallback.
     */
    private final ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            StringResponse sr = (StringResponse) response;
            handleResponse(sr);
        }

        public void handleResponse(StringResponse response) {
            // The reply must be a JSON object whose code is 1, and its data field is a JSON string
            // parsed a second time to read the identifier. A missing code reads as 0 through
            // optInt, so {"code":0} and {} both yield onResult(null).
            String result = (String) response.getResult();
            String adiu = null;
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                Logger.verbose("AdiuManager", "server success:" + code);
                if (code == 1) {
                    String data = json.optString("data");
                    JSONObject dataJson = new JSONObject(data);
                    adiu = dataJson.optString("");
                }
            } catch (Exception e) {
                Logger.debugWithThrowable("AdiuManager", "result parse error", e);
            } finally {
                // finally makes a parsed or unparsable reply always reach the callback, with null
                // when parsing threw.
                if (callback != null) {
                    callback.onResult(adiu);
                }
            }
        }

        @Override
        public void onFailure(HttpRequest r, ResponseException e) {
            // Transport failures also report null, so callers see one kind of failure result.
            Logger.verbose("AdiuManager", "server failure" + e);
            // 失败时回调空结果
            if (callback != null) {
                callback.onResult(null);
            }
        }
    };

    /**
     * Receives the identifier, or null when none was obtained; it may be called from within send
     * or later from responseCallback.
     */
    public interface ResultCallback {
        void onResult(String adiu);
    }

}
