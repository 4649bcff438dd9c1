package com.lannevel.union.sdk.utils;

import android.app.Activity;

import app.core.ActivityTracker;

/**
 * Gives the current foreground Activity (ad platforms that need an Activity use it to load ads);
 * the app's ActivityTracker, fed on resume by GameApplication, holds it.
 */
public class UnionActivityUtils {

    private static final UnionActivityUtils instance = new UnionActivityUtils();

    public static UnionActivityUtils getInstance() {
        return instance;
    }

    /**
     * Reads the tracker on every call, so it follows whichever Activity resumed last; nothing is
     * cached here.
     */
    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getActivity();
    }
}
