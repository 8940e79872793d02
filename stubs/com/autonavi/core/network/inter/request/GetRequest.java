// Stand-in for the closed network library (com.autonavi.core.network.*): a GET request.
package com.autonavi.core.network.inter.request;

public class GetRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "GET";
    }
}
