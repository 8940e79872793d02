// Stand-in for the closed network library (com.autonavi.core.network.*): a small
// HttpURLConnection client with the members the project calls.
package com.autonavi.core.network.inter;

import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.ByteResponse;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.core.network.log.NetworkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class NetworkClient {
    private ExecutorService pool;

    public synchronized void initThreadPool(int threads) {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
                Thread t = new Thread(r, "NetworkClient");
                t.setDaemon(true);
                return t;
            });
        }
    }

    /**
     * Sends on the calling thread; returns null on any failure.
     */
    public <T extends HttpResponse> T send(HttpRequest request, Class<T> type) {
        try {
            return execute(request, type);
        } catch (ResponseException e) {
            NetworkLogger.warn("NetworkClient", String.valueOf(e.exception));
            return null;
        }
    }

    /**
     * Sends on the pool and hands the callback the response type it reads.
     */
    @SuppressWarnings("unchecked")
    public void send(final HttpRequest request, final ResponseCallback callback) {
        initThreadPool(1);
        final Class<? extends HttpResponse> type = responseType(callback);
        Runnable task = () -> {
            HttpResponse response;
            try {
                response = execute(request, type);
            } catch (ResponseException e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onSuccess(response);
        };
        pool.execute(task);
    }

    /**
     * The request's callback then gets a CancellationException instead of the response.
     */
    public void cancel(HttpRequest request) {
        if (request != null) {
            request.cancelled = true;
        }
    }

    private <T extends HttpResponse> T execute(HttpRequest request, Class<T> type) throws ResponseException {
        if (request == null || request.getUrl() == null) {
            throw new ResponseException(new IOException("no request"), 0);
        }
        IOException last = null;
        for (int attempt = 0; attempt <= Math.max(0, request.getRetryTimes()); attempt++) {
            if (request.cancelled) {
                break;
            }
            try {
                T response = connect(request, type);
                if (!request.cancelled) {
                    return response;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (request.cancelled) {
            throw new ResponseException(new CancellationException("cancelled"), 0);
        }
        throw new ResponseException(last, last instanceof SocketTimeoutException ? ResponseException.TIMEOUT : 0);
    }

    private <T extends HttpResponse> T connect(HttpRequest request, Class<T> type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setRequestMethod(request.getMethod());
        conn.setConnectTimeout(request.getTimeout());
        conn.setReadTimeout(request.getTimeout());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            in = InputStream.nullInputStream();
        }
        T response;
        try {
            response = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        if (response.decodesBody() && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        response.parse(code, conn.getHeaderFields(), in);
        return response;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends HttpResponse> responseType(ResponseCallback callback) {
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class && arg != HttpResponse.class) {
                    return (Class<? extends HttpResponse>) arg;
                }
            }
        }
        for (Method m : callback.getClass().getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 1 && HttpResponse.class.isAssignableFrom(params[0]) && params[0] != HttpResponse.class) {
                return (Class<? extends HttpResponse>) params[0];
            }
        }
        return ByteResponse.class;
    }
}
