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
 * 基于系统 LocationManager 的定位：with(context).location().single().start(listener) 开始，
 * 同一 context 再次 with(context).location().stop() 停止。
 */
public class LocationTracker {
    private static final Map<Context, LocationTracker> TRACKERS = new WeakHashMap<>();

    private final LocationControl locationControl;
    private final GeofencingControl geofencingControl = new GeofencingControl();

    private LocationTracker(Context context) {
        locationControl = new LocationControl((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
    }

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
        private boolean single;

        LocationControl(LocationManager manager) {
            this.manager = manager;
        }

        /**
         * 只取一次定位，第一次回调后自动停止
         */
        public LocationControl single() {
            single = true;
            return this;
        }

        /**
         * 在主线程监听所有已开启的定位源
         */
        public void start(LocationUpdateListener listener) {
            this.listener = listener;
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }

        public void stop() {
            manager.removeUpdates(this);
            listener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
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
     * 地理围栏：应用不添加围栏，stop() 无需移除任何内容
     */
    public static class GeofencingControl {
        public void stop() {
        }
    }
}
