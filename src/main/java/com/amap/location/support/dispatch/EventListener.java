/*
 * Callback that CommandRouter invokes with bit codes covered by getMask.
 */
package com.amap.location.support.dispatch;

/**
 * 接收状态变化通知，仅处理 getMask() 中包含的位
 */
public interface EventListener {
    void onEvent(int what);

    long getMask();
}
