/*
 * Callback for a type and status, plus timestamped float-array updates.
 */
package com.amap.location.support.module.geo;

public abstract class GeoCallback {

    public abstract void onLocation(int type, int status);

    public abstract void onLocationUpdate(int type, int status, long timestamp, float[] values);

}
