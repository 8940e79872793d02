/*
 * Immutable pair of a reply body and its encrypt flag. getCode returns the encrypt value given to
 * the constructor, not an HTTP status code.
 */
package com.xiaomi.location.common.util;

/**
 * A server reply: its body and the value of its "encrypt" header, -1 when the request failed,
 * 0 for plain text and 1 for a body encrypted with the default key.
 */
public class HttpResponse2 {
    private final String body;
    private final int code;

    public HttpResponse2(String body, int encrypt) {
        this.body = body;
        this.code = encrypt;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }
}
