package com.amap.icecream.gather.collect;

/**
 * 采集完成的回调
 */
public interface CollectCallback {
    /**
     * 完成回调
     */
    void onFinished();
}
