package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission query utilities
 */
public class PermissionUtils {

    /**
     * Returns the permissions in permissions that are not yet granted
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        // The input order is kept, and so are duplicates.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Whether this process has location permission: level 1 checks fine location, 0 checks coarse
     * location
     */
    public static boolean hasLocationPermission(int level) {
        // Any level of 1 or above checks fine location; 0 and negative levels check coarse
        // location.
        String permission = level >= 1 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        return getDeniedPermissions(AppContext.getContext(), permission).isEmpty();
    }
}
