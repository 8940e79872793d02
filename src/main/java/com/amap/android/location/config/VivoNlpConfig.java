package com.amap.android.location.config;

/**
 * Default settings; the product name below is the one difference.
 */
public class VivoNlpConfig extends DefaultNlpConfig {
    @Override
    public String getProductName() {
        return "vivosdk";
    }
}
