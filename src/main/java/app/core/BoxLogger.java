package app.core;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

/**
 * Logging for the analytics module, output only when a debug flag is passed to StatTracker.init.
 */
public class BoxLogger {

    private static final String TAG = "BoxTracker";

    public static void log(String text) {
        logTag(TAG, text);
    }

    public static void logTag(String tag, String text) {
        // log, logTag and trace all pass through this check, so it gates every line of output.
        if (StaticsConfig.DEBUG) {
            Logger.d(tag, text);
        }
    }

    public static void trace(String tag, String text) {
        logTag(tag, text);
    }
}
