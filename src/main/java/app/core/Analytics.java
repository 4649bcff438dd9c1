package app.core;

import java.util.Map;

/**
 * The app's analytics entry point: page enter, page leave (with duration) and H5 custom events,
 * written to the local queue of StatTracker.
 */
public class Analytics {

    /**
     * Enters a page.
     */
    public static void trackPageEnter(String pageId, Map<String, String> params) {
        StatTracker.onPageResume(pageId, params);
    }

    /**
     * Leaves a page, with the time spent on it as duration in params; the event is recorded on the
     * most recently entered page.
     */
    public static void trackPageLeave(String pageId, Map<String, String> params) {
        // pageId is not passed on. The leave applies to the page entered last, so enter and leave
        // calls must pair up without nesting.
        StatTracker.onPagePause(params);
    }

    /**
     * A custom event (statistics from JS).
     */
    public static void trackEvent(String eventId, Map<String, String> params) {
        StatTracker.onEvent(eventId, params);
    }
}
