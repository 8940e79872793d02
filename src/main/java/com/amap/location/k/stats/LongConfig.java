package com.amap.location.k.stats;

// 长整型配置接口
// 提供 long 类型的配置值访问
public interface LongConfig extends Config {
    /**
     * Value of this config as a long; limits and device state come from Config.
     */
    long getLongValue();
}
