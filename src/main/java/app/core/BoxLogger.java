package app.core;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

/**
 * 统计模块日志，只在 BoxTracker2.init 传入调试开关时输出。
 */
public class BoxLogger {

    private static final String TAG = "BoxTracker";

    public static void log(String text) {
        logTag(TAG, text);
    }

    public static void logTag(String tag, String text) {
        if (StaticsConfig.DEBUG) {
            Logger.d(tag, text);
        }
    }

    public static void trace(String tag, String text) {
        logTag(tag, text);
    }
}
