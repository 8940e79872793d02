/*
 * Joins items with the separator between neighbours: ["a","b"] with "," gives "a,b", an empty list
 * gives "", and a null item prints "null".
 */
package com.autonavi.location.sdk.core.common.util;

import java.util.Arrays;
import java.util.List;

public final class JoinUtil {
    private JoinUtil() {
    }

    public static String join(Object[] items, String separator) {
        // Arrays.asList wraps the array without copying it.
        return join(Arrays.asList(items), separator);
    }

    public static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
