package app.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Location through the system LocationManager: with(context).location().single().start(listener)
 * starts it, and a later with(context).location().stop() on the same context stops it.
 */
public class LocationTracker {
    /**
     * Weak keys: a tracker lives only while its context is reachable elsewhere. Each context gets
     * its own tracker, so stop() must go through the same context that started.
     */
    private static final Map<Context, LocationTracker> TRACKERS = new WeakHashMap<>();

    private final LocationControl locationControl;
    private final GeofencingControl geofencingControl = new GeofencingControl();

    private LocationTracker(Context context) {
        // The manager comes from the application context, not from the context used as the map
        // key.
        locationControl = new LocationControl((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Synchronized so two threads can't create two trackers for the same context.
     */
    public static synchronized LocationTracker with(Context context) {
        LocationTracker tracker = TRACKERS.get(context);
        if (tracker == null) {
            tracker = new LocationTracker(context);
            TRACKERS.put(context, tracker);
        }
        return tracker;
    }

    public LocationControl location() {
        return locationControl;
    }

    public GeofencingControl geofencing() {
        return geofencingControl;
    }

    public static class LocationControl implements LocationListener {
        private final LocationManager manager;
        private LocationUpdateListener listener;
        /**
         * Set by single() and never cleared, so it applies to every later start() on this control.
         */
        private boolean single;

        LocationControl(LocationManager manager) {
            this.manager = manager;
        }

        /**
         * Gets the location only once, stopping automatically after the first callback
         */
        public LocationControl single() {
            single = true;
            return this;
        }

        /**
         * Listens on the main thread to all enabled location providers
         */
        public void start(LocationUpdateListener listener) {
            this.listener = listener;
            // Only providers enabled right now are asked; if none is enabled the listener is never
            // called. Zero time and distance mean every fix is delivered.
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }

        public void stop() {
            // One call removes the registrations for all providers, since each used this same
            // listener.
            manager.removeUpdates(this);
            listener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Read before stop() clears it, so the single-shot fix still reaches the caller. A fix
            // from another provider arriving after that finds no listener and is dropped.
            LocationUpdateListener current = listener;
            if (single) {
                stop();
            }
            if (current != null) {
                current.onLocationUpdated(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Geofencing: the app adds no geofences, so stop() has nothing to remove
     */
    public static class GeofencingControl {
        public void stop() {
        }
    }
}
