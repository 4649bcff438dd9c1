package app.core;

/** Reads android.location.LocationRequest by reflection. */
public final class LocationRequestHelper {
    private LocationRequestHelper() {
    }

    public static Class<?> getLocationRequestClass() throws ClassNotFoundException {
        // Resolved by name at run time. Throws ClassNotFoundException if the class is absent.
        return ReflectResolver.findClass("android.location.LocationRequest");
    }

    /** The provider a request names; throws where the platform's requests carry none. */
    public static String getProvider(Object request) throws Exception {
        return (String) ReflectInvoker.invokeOnObject(request, "getProvider");
    }
}
