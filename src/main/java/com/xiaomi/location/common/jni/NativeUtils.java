/*
 * Forwards decode to Coder, so both classes give the same server URL setting.
 */
package com.xiaomi.location.common.jni;

public class NativeUtils {
    /**
     * Same as Coder.decode: gives the server base URL setting, whatever the argument.
     */
    public static String decode(String encoded) {
        return Coder.decode(encoded);
    }
}
