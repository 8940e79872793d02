/*
 * Delegates to the support layer's formatLocation, so offline log lines use the same text as the
 * rest.
 */
package com.amap.location.offline.util;

import com.amap.location.support.model.location.TaskRequest;

/** The offline engine's log form of a location. */
public class LocationFormatter {
    public static String format(TaskRequest location) {
        return com.amap.location.support.util.LocationFormatter.formatLocation(location);
    }
}
