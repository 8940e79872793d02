package com.amap.android.location.config;

/**
 * Inherits every default setting and changes only the product name.
 */
public class OppoNlpConfig extends DefaultNlpConfig {
    @Override
    public String getProductName() {
        return "opposdk";
    }
}
