/*
 * Receives a WifiInfo2 list together with a hasScan flag.
 */
package com.amap.location.support.module.result;

import com.amap.location.support.wifi.WifiInfo2;

import java.util.List;

public interface ResultListener {

    void onResults(List<WifiInfo2> wifiList, boolean hasScan);

}
