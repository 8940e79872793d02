/*
 * Callback pair for location fixes and changes in location availability.
 */
package com.xiaomi.location.nlp;

import android.location.Location;

public interface NlpLocationListener {
    void onLocation(Location location);
    void onAvailabilityChanged(boolean available);
}
