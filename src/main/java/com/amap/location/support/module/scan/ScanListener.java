/*
 * Receives progress as an int percent, and results as ScanItem lists with their ScanMeta.
 */
package com.amap.location.support.module.scan;

import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;

import java.util.List;

public interface ScanListener {

    void onProgress(int percent);

    void onScanResult(List<ScanItem> items, ScanMeta meta);

}
