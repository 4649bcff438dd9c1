package app.core;

import java.util.Map;

/**
 * 应用统计入口：页面进入、离开（带 duration）与 H5 自定义事件，写入 BoxTracker2 的本地队列。
 */
public class Analytics {

    /**
     * 进入页面。
     */
    public static void trackLocalEvent(String pageId, Map<String, String> params) {
        BoxTracker2.onPageResume(pageId, params);
    }

    /**
     * 离开页面，params 中带停留时长 duration；事件记在最近进入的页面上。
     */
    public static void trackUserEvent(String pageId, Map<String, String> params) {
        BoxTracker2.onPagePause(params);
    }

    /**
     * 自定义事件（JS 的 statistics）。
     */
    public static void trackEvent(String eventId, Map<String, String> params) {
        BoxTracker2.onEvent(eventId, params);
    }
}
