/*
 * Adapts the location Gateway interface to an HTTP client with a five-thread pool. requestSync and
 * requestAsync send POST, and requestFallback and requestFallbackAsync send GET. When the
 * LocalGateway is enabled it is checked before each send, and a non-null limit response from it is
 * returned in place of a network call. After a network response it receives that response through
 * applyServerStrategy. The request's gatewayEnabled flag picks between a byte-array body and an
 * input-stream body. Async failures become GatewayResponse error codes through mapErrorCode, and
 * building a POST leaves a weak reference on the GatewayRequest that cancel uses.
 */
package com.amap.android.location.module;

import com.amap.location.support.AppHub;
import com.amap.location.support.network.Gateway;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.network.gateway.GatewayConfig;
import com.amap.location.support.network.gateway.LimitResponse;
import com.amap.location.support.network.gateway.LocalGateway;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationFormatter;
import com.autonavi.core.network.inter.NetworkClient;
import com.autonavi.core.network.inter.request.GetRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.core.network.inter.response.ByteResponse;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.InputStreamResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class NlpNetworkClient implements Gateway {
    /**
     * Shared by every call, with its pool size set once in the constructor.
     */
    private final NetworkClient client = new NetworkClient();
    /**
     * Used before and after sends only while isEnabled() is true. updateConfig replaces its
     * settings.
     */
    private final LocalGateway cache;

    public NlpNetworkClient() {
        this.client.initThreadPool(5);
        this.cache = new LocalGateway();
    }

    @Override
    public GatewayResponse requestSync(GatewayRequest request) {
        if (this.cache.isEnabled()) {
            LimitResponse limit = this.cache.resolve(request);
            if (limit != null) {
                return limit;
            }
        }
        // A null POST means the request, its url or its body was missing. Nothing is sent and null
        // is returned.
        PostRequest postRequest = buildPostRequest(request);
        if (postRequest != null) {
            GatewayResponse responseData = toResponseData(sendRequest(request, postRequest));
            if (this.cache.isEnabled()) {
                this.cache.applyServerStrategy(responseData, request);
            }
            return responseData;
        }
        return null;
    }

    @Override
    public void requestAsync(GatewayRequest request, Gateway.Callback callback) {
        send(request, callback, true);
    }

    @Override
    public GatewayResponse requestFallback(GatewayRequest request) {
        if (this.cache.isEnabled()) {
            LimitResponse limit = this.cache.resolve(request);
            if (limit != null) {
                return limit;
            }
        }
        GetRequest getRequest = buildGetRequest(request);
        if (getRequest != null) {
            GatewayResponse responseData = toResponseData(sendRequest(request, getRequest));
            if (this.cache.isEnabled()) {
                this.cache.applyServerStrategy(responseData, request);
            }
            return responseData;
        }
        return null;
    }

    @Override
    public void requestFallbackAsync(GatewayRequest request, Gateway.Callback callback) {
        send(request, callback, false);
    }

    /**
     * A null request or callback is dropped without a call. A cached limit response reaches the
     * callback directly on the calling thread, before any HTTP request is built.
     */
    private void send(final GatewayRequest request, final Callback callback, boolean isPost) {
        if (request == null || callback == null) {
            return;
        }
        if (this.cache.isEnabled()) {
            LimitResponse limit = this.cache.resolve(request);
            if (limit != null) {
                callback.onResponse(limit, request);
                return;
            }
        }
        // gatewayEnabled selects the byte-body callback, and the branch below reads the body as a
        // stream. Each onSuccess casts to the matching response type.
        if (request.gatewayEnabled) {
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    handleByteResponse((ByteResponse) response);
                }

                public void handleByteResponse(ByteResponse byteResponse) {
                    if (byteResponse == null) {
                        callback.onResponse(null, request);
                        return;
                    }
                    GatewayResponse responseData = new GatewayResponse();
                    responseData.statusCode = byteResponse.getStatusCode();
                    responseData.headers = byteResponse.getHeaders();
                    responseData.bodyBytes = byteResponse.getResult();
                    // The callback sees the response before applyServerStrategy runs with it.
                    callback.onResponse(responseData, request);
                    if (NlpNetworkClient.this.cache.isEnabled()) {
                        NlpNetworkClient.this.cache.applyServerStrategy(responseData, request);
                    }
                }

                @Override
                public void onFailure(HttpRequest httpRequest, ResponseException responseException) {
                    GatewayResponse responseData = new GatewayResponse();
                    // errorCode carries the code from mapErrorCode. It stays 1 when
                    // no exception detail is available.
                    responseData.errorCode = 1;
                    if (responseException != null) {
                        responseData.errorCode = NlpNetworkClient.mapErrorCode(responseException.exception, responseException.errorCode);
                        responseData.exception = responseException.exception;
                    }
                    callback.onResponse(responseData, request);
                }
            };
            if (this.client != null) {
                this.client.send(isPost ? buildPostRequest(request) : buildGetRequest(request), responseCallback);
                return;
            }
            return;
        }
        ResponseCallback streamCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                handleInputStreamResponse((InputStreamResponse) response);
            }

            public void handleInputStreamResponse(InputStreamResponse inputStreamResponse) {
                if (inputStreamResponse == null) {
                    callback.onResponse(null, request);
                    return;
                }
                GatewayResponse responseData = new GatewayResponse();
                responseData.statusCode = inputStreamResponse.getStatusCode();
                responseData.headers = inputStreamResponse.getHeaders();
                // The body is passed on as an unread stream rather than as bytes.
                responseData.inputStream = (InputStream) inputStreamResponse.getResult();
                callback.onResponse(responseData, request);
                if (NlpNetworkClient.this.cache.isEnabled()) {
                    NlpNetworkClient.this.cache.applyServerStrategy(responseData, request);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, ResponseException responseException) {
                GatewayResponse responseData = new GatewayResponse();
                // Same fallback code 1 as the byte branch when no exception detail arrives.
                responseData.errorCode = 1;
                if (responseException != null) {
                    responseData.errorCode = NlpNetworkClient.mapErrorCode(responseException.exception, responseException.errorCode);
                    responseData.exception = responseException.exception;
                }
                callback.onResponse(responseData, request);
            }
        };
        if (this.client != null) {
            this.client.send(isPost ? buildPostRequest(request) : buildGetRequest(request), streamCallback);
        }
    }

    /**
     * This is a blocking send. The response class chosen here is what toResponseData later tells
     * apart with instanceof.
     */
    private HttpResponse sendRequest(GatewayRequest request, HttpRequest httpRequest) {
        if (request.gatewayEnabled) {
            return this.client.send(httpRequest, ByteResponse.class);
        }
        return this.client.send(httpRequest, InputStreamResponse.class);
    }

    /**
     * Returns null for a null request or url. Null header entries are skipped, and the timeout and
     * retry count come from the request. It leaves contextRef untouched, so cancel only reaches
     * HTTP requests recorded by buildPostRequest.
     */
    private GetRequest buildGetRequest(GatewayRequest request) {
        if (request == null || request.url == null) {
            return null;
        }
        GetRequest getRequest = new GetRequest();
        if (request.headers != null) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                if (entry != null) {
                    getRequest.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        getRequest.setUrl(request.url);
        getRequest.setTimeout(request.timeoutMillis);
        getRequest.setRetryTimes(request.retryCount);
        return getRequest;
    }

    private PostRequest buildPostRequest(GatewayRequest request) {
        if (request == null || request.url == null || request.body == null) {
            return null;
        }
        PostRequest postRequest = new PostRequest();
        if (request.headers != null) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                if (entry != null) {
                    postRequest.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        postRequest.a(request.body);
        postRequest.setUrl(request.url);
        postRequest.setTimeout(request.timeoutMillis);
        postRequest.setRetryTimes(request.retryCount);
        // A weak reference lets cancel find this HTTP request later without keeping it alive. Each
        // POST build overwrites the previous reference.
        request.contextRef = new WeakReference<>(postRequest);
        return postRequest;
    }

    /**
     * Null in gives null out. The body goes to bodyBytes or inputStream by runtime type, and any
     * other response type keeps only status and headers.
     */
    private GatewayResponse toResponseData(HttpResponse response) {
        if (response == null) {
            return null;
        }
        GatewayResponse responseData = new GatewayResponse();
        responseData.statusCode = response.getStatusCode();
        responseData.headers = response.getHeaders();
        if (response instanceof ByteResponse) {
            responseData.bodyBytes = ((ByteResponse) response).getResult();
        } else if (response instanceof InputStreamResponse) {
            responseData.inputStream = (InputStream) ((InputStreamResponse) response).getResult();
        }
        return responseData;
    }

    @Override
    public void cancel(GatewayRequest gatewayRequest) {
        if (this.client != null && gatewayRequest != null && gatewayRequest.contextRef != null && gatewayRequest.contextRef.get() != null) {
            Object obj = gatewayRequest.contextRef.get();
            if (obj instanceof HttpRequest) {
                this.client.cancel((HttpRequest) obj);
            }
        }
    }

    @Override
    public void updateConfig(JSONObject json) {
        try {
            this.cache.updateConfig(GatewayConfig.parse(json));
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    /**
     * Checks run in order and the first match wins. A network type of 0 yields 20 before the
     * exception is examined, so a timeout under that type maps to 20, not to the client's
     * errorCode. Timeouts otherwise pass the client's errorCode through. A null exception matches
     * no instanceof test and gives 2.
     */
    private static int mapErrorCode(Exception exc, int errorCode) {
        if (AppHub.getEnvironment().getNetwork().getNetworkType() == 0) {
            return 20;
        }
        if (exc instanceof UnknownHostException) {
            return 23;
        }
        if ((exc instanceof SocketTimeoutException) || (exc instanceof ConnectTimeoutException)) {
            return errorCode;
        }
        if (exc instanceof ConnectException) {
            return 21;
        }
        if (exc instanceof SSLException) {
            return 22;
        }
        if (exc instanceof CancellationException) {
            return 7;
        }
        if ((exc instanceof MalformedURLException) || (exc instanceof URISyntaxException)) {
            return 3;
        }
        // Any IOException not matched above gives 5, and anything that is not an IOException gives
        // 2.
        if (!(exc instanceof ProtocolException)) {
            return exc instanceof IOException ? 5 : 2;
        }
        String message = exc.getMessage();
        // A ProtocolException whose message contains "Too many follow-up" maps to 25. Any other
        // message, empty or null included, maps to 26.
        return (LocationFormatter.isEmpty(message) || !message.contains("Too many follow-up")) ? 26 : 25;
    }
}
