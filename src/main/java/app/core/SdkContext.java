package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The video-ad SDK's context: the host activity (set by the app before VideoAdManager.init), the
 * advertising id, and whether the ad server answers JSON.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();

    /**
     * Starts empty. get() returns null until an activity is set, and again once that activity is
     * collected.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public String advertisingId;
    public boolean useJson = true;

    public static SdkContext getInstance() {
        return instance;
    }
}
