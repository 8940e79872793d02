/*
 * Minimal read-only location result: coordinates, time, accuracy, and a Bundle of extra values.
 */
package com.tencent.nlp_base.location.provider;

import android.os.Bundle;

public interface LocationFix
{
    public abstract double getLatitude();

    public abstract double getLongitude();
    
    public abstract long getTime();

    public abstract Bundle getExtras();

	public abstract float getAccuracy();
}
