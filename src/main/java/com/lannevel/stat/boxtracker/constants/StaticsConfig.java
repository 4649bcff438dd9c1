package com.lannevel.stat.boxtracker.constants;

/**
 * Stats config: the debug switch (set by StatTracker.init) and the key of the events array in the
 * upload JSON.
 */
public class StaticsConfig {

    /**
     * Mutable static: BoxTrackerSdk.init passes its value at that moment to StatTracker.init.
     */
    public static boolean DEBUG = false;

    private static final String EVENTS_ARRAY = "events";

    public static String getEventsArray() {
        return EVENTS_ARRAY;
    }
}
