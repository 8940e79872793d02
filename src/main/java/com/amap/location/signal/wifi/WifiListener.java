/*
 * Unpacks events posted by WifiProvider for one ScanListener subscriber: code 1 carries an
 * Object[] of scan list and ScanMeta, code 2 a progress value in arg1, and other codes are
 * ignored.
 */
package com.amap.location.signal.wifi;

import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class WifiListener extends Subscription<ScanListener> {

    public WifiListener(ScanListener callback, Job handler) {
        super(callback, handler);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object data) {
        switch (what) {
            case 1:
                if (data == null) {
                    break;
                }

                try {
                    // Index 0 is the scan list and index 1 the ScanMeta, the layout that
                    // WifiProvider.onScanResult builds; either may be null and is passed on as
                    // null.
                    Object[] objects = (Object[]) data;
                    List<ScanItem> scanlist = objects[0] != null ? (List<ScanItem>) objects[0] : null;
                    ScanMeta status = objects[1] != null ? (ScanMeta) objects[1] : null;
                    getTarget().onScanResult(scanlist, status);
                } catch (Exception e) {
                    Logger.reportError(e);
                }
                break;
            case 2:
                getTarget().onProgress(arg1);
                break;
            default:
                break;
        }
    }
}
