// Stand-in for the closed network library (com.autonavi.core.network.*): the body as bytes.
package com.autonavi.core.network.inter.response;

import java.io.IOException;
import java.io.InputStream;

public class ByteResponse extends HttpResponse<byte[]> {
    @Override
    protected byte[] read(InputStream body) throws IOException {
        try (InputStream in = body) {
            return in.readAllBytes();
        }
    }
}
