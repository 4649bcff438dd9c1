/*
 * Checks location-service calls against the caller's permission level before forwarding them,
 * throwing SecurityException when the level is too low. getPermissionLevel turns two
 * PermissionUtils checks into 0, 1 or 2. Provider-based hooks need 2 for gps, passive or any
 * provider other than network and the fused one, and 1 for those two. Geofence and GPS/GNSS
 * listener hooks need 2 on the SDK ranges each one tests. Any other Throwable raised during a
 * check is swallowed, so the call still reaches super.invoke. The two request-carrying hooks also
 * reset two fields of each LocationRequest argument on KitKat and later.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class LocationManagerHook extends ServiceHook<LocationServiceProxy> {

    /**
     * Provider that is checked when a call carries no LocationRequest. It is set once, when the
     * class loads, and shared by every handler.
     */
    private static String fallbackProvider;

    static {
        try {
            // A default LocationRequest is built reflectively, and its provider is read. Any
            // Throwable from either step, including reflection failures, leaves the fused provider
            // name as the fallback.
            Object rf = ReflectResolver.newInstance(LocationRequestHelper.getLocationRequestClass());
            fallbackProvider = LocationRequestHelper.getProvider(rf);
        } catch (Throwable e) {
            fallbackProvider = FusedProviderHolder.fusedProvider;
        }
    }

    public LocationManagerHook(Context context, LocationServiceProxy serviceProxy) {
        super(context, serviceProxy);
    }

    @Override
    public final void registerHooks() {
        hooks.put("requestLocationUpdates", new RequestLocationUpdatesHook(context));
        hooks.put("requestGeofence", new RequestGeofenceHook(context));
        hooks.put("removeGeofence", new RemoveGeofenceHook(context));
        hooks.put("getLastLocation", new GetLastLocationHook(context));
        hooks.put("registerGnssStatusCallback", new RegisterGnssStatusCallbackHook(context));
        hooks.put("addGpsStatusListener", new AddGpsStatusListenerHook(context));
        hooks.put("addGpsMeasurementsListener", new AddGpsMeasurementsListenerHook(context));
        hooks.put("addGpsNavigationMessageListener", new AddGpsNavigationMessageListenerHook(context));
        hooks.put("addGnssMeasurementsListener", new AddGnssMeasurementsListenerHook(context));
        hooks.put("addGnssNavigationMessageListener", new AddGnssNavigationMessageListenerHook(context));
        hooks.put("getProviderProperties", new GetProviderPropertiesHook(context));
        hooks.put("sendExtraCommand", new SendExtraCommandHook(context));
        super.registerHooks();
    }

    // 2: every provider allowed, 1: only network and fused providers, 0: none
    private static int getPermissionLevel() {
        // The stronger check runs first, so a caller that passes both checks gets 2, not 1.
        if (PermissionUtils.hasLocationPermission(1)) {
            return 2;
        }
        if (PermissionUtils.hasLocationPermission(0)) {
            return 1;
        }
        return 0;
    }

    static final class RequestLocationUpdatesHook extends MethodHook {
        public RequestLocationUpdatesHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                Object request = getArg(method, args, LocationRequestHelper.getLocationRequestClass());
                // With no request argument, fallbackProvider is checked. A null provider fails
                // every equals test, so it lands in the first branch and needs level 2.
                String name = request == null ? fallbackProvider : LocationRequestHelper.getProvider(request);
                int mode = getPermissionLevel();
                String provider = name;
                // For example, "network" at level 1 takes the else branch and passes, while "gps"
                // at level 1 throws the fine-location exception. An unrecognised provider name is
                // treated like gps.
                if ("gps".equals(provider) || "passive".equals(provider) ||
                        (!"network".equals(provider) && !FusedProviderHolder.fusedProvider.equals(provider))) {
                    if (!(mode >= 2)) {
                        throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                } else if (!(mode >= 1)) {
                    throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
                }
            } catch (Throwable e) {
                // Only SecurityException escapes. Any other failure while reading the request or
                // checking permissions is dropped, and the call is forwarded anyway.
                if (e instanceof SecurityException)
                    throw e;
            }
            // On KitKat and later each LocationRequest argument gets mHideFromAppOps set false and
            // mWorkSource set null before forwarding. An IllegalAccessException from one write is
            // ignored, and the other write is still tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && args != null
                    && args.length > 0) {
                Class<?> locationRequestClass = LocationRequestHelper.getLocationRequestClass();
                for (Object arg : args) {
                    // isInstance skips null entries and every argument of another type.
                    if (locationRequestClass.isInstance(arg)) {
                        try {
                            FieldUtils.set(arg, "mHideFromAppOps", false);
                        } catch (IllegalAccessException e) {

                        }
                        try {
                            FieldUtils.set(arg, "mWorkSource", null);
                        } catch (IllegalAccessException e) {

                        }
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class RequestGeofenceHook extends MethodHook {
        public RequestGeofenceHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                Object request = getArg(method, args, LocationRequestHelper.getLocationRequestClass());
                // fallbackProvider stands in when the call carries no request argument.
                String name = request == null ? fallbackProvider : LocationRequestHelper.getProvider(request);
                int mode = getPermissionLevel();
                // Geofences demand level 2 up front, before the provider is considered. A caller
                // at level 0 or 1 therefore gets this message, never the provider-specific one.
                if (!(mode >= 2)) {
                    throw new SecurityException("Geofence usage requires ACCESS_FINE_LOCATION permission");
                }
                String provider = name;
                if ("gps".equals(provider) || "passive".equals(provider) || (
                        !"network".equals(provider) &&
                                !FusedProviderHolder.fusedProvider.equals(provider))) {
                    if (!(mode >= 2)) {
                        throw new SecurityException("\"" + provider +
                                "\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                } else if (!(mode >= 1)) {
                    throw new SecurityException("\"" + provider +
                            "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
                }
            } catch (Throwable e) {
                // As elsewhere, only SecurityException is rethrown; other failures let the call
                // through.
                if (e instanceof SecurityException)
                    throw e;
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class RemoveGeofenceHook extends MethodHook {
        public RemoveGeofenceHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Level 2 is required only below Marshmallow; from M on, removal is forwarded
                // without a check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (!(getPermissionLevel() >= 2)) {
                        throw new SecurityException("Geofence usage" + " requires ACCESS_FINE_LOCATION permission");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException)
                    throw e;
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class GetLastLocationHook extends MethodHook {
        public GetLastLocationHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Same provider rule as requestLocationUpdates: fallbackProvider when no request
                // is present, and level 2 unless the provider is network or fused.
                Object request = getArg(method, args, LocationRequestHelper.getLocationRequestClass());
                String name = request == null ? fallbackProvider : LocationRequestHelper.getProvider(request);
                int mode = getPermissionLevel();
                String provider = name;
                if ("gps".equals(provider) || "passive".equals(provider) ||
                        (!"network".equals(provider) && !FusedProviderHolder.fusedProvider.equals(provider))) {
                    if (!(mode >= 2)) {
                        throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                } else if (!(mode >= 1)) {
                    throw new SecurityException("\"" + provider +
                            "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            // The same two LocationRequest fields are reset here as in requestLocationUpdates,
            // with write failures ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && args != null && args.length > 0) {
                Class<?> LocationRequestClass = LocationRequestHelper.getLocationRequestClass();
                for (Object arg : args) {
                    if (LocationRequestClass.isInstance(arg)) {
                        try {
                            FieldUtils.set(arg, "mHideFromAppOps", false);
                        } catch (IllegalAccessException e) {
                        }
                        try {
                            FieldUtils.set(arg, "mWorkSource", null);
                        } catch (IllegalAccessException e) {
                        }
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class RegisterGnssStatusCallbackHook extends MethodHook {
        public RegisterGnssStatusCallbackHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // The check applies only above Marshmallow, that is Nougat and later; older
                // releases forward the call unchecked.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (!(getPermissionLevel() >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException)
                    throw e;
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class AddGpsStatusListenerHook extends MethodHook {
        public AddGpsStatusListenerHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // The check applies only below Nougat; from N on, the call is forwarded unchecked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (!(getPermissionLevel() >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class AddGpsMeasurementsListenerHook extends MethodHook {
        public AddGpsMeasurementsListenerHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Both bounds are exclusive, so only SDK 22 and 23 are checked. On 21, or on 24
                // and later, the call passes straight through.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (!(getPermissionLevel() >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class AddGpsNavigationMessageListenerHook extends MethodHook {
        public AddGpsNavigationMessageListenerHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Same window as the GPS measurements hook: only SDK 22 and 23 require level 2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    int mode = getPermissionLevel();
                    if (!(mode >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class AddGnssMeasurementsListenerHook extends MethodHook {
        public AddGnssMeasurementsListenerHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Nougat and later require level 2; earlier releases forward without a check.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (!(getPermissionLevel() >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class AddGnssNavigationMessageListenerHook extends MethodHook {
        public AddGnssNavigationMessageListenerHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Here the version test sits outside the try, so below Nougat no permission lookup
            // happens at all.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    int mode = getPermissionLevel();
                    if (!(mode >= 2)) {
                        throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
                    }
                } catch (Throwable e) {
                    if (e instanceof SecurityException) {
                        throw e;
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class GetProviderPropertiesHook extends MethodHook {
        public GetProviderPropertiesHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                int mode = getPermissionLevel();
                // The provider comes from the first argument. A null or empty args array, or a
                // non-String first argument, throws inside the try, is swallowed, and the call is
                // forwarded unchecked.
                String provider = (String) args[0];
                // A null or empty provider name skips the check entirely.
                if (!TextUtils.isEmpty(provider)) {
                    // For example, "passive" needs level 2, while "network" needs only level 1.
                    if ("gps".equals(provider) || "passive".equals(provider) ||
                            (!"network".equals(provider) && !FusedProviderHolder.fusedProvider.equals(provider))) {
                        if (!(mode >= 2)) {
                            throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_FINE_LOCATION permission.");
                        }
                    } else if (!(mode >= 1)) {
                        throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class SendExtraCommandHook extends MethodHook {
        public SendExtraCommandHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                int mode = getPermissionLevel();
                // Same first-argument provider rule as getProviderProperties, including the
                // unchecked forward when the argument is missing or not a String.
                String provider = (String) args[0];
                if (!TextUtils.isEmpty(provider)) {
                    if ("gps".equals(provider) || "passive".equals(provider) ||
                            (!"network".equals(provider) && !FusedProviderHolder.fusedProvider.equals(provider))) {
                        if (!(mode >= 2)) {
                            throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_FINE_LOCATION permission.");
                        }
                    } else if (!(mode >= 1)) {
                        throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
                    }
                }
            } catch (Throwable e) {
                if (e instanceof SecurityException) {
                    throw e;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }
}
