package com.lannevel.stat.boxtracker.constants;

/**
 * 统计配置：调试开关（BoxTracker2.init 设置）与上报 JSON 中事件数组的键名。
 */
public class StaticsConfig {

    public static boolean DEBUG = false;

    private static final String EVENTS_ARRAY = "events";

    public static String getEventsArray() {
        return EVENTS_ARRAY;
    }
}
