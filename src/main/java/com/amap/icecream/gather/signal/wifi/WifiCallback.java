/*
 * Delivers Wi-Fi scan events from WifiSource to one ScanListener. Code 1 carries an Object array
 * holding the result list and its ScanMeta, and code 2 carries a progress count in arg1.
 */
package com.amap.icecream.gather.signal.wifi;

import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class WifiCallback extends Subscription<ScanListener> {
    public WifiCallback(ScanListener target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 1:
                if (data == null) {
                    break;
                }
                try {
                    // WifiSource.onScanResult builds the array as {results, meta}; a null slot is
                    // passed on as null.
                    Object[] datas = (Object[]) data;
                    List<ScanItem> items = null;
                    if (datas[0] != null) {
                        items = (List<ScanItem>) datas[0];
                    }
                    ScanMeta meta = null;
                    if (datas[1] != null) {
                        meta = (ScanMeta) datas[1];
                    }
                    getTarget().onScanResult(items, meta);
                } catch (Exception ex) {
                    Logger.reportError(ex);
                }
                break;
            case 2:
                getTarget().onProgress(arg1);
                break;
        }
    }
}
