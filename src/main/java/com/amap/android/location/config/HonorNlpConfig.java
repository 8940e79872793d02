package com.amap.android.location.config;

/**
 * Default settings with the product name as its only override.
 */
public class HonorNlpConfig extends DefaultNlpConfig {
    @Override
    public String getProductName() {
        return "honorsdk";
    }
}
