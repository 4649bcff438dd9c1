package app.core;

import android.location.Location;

/**
 * Location callback for LocationTracker
 */
public interface LocationUpdateListener {
    /**
     * Called on the main thread for each fix, or once when single() was set.
     */
    void onLocationUpdated(Location location);
}
