/*
 * Unchecked exception whose message joins the parameter name and the rejected value. For example,
 * name "port" and value "x" give "port: x".
 */
package com.autonavi.wifi.exception;

/**
 * A parameter that can't be parsed: the parameter's name and the rejected value.
 */
public class IllegalParamException extends RuntimeException {
    public IllegalParamException(String name, String value) {
        super(name + ": " + value);
    }
}
