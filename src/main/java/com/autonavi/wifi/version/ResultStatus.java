/*
 * One success value and three error kinds, one for each step: encoding the request, encoding the
 * response and decoding the response.
 */
package com.autonavi.wifi.version;

/**
 * Outcome of encoding or decoding a protocol message.
 */
public enum ResultStatus {
    SUCCESS, REQ_ENC_ERROR, RES_ENC_ERROR, RES_DEC_ERROR
}
