/*
 * Converts one engine result into an Android Location on the network provider. It copies position,
 * accuracy and both clocks, and adds optional fields only when the result reports them. Address
 * parts go into the extras on request.
 */
package com.amap.android.location.c;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;

/** The engine's result as a network-provider Location. */
public class LocationHelper {
    /**
     * Null when the result holds no valid position. With needReverseGeo the extras carry the
     * result's address parts; toAddress adds the formatted address.
     */
    public static Location toLocation(TaskRequest result, boolean needReverseGeo, boolean toAddress) {
        // A rejected result gives null, so callers must check before use.
        if (!ScanRequest.isValid(result)) {
            return null;
        }
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(result.getLatitude());
        location.setLongitude(result.getLongitude());
        location.setAccuracy(result.getAccuracy());
        location.setTime(result.getTime());
        location.setElapsedRealtimeNanos(result.getElapsedRealtimeNanos());
        // Each optional field is guarded, so a fix without altitude, bearing or speed keeps the
        // Location's own has-flags false instead of reporting a zero.
        if (result.hasAltitude()) {
            location.setAltitude(result.getAltitude());
        }
        if (result.hasBearing()) {
            location.setBearing(result.getBearing());
        }
        if (result.hasSpeed()) {
            location.setSpeed(result.getSpeed());
        }
        // This is a fresh bundle, and the source tag is always present under type. toAddress has
        // no effect unless needReverseGeo is also true.
        Bundle extras = new Bundle();
        extras.putString("type", result.getSourceTag());
        if (needReverseGeo) {
            extras.putString("country", result.getCountry());
            extras.putString("province", result.getProvince());
            extras.putString("city", result.getCity());
            extras.putString("district", result.getDistrict());
            extras.putString("citycode", result.getCityCode());
            extras.putString("adcode", result.getAdCode());
            if (toAddress) {
                extras.putString("address", result.getAddress());
            }
        }
        location.setExtras(extras);
        return location;
    }
}
