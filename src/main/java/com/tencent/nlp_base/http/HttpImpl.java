/*
 * Performs a blocking HTTPS POST and returns the response body paired with the charset named in
 * its content-type header, or null on failure. With no network it returns before connecting. A 200
 * reply also passes the server's Date header to TimeCorrector. Any other status is turned into an
 * exception, so one catch handles every failure path. An SSLException gets a single recursive
 * retry, tracked by retryCount.
 */
package com.tencent.nlp_base.http;

import android.util.Pair;

import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.HttpUtils;
import com.tencent.nlp_base.util.TimeCorrector;
import com.tencent.wifi.util.ContextProvider;
import com.tencent.wifi.util.NetworkState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public final class HttpImpl implements HttpRequester {
    private int retryCount = 1;
    /**
     * Read buffer reused across calls; readAll copies at most 512 bytes at a time from it into a
     * growing stream.
     */
    private byte[] buffer = new byte[512];

    private byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        while (true) {
            int count = is.read(this.buffer);
            if (count == -1) {
                break;
            }
            baos.write(this.buffer, 0, count);
        }
        is.close();
        return baos.toByteArray();
    }

    @Override
    public final Pair<byte[], String> post(String url, byte[] data, int connectTimeout, int readTimeout) {
        ContextProvider.init();
        if (NetworkState.NetworkType.NETWORK_NONE == NetworkState.getNetworkType()) {
            LogFacade.error("HttpXiaomiImpl", "NETWORK_NONE");
            return null;
        }
        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        try {
            LogFacade.infoWithCode("HttpXiaomiImpl", "HttpImpl -> onPostSync -> start ", 161, false);
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            // Fixed-length streaming sends data.length as the Content-Length without the
            // connection buffering the whole body first.
            connection.setFixedLengthStreamingMode(data.length);
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            int retCode = connection.getResponseCode();
            LogFacade.infoWithCode("HttpXiaomiImpl", "HttpImpl -> onPostSync -> retCode: " + retCode, 161, false);
            if (retCode == 200) {
                TimeCorrector.setServerTime(HttpUtils.parseHttpDate(connection.getHeaderField("Date")));
                String charset = HttpUtils.extractCharset(connection.getHeaderField("content-type"));
                inputStream = connection.getInputStream();
                byte[] responseData = readAll(inputStream);
                inputStream.close();
                Pair<byte[], String> create;
                // An empty body is replaced by the bytes of "{}" in the same charset, so an empty
                // 200 reply reads as an empty JSON object.
                if (responseData == null || responseData.length == 0) {
                    create = Pair.create("{}".getBytes(charset), charset);
                    return create;
                }
                create = Pair.create(responseData, charset);
                return create;
            }
            throw new IOException("net sdk error: " + retCode);
        } catch (Throwable e) {
            // an SSL failure is retried once before giving up
            if (this.retryCount <= 0 || !(e instanceof SSLException)) {
                LogFacade.errorWithThrowable("HttpXiaomiImpl", "HttpImpl -> onPostSync", e);
            } else {
                this.retryCount--;
                return post(url, data, connectTimeout, readTimeout);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    LogFacade.errorWithThrowable("HttpXiaomiImpl", "HttpImpl -> exception: ", e2);
                }
            }
            // Both the inner and the outer finally reset the counter to 1, so each top-level post
            // gets its own single retry.
            this.retryCount = 1;
        }
        LogFacade.infoWithCode("HttpXiaomiImpl", "HttpImpl -> onPostSync -> net sdk exception: return null", 161, false);
        return null;
    }
}
