package com.amap.location.k.stats;

// 基础配置接口
interface Config {

    // 获取限制值
    long getLimit();

    // 判断指定类型是否允许
    boolean isAllowed(int type);

    // 获取指定类型的字节数
    long getBytesFor(int type);

    // 获取总字节数
    long getTotalBytes();

    // 获取指定类型的持续时间
    long getDurationFor(int type);

    // 获取最小时间间隔
    long getMinInterval();

    // 获取超时时间
    long getTimeout();

    // 判断屏幕是否亮屏
    boolean isScreenOn();

    // 判断设备是否正在充电
    boolean isCharging();

    // 获取当前网络类型
    int getNetworkType();

    // 获取经过的毫秒数
    long getElapsedMillis();

    // 获取当前时间（毫秒）
    long getCurrentTime();

    // 重置
    void reset();
}
