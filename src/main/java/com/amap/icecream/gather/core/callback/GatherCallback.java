package com.amap.icecream.gather.core.callback;

/**
 * description: 向控制器传递状态变更的回调
 */
public interface GatherCallback {

    // 决策状态有改变则进行回调
    void onChange();

}
