/*
 * Defines the operations any location backend must supply: continuous and single-shot requests,
 * cancellation, last fix, version string and teardown.
 */
package com.tencent.geolocation.nlp;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationRequest;

public abstract class NlpManagerBase {
    public abstract void requestLocationUpdates(final LocationRequest request, final LocationListener listener);

    /**
     * The int result is passed back unchanged by the manager's requestSingleLocationUpdates.
     */
    public abstract int requestSingleLocationUpdate(final Location location, float precision);

    public abstract void removeLocationUpdates();

    public abstract Location getLastKnownLocation();

    public abstract String getVersion();

    public abstract void destroy();
}
