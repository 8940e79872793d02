/*
 * Turns a provider name, written in full or as a single letter, into a numeric id.
 */
package com.xiaomi.location.provider;

public class ProviderCodes {

    /**
     * Matching is case-sensitive, and a null name is harmless because equals is called on the
     * literal. Example: "amap" or "a" gives 5, while "AMAP", null or any unknown name gives 0.
     */
    public static int getProviderId(String provider) {
        // Initialize with an invalid value
        int id = 0;

        if ("tencent".equals(provider)
                || "t".equals(provider)) {
            id = 4;
        } else if ("amap".equals(provider)
                || "a".equals(provider)) {
            id = 5;
        } else if ("baidu".equals(provider)
                || "b".equals(provider)) {
            id = 6;
        } else if ("metoknlp".equals(provider)
                || "m".equals(provider)) {
            id = 7;
        }
        return id;
    }
}
