/*
 * Holds -1000 as a string in value, set by the constructor.
 */
package com.xiaomi.location.common.status;

public class InvalidValues {
    public String value;

    public InvalidValues() {
        this.value = String.valueOf(-1000);
    }
}
