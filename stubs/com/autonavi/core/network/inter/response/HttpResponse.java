// Stand-in for the closed network library (com.autonavi.core.network.*): a response; subclasses
// choose how the body is read.
package com.autonavi.core.network.inter.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class HttpResponse<T> {
    private int statusCode;
    private Map<String, List<String>> headers;
    private T result;

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public T getResult() {
        return result;
    }

    /** Fills this response; body is already un-gzipped unless the response type keeps the raw stream. */
    public void parse(int statusCode, Map<String, List<String>> headers, InputStream body) throws IOException {
        this.statusCode = statusCode;
        this.headers = headers;
        this.result = read(body);
    }

    /** Whether the client should un-gzip the body before read. */
    public boolean decodesBody() {
        return true;
    }

    protected abstract T read(InputStream body) throws IOException;
}
