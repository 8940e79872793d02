/*
 * Holds one static long that any code in the process can read or write.
 */
package com.amap.icecream.gather.signal;

public class SignalState {
    public static long lastUpdateTime;
}
