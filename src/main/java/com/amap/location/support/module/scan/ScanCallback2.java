/*
 * Receives each ScanRecord2, and an int through onError.
 */
package com.amap.location.support.module.scan;

import com.amap.location.support.model.scan.ScanRecord2;

public interface ScanCallback2 {

    void onResult(ScanRecord2 record);

    void onError(int percent);

}
