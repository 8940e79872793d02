// Stand-in for the closed network library (com.autonavi.core.network.*): why a request failed.
package com.autonavi.core.network.inter.response;

public class ResponseException extends Exception {
    /** Code for a connect or read timeout. */
    public static final int TIMEOUT = 24;

    public Exception exception;
    public int errorCode;

    public ResponseException(Exception exception, int errorCode) {
        super(exception);
        this.exception = exception;
        this.errorCode = errorCode;
    }
}
