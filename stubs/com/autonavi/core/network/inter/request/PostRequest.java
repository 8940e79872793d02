// Stand-in for the closed network library (com.autonavi.core.network.*): a POST request.
package com.autonavi.core.network.inter.request;

public class PostRequest extends HttpRequest {
    private byte[] body;

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** The library's short name for setBody. */
    public void a(byte[] body) {
        setBody(body);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
