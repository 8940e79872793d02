// Stand-in for the closed network library (com.autonavi.core.network.*): the body as UTF-8 text.
package com.autonavi.core.network.inter.response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringResponse extends HttpResponse<String> {
    @Override
    protected String read(InputStream body) throws IOException {
        try (InputStream in = body) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
