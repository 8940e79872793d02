package com.amap.android.location.config;

/**
 * Inherits every default setting and changes only the product name.
 */
public class HuaweiNlpConfig extends DefaultNlpConfig {
    @Override
    public String getProductName() {
        return "huaweisdk";
    }
}
