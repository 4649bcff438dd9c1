package app.core;

import android.content.Context;

/** Installs LocationManagerHook on the "location" system service. */
public final class LocationServiceProxy extends ServiceProxy<LocationManagerHook> {
    public LocationServiceProxy(Context context) throws ClassNotFoundException {
        // The stub is looked up by name, so on a platform without it the constructor throws
        // ClassNotFoundException.
        super(context, "location", Class.forName("android.location.ILocationManager$Stub"), ServiceManagerProxy.getService("location"));
    }

    @Override
    protected ServiceHook createReceiver() {
        return new LocationManagerHook(context, this);
    }
}
