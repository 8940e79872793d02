/*
 * Runs one file download at a time on a background thread. download() claims a busy flag under
 * stateLock; the thread may first probe the URL with a HEAD request, then fetches the body through
 * the gateway's requestFallback and streams it to the target path under downloadLock. Every
 * outcome, early exits included, reaches the caller as a numeric result in Callback.onResult from
 * the thread's finally block. That block also clears the busy flag so the next download can start.
 */
package com.amap.icecream.gather.util;

import com.amap.location.support.AppHub;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.log.Logger;
import com.amap.location.support.network.Gateway;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

    private static volatile DownloadManager instance = null;

    private Object downloadLock = new Object();
    private Object stateLock = new Object();
    /**
     * True from the moment a download is accepted until its thread has delivered the result; read
     * and written only under stateLock.
     */
    private boolean downloading = false;
    private Gateway locationService;

    private DownloadManager() {
        locationService = AppHub.getGateway();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once and does the work on a new thread. If a download is already running,
     * onResult(8, 0, null) is called on the caller's thread instead; with no gateway the call
     * returns without any callback.
     */
    public void download(final GatewayRequest request, final String path, final Callback callback) {
        if (locationService == null) {
            return;
        }

        synchronized (stateLock) {
            if (downloading) {
                callback.onResult(8, 0, null);
                return;
            }
            downloading = true;
        }

        Thread task = new Thread("dwfjf") {
            @Override
            public void run() {
                BufferedOutputStream bo = null;
                InputStream inputStream = null;
                int statusCode = 0;
                int result = 0;
                Throwable error = null;

                // Each return below still runs the finally block, so the chosen result code is
                // reported and the busy flag is cleared.
                try {
                    if (callback.isCancelled()) {
                        result = 3;
                        return;
                    }

                    // 无缓存数据时先用HEAD请求检查资源大小
                    if (!hasCachedData()) {
                        // The probe runs only when hasCachedData is false. An exception here is
                        // logged and the download continues, and an unknown length
                        // (getContentLength gives -1) passes the size check.
                        HttpURLConnection connection = null;
                        long contentLength = 0L;

                        try {
                            connection = (HttpURLConnection) new URL(request.url).openConnection();
                            connection.setRequestMethod("HEAD");
                            connection.setUseCaches(false);
                            connection.connect();

                            if (connection.getResponseCode() > 400) {
                                result = 6;
                                return;
                            }

                            contentLength = connection.getContentLength();
                            // 5 * 1024 * 1024 = 5242880 bytes; a resource of that size or larger
                            // ends with result 9 before any body is fetched.
                            if (contentLength >= 5 * 1024 * 1024L) {
                                result = 9;
                                return;
                            }
                        } catch (Throwable e) {
                            Logger.error("IceElevatedCollectionManager", "HEAD请求异常：" + e.getMessage());
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }

                    request.gatewayEnabled = false;
                    GatewayResponse response = locationService.requestFallback(request);
                    if (response == null) {
                        result = 4;
                        return;
                    }

                    statusCode = response.statusCode;
                    if (statusCode >= 400) {
                        result = 6;
                        return;
                    }

                    inputStream = response.inputStream;
                    if (inputStream == null) {
                        result = 5;
                        return;
                    }

                    // downloadLock serialises file writes across download threads, and finally
                    // closes the stream under the same lock. An existing file is deleted first, so
                    // the append-mode stream starts from an empty file.
                    synchronized (downloadLock) {
                        File file = new File(path);
                        if (file.exists()) {
                            if (!file.delete()) {
                                result = 2;
                                return;
                            }
                        }

                        bo = new BufferedOutputStream(new FileOutputStream(file, true));
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = inputStream.read(buf)) != -1) {
                            // Cancellation is checked before each chunk of up to 4096 bytes is
                            // written; stopping here leaves the bytes written so far in the file.
                            if (callback.isCancelled()) {
                                result = 3;
                                return;
                            }
                            bo.write(buf, 0, len);
                        }
                        bo.flush();
                    }

                    result = 1;
                } catch (Throwable e) {
                    // Any exception or error, including IO failures while reading or writing,
                    // becomes result 7, and the throwable is passed to the callback.
                    result = 7;
                    error = e;
                } finally {
                    synchronized (downloadLock) {
                        StreamUtil.close(bo);
                    }
                    StreamUtil.close(inputStream);
                    callback.onResult(result, statusCode, error);
                    synchronized (stateLock) {
                        downloading = false;
                    }
                }
            }
        };
        task.start();
    }

    /**
     * True only when the WiFi manager's last result exists and its mac field is positive. Any
     * exception is reported and treated as false, which makes download() perform the HEAD probe.
     */
    private boolean hasCachedData() {
        try {
            WifiInfo2 scanRequest = AppHub.getWifiService().getWifiManager().getLastResult();
            return scanRequest != null && scanRequest.mac > 0;
        } catch (Exception e) {
            Logger.reportError(e);
            return false;
        }
    }

    abstract public static class Callback {
        private volatile boolean cancelled = false;

        private boolean isCancelled() {
            return cancelled;
        }

        public abstract void onResult(int result, int detail, Throwable ex);
    }

}
