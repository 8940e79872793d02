/*
 * Extends WifiInfo2 with label and address, both empty strings by default.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.wifi.WifiInfo2;

public class NamedEntry extends WifiInfo2 {
    public String label = "";
    public String address = "";

    public NamedEntry() {
    }

    /**
     * Copies the flag into the inherited connected field.
     */
    public NamedEntry(boolean resultsFresh) {
        connected = resultsFresh;
    }
}
