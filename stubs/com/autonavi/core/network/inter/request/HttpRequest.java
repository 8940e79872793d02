// Stand-in for the closed network library (com.autonavi.core.network.*): a request to send.
package com.autonavi.core.network.inter.request;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HttpRequest {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String url;
    private int timeout = 15000;
    private int retryTimes;
    public volatile boolean cancelled;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /** The body to send, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public abstract String getMethod();
}
