// Stand-in for the closed network library (com.autonavi.core.network.*): the raw body stream,
// left open for the caller (who un-gzips it when needed).
package com.autonavi.core.network.inter.response;

import java.io.InputStream;

public class InputStreamResponse extends HttpResponse<InputStream> {
    @Override
    public boolean decodesBody() {
        return false;
    }

    @Override
    protected InputStream read(InputStream body) {
        return body;
    }
}
