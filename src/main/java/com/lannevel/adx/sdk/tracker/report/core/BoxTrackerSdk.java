package com.lannevel.adx.sdk.tracker.report.core;

import android.content.Context;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

import java.util.Collections;
import java.util.Map;

import app.core.StatTracker;
import app.core.UploadCallback;

/**
 * Ad statistics core: shares one pipeline with the app statistics StatTracker (the boxlog.db
 * queue, scheduled uploads, the upload callback), so ad events are stored and uploaded together
 * with page events.
 */
public class BoxTrackerSdk {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BoxTrackerSdk instance = new BoxTrackerSdk();

    private Context context;
    private UploadCallback callback;
    private String eventKey;

    public static BoxTrackerSdk getInstance() {
        return instance;
    }

    /**
     * Only stores the context and callback. Call this before init, which passes them on to
     * StatTracker.init.
     */
    public void initCoreSdk(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * If the app has already started StatTracker, reuses it (and its upload callback); otherwise
     * starts it here.
     */
    public void init() {
        // When StatTracker is already initialised, the context and callback stored by initCoreSdk
        // are not used at all.
        if (!StatTracker.initialized.get()) {
            StatTracker.init(context, callback, StaticsConfig.DEBUG);
        }
    }

    public void startSchedule() {
        StatTracker.setUploadPolicy(StatTracker.UploadPolicy.UPLOAD_POLICY_INTERVAL);
    }

    public void send() {
        StatTracker.flush();
    }

    public void recordPageResume(String pageId, Map<String, String> attributes) {
        StatTracker.onPageResume(pageId, attributes);
    }

    public void recordPagePause(Map<String, String> attributes) {
        StatTracker.onPagePause(attributes);
    }

    public void onEvent(String eventKey, Map<String, String> attributes) {
        StatTracker.onEvent(eventKey, attributes);
    }

    /**
     * Records an event in two steps: first registers the event name, then setEventParameter records
     * it with one parameter.
     */
    public void initEvent(String eventKey) {
        // The name is held on the shared singleton: a later initEvent from any caller changes the
        // name used by the next setEventParameter.
        this.eventKey = eventKey;
    }

    public void setEventParameter(String parameter, String value) {
        // Each call records a separate event with exactly one parameter. Calling it twice gives
        // two events, not one event with two parameters.
        onEvent(eventKey, Collections.singletonMap(parameter, value));
    }

    /**
     * Moved to the foreground: resumes scheduled uploads.
     */
    public void recordAppStart() {
        startSchedule();
    }

    /**
     * Moved to the background: first uploads the events already recorded.
     */
    public void recordAppEnd() {
        send();
    }

    /**
     * Events are stored in the database as soon as they are recorded, so there is no in-memory data
     * to save or release.
     */
    public void release() {
    }

    /**
     * Empty for the same reason as release.
     */
    public void store() {
    }
}
