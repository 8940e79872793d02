/*
 * Contract for a blocking POST that yields response bytes together with their charset.
 */
package com.tencent.nlp_base.http;

import android.util.Pair;

public interface HttpRequester {
    Pair<byte[], String> post(String url, byte[] data, int connectTimeout, int readTimeout);
}
