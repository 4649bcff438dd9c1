package app.core;

import android.location.LocationManager;

public final class FusedProviderHolder {
    /**
     * This is a compile-time constant, so it is inlined into callers.
     */
    public static final String fusedProvider = LocationManager.FUSED_PROVIDER;

    private FusedProviderHolder() {
    }
}
