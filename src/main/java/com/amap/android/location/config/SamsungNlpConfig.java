package com.amap.android.location.config;

/**
 * Default settings with the product name as its only override.
 */
public class SamsungNlpConfig extends DefaultNlpConfig {
    @Override
    public String getProductName() {
        return "samsungsdk";
    }
}
