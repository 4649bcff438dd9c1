package app.core;

import android.app.Activity;

/**
 * Holds only static helpers and keeps no state of its own.
 */
public class ActivityUtils {

    /** Opposite of ClickUtils.isActivityInvalid: activity non-null, not finishing, not destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return !ClickUtils.isActivityInvalid(activity);
    }
}
