/*
 * Receives timestamped float-array samples tagged with an int type.
 */
package com.amap.location.support.module.geo;

public abstract class GeoSampleCallback {

    public abstract void onSample(int type, long timestamp, float[] values);

}
