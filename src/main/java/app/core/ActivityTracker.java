/*
 * Keeps one process-wide tracker that holds three boolean flags and a weak handle on an Activity.
 * Other code can read the current Activity through it without keeping that Activity from being
 * garbage collected.
 */
package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();
    public boolean stateA = false;
    public boolean stateB = false;
    public boolean stateC = false;

    private ActivityTracker() {
    }

    private WeakReference<Activity> activityRef;

    public void reset() {
        stateA = false;
        stateB = false;
        stateC = false;
    }

    public void markActive() {
        // Sets the first two flags together and leaves stateC as it was; reset() clears all three.
        stateA = stateB = true;
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity() {
        // Returns null both before any setActivity call and after the referenced Activity has been
        // collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
