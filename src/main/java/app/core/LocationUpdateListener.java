package app.core;

import android.location.Location;

/**
 * LocationTracker 的定位回调
 */
public interface LocationUpdateListener {
    void onLocationUpdated(Location location);
}
