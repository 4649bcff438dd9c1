/*
 * Routes every logging call to Log.d, but only when debugEnabled is true; that flag is copied from
 * GlobalConfig.isDebug when the class initialises. The log, debug, d, info and print variants all
 * forward to logDebug, which uses the tag Debug, or to logDebugWithTag. Each message gets the
 * current time in milliseconds appended.
 */
package app.core;

import android.util.Log;

import com.melneza.baseutils.GlobalConfig;

/**
 * @description: 基础库日志输出管理类
 */

public class Logger {
    private static final boolean debugEnabled = GlobalConfig.isDebug;

    /**
     * Discards its arguments whatever the debug setting.
     */
    public static void logSilently(String tag,
                                   String text) {
    }

    public static void logDebug(String text) {
        if (debugEnabled) {
            Log.d("Debug", text + "  time: " + System.currentTimeMillis());
        }
    }

    public static void logDebugWithTag(String tag, String text) {
        if (debugEnabled) {
            Log.d(tag, text + "  time: " + System.currentTimeMillis());
        }
    }

    public static void log(String text) {
        logDebug(text);
    }

    public static void log(String tag, String text) {
        logDebugWithTag(tag, text);
    }

    public static void debug(String tag, String text) {
        logDebugWithTag(tag, text);
    }

    public static void d(String tag, String text) {
        logDebugWithTag(tag, text);
    }

    public static void info(String text) {
        logDebug(text);
    }

    public static void info(String tag, String text) {
        logDebugWithTag(tag, text);
    }

    public static void print(String text) {
        logDebug(text);
    }
}
