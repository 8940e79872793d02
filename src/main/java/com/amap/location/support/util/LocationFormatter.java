/*
 * Renders a scan request as a one-line "Location[...]" string for logging. Task fields are filled
 * only when the object is a TaskRequest, and type and mock state only when it is a
 * ScanRequestImpl. isEmpty is a shared null-or-empty string check.
 */
package com.amap.location.support.util;

import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;

public class LocationFormatter {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String formatLocation(ScanRequest location) {
        if (location == null) {
            return "null";
        }

        // A request that is not a TaskRequest keeps these defaults, so it prints task code 0,
        // trace false and requester "unknow"; a non-ScanRequestImpl also prints type -1.
        int taskCode = 0;
        String requester = "unknow";
        boolean traceOn = false;
        if (location instanceof TaskRequest) {
            TaskRequest TaskRequest = (TaskRequest) location;
            taskCode = TaskRequest.getTaskCode();
            requester = TaskRequest.getRequester();
            traceOn = TaskRequest.isTraceOn();
        }

        int type = (location instanceof ScanRequestImpl) ? ((ScanRequestImpl) location).getType() : -1;

        String provider = (location instanceof TaskRequest) ? ((TaskRequest) location).getProvider() : "unknow";
        String oriprd = location.getStringExtra("oriprd", "amap");
        if (location instanceof ScanRequestImpl) {
            // A mock location overrides whatever oriprd extra was stored.
            if (((ScanRequestImpl) location).isMock()) oriprd = "mock";
        }
        String oritype = location.getStringExtra("oritype", "0");

        int nmeatype = location.getExtraInt("gnss_nmea_type", -1);


        // Values are comma-joined in a fixed order with no escaping, so a requester or extra
        // containing a comma shifts every later field for anyone splitting the string.
        return "Location[" + location.getLongitude() + "," + location.getLatitude() + "," + location.getAccuracy() + "," + location.getSpeed() + "," +
                location.getBearing() + "," + location.getAltitude() + "," + location.getTime() + "," + taskCode + "," + traceOn + "," + requester + "," + type + ","
                + provider + "," + oriprd + "," + oritype + "," + nmeatype + "]";
    }
}
