package com.amap.location.k.stats;

// 整型配置接口
// 提供 int 类型的配置值访问
public interface IntConfig extends Config {
    /**
     * Value of this config as an int; limits and device state come from Config.
     */
    int getIntValue();
}
