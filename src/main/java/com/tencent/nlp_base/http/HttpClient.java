/*
 * Implements HttpRequester by forwarding each POST unchanged to its own HttpImpl, which is created
 * along with the client.
 */
package com.tencent.nlp_base.http;

import android.util.Pair;

public final class HttpClient implements HttpRequester {
    private HttpRequester delegate = new HttpImpl();

    @Override
    public final Pair<byte[], String> post(String url, byte[] data, int connectTimeout, int readTimeout) {
        return this.delegate.post(url, data, connectTimeout, readTimeout);
    }
}
